/*
 * Routes log calls through one static LogSink, which by default formats the arguments and writes
 * them to Android logcat. Every level method writes only while ClientConfig.debugLogging is on.
 * wtf also writes when logging is off and throws when it is on. The one-argument overloads and
 * logException use the fixed tag "LocationAgent". The static initializer creates the sink through
 * init before any level method can run.
 */
package com.almeren.client.android;

import android.util.Log;

class AgentLog {

  public static void info(String tag, Object... messages){
    if(ClientConfig.debugLogging){
      sink.write(Log.INFO, tag, messages);
    }
  }

  public static void error(String tag, Object... messages){
    if(ClientConfig.debugLogging){
      sink.write(Log.ERROR, tag, messages);
    }
  }

  public static void error(String s){
    error("LocationAgent",s);
  }

  public static void debug(String tag, Object... messages){
    if(ClientConfig.debugLogging){
      sink.write(Log.DEBUG, tag, messages);
    }
  }

  public static void logException(String s, Throwable throwable){
    error("LocationAgent",s,throwable);
  }

  public static void warn(String tag, Object... messages){
    if(ClientConfig.debugLogging){
      sink.write(Log.WARN, tag, messages);
    }
  }

  public static void warn(String s){
    warn("LocationAgent",s);
  }

  public static void verbose(String tag, Object... messages){
    if(ClientConfig.debugLogging){
      sink.write(Log.VERBOSE, tag, messages);
    }
  }

  public static void verbose(String s){
    verbose("LocationAgent",s);
  }

  public static void debug(String s){
    debug("LocationAgent",s);
  }

  /**
   * With logging off, the caller's tag is replaced by "LocationAgent" and the text is still
   * written at ERROR level. With logging on, the same text is thrown as an IllegalStateException,
   * so callers must expect this call to end their path.
   */
  public static void wtf(String tag, String... messages){
    if(!ClientConfig.debugLogging) {
      tag = "LocationAgent";
    }
    String text = sink.write(Log.ERROR, tag, messages);

    if(ClientConfig.debugLogging) {
      throw new IllegalStateException(text);
    }
  }

  private static LogSink sink;
  static {
    init();
  }

  static void init() {
    sink = new LogcatSink();
  }

  static interface LogSink {
    String write(int priority, String tag, Object... messages);
  }

  private static class LogcatSink implements LogSink {
    @Override
    public String write(int priority, String tag, Object... messages) {
      String s = null;
      try {
        s = formatMessage( false, messages);
        Log.println( priority, tag, s);
      } catch (Exception e) {
        // This fallback runs when formatting or Log.println throws, and formatting is redone
        // without Log.getStackTraceString. The priority picks a letter from "VDIWE": for example,
        // ERROR 6 minus VERBOSE 2 gives index 4, 'E'.
        s = formatMessage(true, messages);
        final char l = "VDIWE".substring(priority - Log.VERBOSE, priority - Log.VERBOSE + 1).charAt(0);
        System.out.format("LOG %s: %s: %s\n", l, tag, s);
      }
      return s;
    }

    /**
     * Joins the messages with single spaces and trims the ends. A null message becomes empty, so
     * ("a", null, 3) gives "a  3" with two spaces. A Throwable is preceded by a newline and its
     * stack trace unless stackTrace is true.
     */
    private static String formatMessage(boolean stackTrace, Object... messages) {
      if(messages == null || messages.length == 0) {
        return "";
      }
      StringBuilder buffer = new StringBuilder();
      for (Object message : messages) {
        if(!stackTrace && message instanceof Throwable) {
          buffer.append('\n');
          buffer.append(Log.getStackTraceString((Throwable) message));
        }
        if(message==null){
          message = "";
        }
        buffer.append(message);
        buffer.append(' ');
      }
      return buffer.toString().trim();
    }
  }
}
