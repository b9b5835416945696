/*
 * Decides whether a new Wi-Fi scan may be processed by counting how many BSSIDs it shares with
 * pending results. countOverlap builds a set of the earlier BSSIDs and counts the current networks
 * found in it. hasAcceptableOverlap compares that count with the count and share thresholds in
 * ClientConfig.
 */
package com.almeren.client.android;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class WifiOverlapChecker {

  private static final String logTag = "af";

  public WifiOverlapChecker() {
  }

  /**
   * Processing is accepted when the overlap is under acceptedOverlapCount or under the fraction
   * acceptedOverlapShare of pendingResults. With 10 pending and a rate of 0.5, up to 4 is accepted.
   */
  public boolean hasAcceptableOverlap(List<WifiNetwork> pendingResults, List<WifiNetwork> events) {
    boolean process = false;

    int overlap = countOverlap(pendingResults, events);
    if (overlap < ClientConfig.acceptedOverlapCount) {
      process = true;
    } else {
      // The share test runs only when the count threshold has already failed.
      if (overlap < (pendingResults.size() * ClientConfig.acceptedOverlapShare)) {
        process = true;
      }
    }
    return process;
  }

  /**
   * Duplicates in previous collapse in the set, but each duplicate in current counts: previous
   * [A,A,B] and current [A,A,C] give 2.
   */
  public int countOverlap(List<WifiNetwork> previous, List<WifiNetwork> current) {
    if (previous == null || previous.isEmpty()) {
      AgentLog.debug(logTag, "no previous scan results");
      return 0;
    }
    if (current == null || current.isEmpty()) {
      AgentLog.debug(logTag, "no current scan results");
      return 0;
    }

    Set<String> previousIds = new HashSet<String>();
    for (WifiNetwork r : previous) {
      previousIds.add(r.getBssid());
    }

    int overlapCount = 0;
    for (WifiNetwork r : current) {
      String s1 = r.getBssid();
      if (previousIds.contains(s1)) {
        overlapCount++;
        AgentLog.debug(logTag, "Wifi Network Overlaps: ", s1);
      }
    }
    AgentLog.debug(logTag, "overlap count:  ", overlapCount);
    if (overlapCount >= ClientConfig.acceptedOverlapCount) {
      // override true records the event even while EventLogger is disabled.
      EventLogger.recordEvent("wifi_location", "overlap: " + overlapCount, true);
    }
    return overlapCount;
  }
  
}
