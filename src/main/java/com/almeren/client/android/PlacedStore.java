/*
 * Keeps the agent's state across restarts, with one shared instance per process. The panelist's
 * keys, password and registration flags live in a private preferences file, each written
 * synchronously with commit. Events go into one SQLite table, each row holding an event's JSON
 * text; storeEvent opens the database on demand and closeDatabase releases it. createAppUser makes
 * the registration request and reports its answer without storing anything itself.
 */
package com.almeren.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.almeren.client.android.persistent.JsonHttpClient;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The agent's persisted store: the panelist's keys and registration flags in preferences, and
 * the logged events in an SQLite table, one row per event.
 */
class PlacedStore {
	static final String DATABASE_NAME = "placed_events.db";
	static final String EVENTS_TABLE = "events";

	/**
	 * One instance per process, created lazily by getInstance.
	 */
	private static PlacedStore instance;

	private final SharedPreferences prefs;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	private PlacedStore(Context context) {
		prefs = context.getSharedPreferences("placed_agent_store", Context.MODE_PRIVATE);
		// Schema version 1; onUpgrade does nothing, so a version change alters no table.
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT keeps row ids rising, so ordering by _id gives the order in which
				// events were stored.
				db.execSQL("CREATE TABLE " + EVENTS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	static synchronized PlacedStore getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared instance never holds on to an
			// activity.
			instance = new PlacedStore(context.getApplicationContext());
		}
		return instance;
	}

	public String getSubjectKey() {
		return prefs.getString("subject_key", null);
	}

	public void saveLastSubjectKey(String subjectKey) {
		prefs.edit().putString("subject_key", subjectKey).commit();
	}

	public String getAppKey() {
		return prefs.getString("app_key", null);
	}

	public void saveAppKey(String appKey) {
		prefs.edit().putString("app_key", appKey).commit();
	}

	public boolean isRegistered() {
		return prefs.getBoolean("registered", false);
	}

	public void saveRegistered(boolean registered) {
		prefs.edit().putBoolean("registered", registered).commit();
	}

	public boolean isFirstRegistration() {
		// True until saved as false, so a fresh install counts as a first registration.
		return prefs.getBoolean("first_registration", true);
	}

	public void saveFirstRegistration(boolean firstRegistration) {
		prefs.edit().putBoolean("first_registration", firstRegistration).commit();
	}

	/**
	 * The panelist's password, made at random and saved on first use.
	 */
	public synchronized String getSubjectPassword() {
		// The method is synchronized, so two first calls cannot create and save two different
		// passwords.
		String password = prefs.getString("subject_password", null);
		if (password == null) {
			// A random UUID without its dashes gives 32 hexadecimal characters.
			password = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("subject_password", password).commit();
		}
		return password;
	}

	public synchronized boolean isDatabaseReady() {
		return database != null && database.isOpen();
	}

	public synchronized void ensureDatabaseOpen() {
		// Reopens after closeDatabase as well as on first use.
		if (!isDatabaseReady()) {
			database = helper.getWritableDatabase();
		}
	}

	public synchronized void closeDatabase() {
		if (database != null) {
			// Closing the helper closes its database; clearing the field makes isDatabaseReady
			// false until the next open.
			helper.close();
			database = null;
		}
	}

	/**
	 * Stores the event as one row, opening the database when it is closed.
	 */
	public synchronized void storeEvent(EventRequest event) {
		ensureDatabaseOpen();
		ContentValues values = new ContentValues();
		values.put("data", event.toJson().toString());
		// A failed insert returns -1 instead of throwing, so this method returns normally either
		// way.
		database.insert(EVENTS_TABLE, null, values);
	}

	/**
	 * Registers the panelist with the panel API (a repeat registration after the app key
	 * changed). Returns the API's answer, false on any failure.
	 */
	public boolean createAppUser(boolean repeat, String appKey, String subjectKey, String subjectPassword) {
		// The request runs on the calling thread and the method is not synchronized.
		try {
			JSONObject response = new JsonHttpClient()
					.setCredentials(subjectKey, subjectPassword)
					.addParameter("app_key", appKey)
					.addParameter("repeat", Boolean.toString(repeat))
					.fetchJson(ClientConfig.getApiUrl() + "/api/v2/user/register");
			// A null response or a missing "registered" key both count as not registered.
			return response != null && response.optBoolean("registered", false);
		} catch (RuntimeException e) {
			AgentLog.error("PlacedAgent", "Failed to register the panel user", e);
			return false;
		}
	}
}
