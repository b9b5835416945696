package com.almeren.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The EventHandler class is responsible for session and event management.
 * Internal Use Only.
 *
 */
final class EventHandler {

	/**
	 * Defines a set of possible event types.
	 */
	public enum EventType { 

		/** The CUSTOM_EVENT is an internal type to the sdk. */
		CUSTOM_EVENT, 

		/** The SYSTEM_EVENT is reserved for internal sdk events only */
		SYSTEM_EVENT 
	}

	/** The active session flag. */
	private boolean sessionActive = false;

	/** The last stop session timestamp. */
	private long lastEndTime = 0;

	/** The unique local session identifier. */
	private String sessionId;

	/** The unique local page identifier. */
	private String pageViewId;	

	/** The session timestamp. */
	private long sessionTimestamp = 0L;

	/** The event queue handler. */
	private DelayedRunner queue;

	/** The session timer handler. */
	private DaemonController sessionTimer;

	/** The current thread handler. */
	private HandlerThread handlerThread;


	/** The persisted data store. */
	private PlacedStore store;

	/**
	 * Elapsed-realtime timestamp marking the beginning of the high frequency window.
	 */
	private long highFrequencyWindowStart = 0L;

	/** The subject key. */
	private final String userId;

	/** The app key. */
	private final String appKey;


	/**
	 * Instantiates a new event handler.
	 *
	 * @param context the context
	 * @param appKey the app key
	 */
	public EventHandler(Context context, String appKey) {

		// Both checks run before the store is touched, so a bad argument leaves persisted state
		// unchanged.
		if(context == null)
		{
			throw new IllegalArgumentException("Context cannot be null");
		}
		if(TextUtils.isEmpty(appKey))
		{
			throw new IllegalArgumentException("AppKey cannot be null or empty");
		}

		store = PlacedStore.getInstance(context);
		// check if already exists
		this.appKey = appKey;
		// On first run a random subject key is generated and persisted so later instances reuse
		// it. The flags set here make ensureRegistered take the first-registration path.
		if(store.getSubjectKey() == null){
			this.userId = UUID.randomUUID().toString();
			store.saveLastSubjectKey(this.userId);
			store.saveAppKey(appKey);
			store.saveRegistered(false);
			store.saveFirstRegistration(true);
		}else{
			this.userId = store.getSubjectKey();

		}

		// A changed app key forces re-registration as a repeat registration, so ensureRegistered
		// tries the true variant first.
		if(!store.getAppKey().equals(appKey)) 
		{
			store.saveAppKey(appKey);
			store.saveRegistered(false);
			store.saveFirstRegistration(false);
		}

		AgentLog.verbose("PlacedAgent", "the event handler has been initialized");
	}

	/**
	 * Track page view.
	 *
	 * @param pageTitle the page title
	 * @param isForced the is forced nature
	 */
	private void trackPageView(String pageTitle, boolean isForced){		
		List<Attribute> attributeList = new ArrayList<Attribute>();
		attributeList.add(new Attribute("page_title", pageTitle));
		this.pageViewId = UUID.randomUUID().toString();
		dispatchEvent(EventType.SYSTEM_EVENT, "PAGE_VIEW", attributeList, isForced);
	}


	/**
	 * Dispatch event.
	 *
	 * @param eventType the event type
	 * @param eventName the event name
	 * @param attributeList the attribute list
	 * @param isForced the is forced nature
	 */
	private void dispatchEvent(EventType eventType, String eventName, List<Attribute> attributeList, boolean isForced){

		// Local copies let a placeholder id be used for this one event without touching the
		// session fields.
		String sessionId = this.sessionId;
		String pageViewId = this.pageViewId;

		if(!hasActiveSession()) {
			// With no active session, unforced events and every system event get placeholder ids;
			// only a forced non-system event opens a real session.
			if (!isForced || EventType.SYSTEM_EVENT.equals(eventType)) {
				AgentLog.verbose("PlacedAgent", "starting a placeholder session for system / internal-custom events.");
				sessionId =  "NON-SESSION-SYSTEM-EVENT";
				pageViewId =  "NON-SESSION-SYSTEM-EVENT";
			}
			else {
				AgentLog.verbose("PlacedAgent", "force starting a new session for non-system events.");
				beginSession();
				sessionId = this.sessionId;
				pageViewId = this.pageViewId;
			}			

		}

		EventRequest eventObj = new EventRequest();
		eventObj.setAppKey(this.appKey);
		eventObj.setUserId(this.userId);
		eventObj.setSessionId(sessionId);
		// START_SESSION always carries this fixed page id, whatever pageViewId holds.
		eventObj.setPageViewId(
				"START_SESSION".equals(eventName) ? "00000000-0000-0000-0000-000000000000" : pageViewId);
		eventObj.setEventType(eventType.toString());
		eventObj.setEventName(eventName);
		eventObj.setTimestamp(System.currentTimeMillis());		
		eventObj.setAttributes(attributeList);		

		store.storeEvent(eventObj);

		if(ClientConfig.debugLogging){
			SimpleDateFormat humanReadableDate = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS Z");
			try{
				JSONObject obj = new JSONObject();

				JSONObject attribs = new JSONObject();
				obj.put("apk", this.appKey)
				.put("suk", this.userId)
				.put("sek", this.sessionId)
				.put("pvk", this.pageViewId)
				.put("event_roll", eventType)
				.put("event_type", eventName)
				.put("ts", getSessionTimestamp())
				.put("human_ts", humanReadableDate.format(new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + getSessionTimestamp())))
				.put("at", attribs);
				if(attributeList!=null){
					for(Attribute a : attributeList){
						attribs.put(a.getName(), a.getValue());
					}					
				}
				AgentLog.verbose("PlacedAgent", obj);
			}catch(JSONException e){
				// If building the JSON fails, the same fields are logged as one formatted line.
				AgentLog.verbose("PlacedAgent", String.format("APK: %s : SUK: %s : SEK: %s : PVK: %s - Logged Event Role - %s : Type - %s : Last Event TimeStamp - %s", this.appKey, this.userId,  this.sessionId, this.pageViewId, eventType, eventName, getSessionTimestamp()));	
			}
		}
	}

	/**
	 * Begin session.
	 */
	private void beginSession() {

		// resume only a session that existed: none has an id before the first START_SESSION
		if (sessionActive || sessionId == null || !isResumeWithinThreshold()) {
			// new session
			if (hasActiveSession()) {
				// The old session is ended first so its END_SESSION is stored under the old ids.
				finishSession();
			}

			// The flag and new ids must be set before START_SESSION is dispatched, or
			// dispatchEvent would see no session and use placeholders.
			sessionActive = true;
			sessionId = UUID.randomUUID().toString();
			pageViewId = "00000000-0000-0000-0000-000000000000";
			if(!store.isDatabaseReady()){
				store.ensureDatabaseOpen();
				AgentLog.debug("PlacedAgent", "Opening database in EventHandler");
			}
			else{
				AgentLog.warn("PlacedAgent", "Database is already open, skipping open statement");
			}
			// elapsedRealtime counts deep sleep and uptimeMillis does not, so START_SESSION
			// records all three clocks.
			long elapsed = SystemClock.elapsedRealtime();
			long current = System.currentTimeMillis();

			long uptime = SystemClock.uptimeMillis();

			List<Attribute> attributeList = new ArrayList<Attribute>();
			attributeList.add(new Attribute("et", Long.toString(elapsed)));
			attributeList.add(new Attribute("t", Long.toString(current)));
			attributeList.add(new Attribute("ut", Long.toString(uptime)));

			dispatchEvent(EventType.SYSTEM_EVENT, "START_SESSION", attributeList, true);

			// sessionTimer is created in initEventThread, which must run before any session
			// starts.
			sessionTimer.start();

			trackPageView("default_page", true);

		}
		else {

			// A resume keeps the previous sessionId and pageViewId and sends no START_SESSION.
			sessionActive = true;
			store.ensureDatabaseOpen();

			sessionTimer.start();
			AgentLog.verbose("PlacedAgent", "Resuming session ... ");
		} 
	}

	/**
	 * Checks if the resume interval has passed.
	 *
	 * @return true, if is resume within threshold
	 */
	private boolean isResumeWithinThreshold() {
		// For example, with resumeInterval 30,000 and an end at 100,000, a start at 120,000 is
		// 20,000 later and resumes. Before any session, beginSession starts a new one without asking.
		long timeSinceLastEndSession = SystemClock.elapsedRealtime() - lastEndTime;
		AgentLog.verbose("PlacedAgent", String.format("Resume Interval Threshold: %s : Duration since last End Session: %s", ClientConfig.resumeInterval, timeSinceLastEndSession));
		return (timeSinceLastEndSession <= ClientConfig.resumeInterval); 
	}

	/**
	 * Finish session.
	 */
	private void finishSession(){
		if (!hasActiveSession()) {
			return;
		}
		// Dispatched while the session is still active so the event carries the real ids.
		dispatchEvent(EventType.SYSTEM_EVENT, "END_SESSION", null, false);

		sessionActive = false;
		// Measured on elapsedRealtime so wall-clock changes do not affect the resume check.
		lastEndTime = SystemClock.elapsedRealtime();

		//shutdown the daemon for timing session
		sessionTimer.setActive(false);

		// close the database
		store.closeDatabase();
	}

	/**
	 * Starts a new session or resumes the previous one on the event thread.
	 * 
	 * Internal Use Only.
	 * 
	 */
	public void startSession(){
		if(this.userId == null){
			AgentLog.warn("PlacedAgent", "User is not registered with the Server.  Skipping Start Session.");
			return;
		}
		// Session changes run on the event thread; queue is null until initEventThread has run.
		queue.post(new NamedRunnable("EventHandler.startSession() -> handleStartSession") {
			@Override
			public void run() {
				beginSession();
			}
		});		
	}

	/**
	 * Sets the session timestamp.
	 *
	 * @param sessionTimestamp the new session timestamp
	 */
	public void setSessionTimestamp(long sessionTimestamp) {
		this.sessionTimestamp = sessionTimestamp;
	}

	/**
	 * The Thread safe method for the PlacedAgent class to instantiate a handler thread for interfaces. 
	 * Internal Use Only.
	 *
	 * @param context the context
	 */
	public void initEventThread(Context context) {

		// Does nothing while the existing thread is alive.
		if (handlerThread != null && handlerThread.isAlive()) {
			return;
		}

		AgentLog.verbose("PlacedAgent", "creating event thread handler");
		handlerThread = new HandlerThread("event_handler_thread");
		handlerThread.start();
		// getLooper waits until the thread's looper is ready and returns null if the thread has
		// died.
		Looper runLooper = handlerThread.getLooper();

		if (runLooper == null) {
			if (handlerThread.isAlive())
				throw new IllegalStateException("failed to create thread event looper");
			else
				throw new IllegalStateException("event thread is not alive");
		}

		queue = new DelayedRunner(new Handler(runLooper));
		AgentLog.verbose("PlacedAgent", "successfully created event thread handler");

		sessionTimer = DaemonController.getInstance(context, this);

	}

	/**
	 * Ends the active session on the event thread.
	 * Internal Use Only.
	 */
	public void endSession(){
		// Checked on the event thread by finishSession, after any start queued before this end.
		queue.post(new NamedRunnable("EventHandler.endSession() -> handleEndSession") {
			@Override
			public void run() {
				finishSession();
			}
		});		
	}

	/**
	 * Logs a custom application event or system event.	
	 * Internal Use Only.
	 * @param eventType the event type
	 * @param eventName the event name
	 * @param attributeList the attribute list
	 * @param isForced the is forced nature
	 */
	public void logEvent(final EventType eventType, final String eventName, final List<Attribute> attributeList, final boolean isForced){
		queue.post(new NamedRunnable("EventHandler.event() -> handleEvent") {
			@Override
			public void run() {
				dispatchEvent(eventType, eventName, attributeList, isForced);
			}
		});
	}

	/**
	 * Sets the listener for changes to the session.
	 * Internal Use Only.
	 *
	 * @param listener the new listener
	 */
	public void setListener(DaemonControl listener) {
		sessionTimer.setListener(listener);
	}

	/**
	 * Logs a system event.
	 *
	 * @param eventName the event name
	 * @param attributeList the attribute list
	 * @param isForced the is forced nature
	 */
	public void logSystemEvent(String eventName, List<Attribute> attributeList, boolean isForced) {		
		logEvent(EventType.SYSTEM_EVENT, eventName, attributeList, isForced);
	}	 

	/**
	 * Timestamp since the start of high frequency window.
	 * Internal Use Only.
	 *
	 * @param currentTimestamp the current timestamp
	 * @return the long
	 */

	public long sinceHighFrequencyStart(long currentTimestamp) {
		return currentTimestamp - highFrequencyWindowStart;
	}

	/**
	 * Ensure registered registers the device and subject with the api server.
	 * Internal Use Only.
	 */
	public synchronized void ensureRegistered() throws IllegalStateException{

		// synchronized so concurrent callers cannot both register; this is a no-op once
		// registered.
		if(!store.isRegistered()) {

			String appKey       = store.getAppKey();
			String subjectKey           = store.getSubjectKey();
			String subjectPassword         = store.getSubjectPassword();
			boolean status      = false;

			if(store.isFirstRegistration()) {
				status = store.createAppUser(false, appKey, subjectKey, subjectPassword);
				// Cleared even when the attempt fails, so the next call uses the true-then-false
				// path.
				store.saveFirstRegistration(false);
			}
			else {
				status = store.createAppUser(true, appKey, subjectKey, subjectPassword);
				if(!status) {
					status = store.createAppUser(false, appKey, subjectKey, subjectPassword);
				}

			}

			if(!status){
				if(ClientConfig.debugLogging) {
					AgentLog.error("PlacedAgent", "Failed to initialize Subject, Device and Panel User.");
				}
				// The registered flag stays false on failure, so the next call tries again.
				throw new IllegalStateException();
			}
			else if(ClientConfig.debugLogging) {
				AgentLog.verbose("PlacedAgent", "Successfully registered Subject, Device and Panel User.");
			}

			store.saveRegistered(true);
		}
	} 
	
	/**
	 * Gets the user id.
	 *
	 * @return the user id
	 */
	public String getUserId() {
		// Reads the stored key rather than the userId field.
		return store.getSubjectKey();
	}

	/**
	 * Gets the panel user id.
	 *
	 * @return the panel user id
	 */
	public String getPanelUserId() {
		return store.getSubjectPassword();
	}

	/**
	 * Gets the queue.
	 *
	 * @return the queue
	 */
	public DelayedRunner getQueue() {
		return queue;
	}

	/**
	 * Gets the session timestamp.
	 *
	 * @return the session timestamp
	 */
	public long getSessionTimestamp() {
		return sessionTimestamp;
	}

	/**
	 * Time remaining in high frequency window or 0 if window is closed or location is disabled.
	 * Internal Use Only.
	 *
	 * @return the time remaining
	 */
	public long getTimeRemaining() {
		if (!ClientConfig.locationEnabled) {
			return 0;
		}
		long currentTimestamp = SystemClock.elapsedRealtime();
		// For example, with a 600,000 window started at 100,000 and now 400,000, 300,000 remains.
		// The result is then capped at historyFetchWindowPrecise and floored at 0.
		long timeRemaining = ClientConfig.getHistoryWindow() - sinceHighFrequencyStart(currentTimestamp);
		AgentLog.verbose("PlacedAgent", "[new battery model] HFW time remaining = ", Math.max(0L, timeRemaining));
		AgentLog.verbose("PlacedAgent", " timeRemaining = ", timeRemaining);
		AgentLog.verbose("PlacedAgent", " HFStartTS = ", highFrequencyWindowStart);
		AgentLog.verbose("PlacedAgent", " current time = ", currentTimestamp);

		return Math.max(0L, Math.min(timeRemaining, ClientConfig.historyFetchWindowPrecise));
	}

	/**
	 * Updates high frequency window start timestamp to the current timestamp value if the session has expired
	 */
	public void updateHighFrequencyWindow() {
		long currentTimestamp = SystemClock.elapsedRealtime();
		// Resets only when more than sessionTimeout has passed since the window start; with the
		// initial 0, the first call resets once uptime exceeds the timeout.
		if (currentTimestamp - highFrequencyWindowStart > ClientConfig.sessionTimeout) {
			AgentLog.verbose("PlacedAgent", "new battery model - resetting high frequence window start timestamp from ",
					(highFrequencyWindowStart) + " to " + currentTimestamp);

			highFrequencyWindowStart = currentTimestamp;
			// Each new window resets the shared retryInterval to 2000 ms.
			ClientConfig.retryInterval = 2000L;
		}
	}

	/**
	 * Checks for active session.
	 *
	 * @return true, if is there an active session
	 */
	public boolean hasActiveSession() {
		// Both the flag and an id are required; a false result also logs a warning.
		if (sessionActive && sessionId != null) return true;
		else {
			AgentLog.warn("PlacedAgent", "There is no active session.");
			return false;
		}
	}
}
