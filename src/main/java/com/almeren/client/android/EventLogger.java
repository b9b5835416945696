package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EventLogger {

  private static EventLogger instance;
  private EventHandler sink;
  private static boolean enabled = false;

  private static final String logTag = "ad";

  private EventLogger(EventHandler sink) {
    this.sink = sink;
  }

  /**
   * Only the first sink is kept; sinks passed in later calls are ignored.
   */
  public static EventLogger getInstance(EventHandler sink) {
    if (instance == null) {
      instance = new EventLogger(sink);
    }
    return instance;
  }

  /**
   * Log an event for development-time metering
   * 
   * @param key - The event key
   * @param value - The event value
   */
  public static void logDebug(String key, String value) {
    // This goes through logEvent without override, so it also needs enabled to be true.
    if (ClientConfig.debugLogging) {
      logEvent(key, value);
    }
  }

  /**
   * Log an event for production-time metering
   * 
   * @param key - The event key
   * @param value - The event value
   * @param override - true to record the event even when logging is disabled
   */
  public static void recordEvent(String key, String value, boolean override) {
    // override bypasses the enabled flag but not the need for an initialized instance.
    if (override || enabled) {
      if (instance != null) {
        List<Attribute> events = new ArrayList<Attribute>();
        events.add(new Attribute(key, value));
        instance.sendEvents(events);
      } else {
        AgentLog.info(logTag, "Logger has not been initialized");
      }
    } else {
      AgentLog.debug(logTag, "Logging is disabled");
    }

  }

  private void sendEvents(List<Attribute> events) {
    sink.logSystemEvent("MODEL_EVENT", events, false);
  }

  /**
   * Has no override, unlike recordEvent. Each entry becomes one attribute, and they all go out in
   * a single MODEL_EVENT call.
   */
  public static void logEvents(Map<String, String> map) {
    if (enabled) {
      if (instance != null) {
        List<Attribute> events = new ArrayList<Attribute>();

        for (Map.Entry<String, String> entry : map.entrySet()) {
          events.add(new Attribute(entry.getKey(), entry.getValue()));
        }
        instance.sendEvents(events);
      } else {
        AgentLog.error(logTag, "Logger has not been initialized");
      }
    } else {
      AgentLog.debug(logTag, "Logging is disabled");
    }

  }

  public static void setEnabled(boolean enable) {
    EventLogger.enabled = enable;
  }

  public static void logEvent(String key, String val) {
    EventLogger.recordEvent(key, val, false);
  }
}
