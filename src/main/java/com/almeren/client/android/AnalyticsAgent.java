package com.almeren.client.android;

import android.content.Context;

import java.util.Map;

/**
 * The AnalyticsAgent class provides an interface to start and stop a session for profiling
 *  
 */
public final class AnalyticsAgent extends PlacedAgent {
	
	/** The static singleton object used by AnalyticsAgent.  */
	private static AnalyticsAgent instance;

	/** The context the agent was created with. */
	private Context mContext;

	/**
	 * Instantiates a new AnalyticsAgent singleton
	 *
	 * @param context the context
	 * @param appKey the application key
	 */
	private AnalyticsAgent(Context context, String appKey) {
		// The superclass runs first, then these calls overwrite the global ClientConfig values it
		// may have set.
		super(context, appKey);
		mContext = context;
		ClientConfig.setDebugMode(true);
		ClientConfig.setLocationEnabled(false);
		ClientConfig.setWifiScanEnabled(false);
		ClientConfig.setDataEnabled(false);
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int. It must follow the
		// mContext assignment because setReportInterval reads mContext.
		setReportInterval(24 * 60 * 60 * 1000); 
		// The application context keeps the handler from holding a shorter-lived context.
		eventSession = new EventHandler(context.getApplicationContext(), appKey);
	}		

	/**
	 * Gets the AnalyticsAgent singleton object.
	 *
	 * @return the AnalyticsAgent singlton object.
	 */
	public synchronized static AnalyticsAgent getInstance(Context context, String appKey) {
		// Later calls ignore their context and appKey and return the first instance.
		if (instance == null) {
			instance = new AnalyticsAgent(context, appKey);
			// The event thread is started inside the synchronized block, before any caller can get
			// the instance and post events.
			instance.getEventHandler().initEventThread(context.getApplicationContext());
			if(ClientConfig.sensorsEnabled){
				AgentLog.debug("PlacedAgent",  "PlacedAgentInternal was null, creating new instance");
			}			
		}
		return instance;
	}

	/**
	 * Checks if the AnalyticsAgent singleton has been successfully initialized
	 *
	 * @return true, if is initialized
	 */
	private boolean checkInitialized() {
		if(eventSession == null) {
			AgentLog.error("PlacedAgent", "invalid initialization of the placed agent");
			return false;
		}
		return true;
	}

	/**
	 * Gets the {@link EventHandler}.
	 *
	 * @return the {@link EventHandler}.
	 */
	private EventHandler getEventHandler() {
		return eventSession;
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#isInitialized()
	 */
	@Override
	synchronized public String isInitialized() {
		if(!checkInitialized()){
			return null;
		}
		else {
			return eventSession.getUserId();
		}
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#setSessionTimeout(int)
	 */
	@Override
	synchronized public void setSessionTimeout(int millis) {
		ClientConfig.setShortTimeout(millis);
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#addListener(com.almeren.client.android.DaemonControl)
	 */
	@Override
	synchronized public void addListener(DaemonControl listener) {			
		if(!checkInitialized()) {
			return;
		}
		eventSession.setListener(listener);
	}


	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#logSystemEvent(java.lang.String, java.util.Map)
	 */
	@Override
	synchronized public void logSystemEvent(String eventName,
			Map<String, String> attributes) {
		if(ClientConfig.sensorsEnabled){
			AgentLog.verbose("PlacedAgent",  "logSystemEvent invoked");
		}		

		// Logged unforced, so with no active session the event gets placeholder ids instead of
		// opening a session.
		super.logEvent(EventHandler.EventType.SYSTEM_EVENT, eventName, attributes, false);
	}	


	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#setDebugLogging(boolean)
	 */
	@Override
	synchronized public void setDebugLogging(boolean enable) {
		ClientConfig.setLocationEnabled(enable);			
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#getPanelUserId()
	 */
	@Override
	synchronized public String getPanelUserId() {
		if(!checkInitialized()){
			return null;
		}
		else{
			return eventSession.getPanelUserId();			
		}
	}	

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#setSampleRate(int)
	 */
	@Override
	synchronized public void setSampleRate(int millis) {
		ClientConfig.setLongTimeout(millis);
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#setReportingEnabled(boolean)
	 */
	@Override
	synchronized public void setReportingEnabled(boolean enable) {		
		ClientConfig.setWifiScanEnabled(enable);		
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#setUploadInterval(int)
	 */
	@Override
	synchronized public void setUploadInterval(int millis) {
		ClientConfig.setScanInterval(millis);		
	}	

	
	/**
	 * Checks whether there is a current session active on this AnalyticsAgent object
	 *
	 * @return true, if session is active
	 */
	public boolean isSessionActive(){

		// Not synchronized; it reads the current session state without taking the instance lock.
		if(eventSession == null) {
			return false;
		}
		else {
			return eventSession.hasActiveSession();	
		}		
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#setActivityEnabled(boolean)
	 */
	@Override
	synchronized public void setActivityEnabled(boolean enable) {			
		ClientConfig.setDataEnabled(enable);
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#getUploadLimit()
	 */
	@Override
	public long getUploadLimit() {
		return ClientConfig.syncInterval;
	}

	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#setUploadLimit(int)
	 */
	@Override
	synchronized public void setUploadLimit(int kbytes) {
		ClientConfig.setPollInterval(kbytes);			
	}
	
	/**
	 * Sets the report interval.
	 *
	 * @param millis the interval in milliseconds
	 */
	public void setReportInterval(int millis) {
		ClientConfig.setMinScanInterval(mContext, millis, false);
	}
	
	/* (non-Javadoc)
	 * @see com.almeren.client.android.PlacedAgent#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return GeometryChecker.isLastKnownLocationInGeometry(mContext);
	}

}
