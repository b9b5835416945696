/*
 * Wraps an Android Handler so that posts, delayed posts and removals are logged under a readable
 * name and always go through a wrapper object. wrap keeps a small map from each caller runnable to
 * its LoggingRunnable and the time it was last used. Posting and later removing the same runnable
 * therefore hand the Handler the same object. pending records runnables given to post, so that a
 * following postDelayed for one of them skips its log line.
 */
package com.almeren.client.android;

import android.os.Handler;
import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class DelayedRunner {
    private final static String TAG = "bj";

    private final Handler handler;
    /**
     * Maps each caller runnable to its wrapper and last-use time in milliseconds; every access is
     * synchronized on this map.
     */
    private final HashMap<Runnable, Pair<LoggingRunnable, Long>> pairs;
    /**
     * Runnables passed to post and not yet passed to postDelayed; only postDelayed reads it, to
     * decide whether to log.
     */
    private final Set<Runnable> pending;

    public DelayedRunner(Handler handler) {
        this.handler = handler;
        pairs = new HashMap<>();
        pending = new HashSet<>();
    }

    /**
     * Returns one cached wrapper per runnable, because Handler.removeCallbacks matches the exact
     * object that was posted. A runnable that is already a LoggingRunnable is returned as is and
     * never cached.
     */
    private LoggingRunnable wrap(Runnable runnable) {
        if (runnable instanceof LoggingRunnable) {
            return (LoggingRunnable) runnable;
        }

        Pair<LoggingRunnable, Long> pair;

        synchronized (pairs) {
            pair = pairs.get(runnable);
            if (pair == null) {
                // if there are a lot of pairs prune the least recently used one
                if (pairs.size() > 10) {
                    // Linear scan for the smallest timestamp; with 11 entries the oldest is
                    // dropped before the new one is added, so the map never holds more than 11
                    // entries.
                    long leastRecentTime = Long.MAX_VALUE;
                    Runnable leastRecentRunnable = null;
                    for (Map.Entry<Runnable, Pair<LoggingRunnable, Long>> entry : pairs.entrySet()) {
                        if (leastRecentTime > entry.getValue().second) {
                            leastRecentTime = entry.getValue().second;
                            leastRecentRunnable = entry.getKey();
                        }
                    }
                    if (leastRecentRunnable != null) {
                        pairs.remove(leastRecentRunnable);
                    }
                }
                pair = Pair.create(new LoggingRunnable(runnable), System.currentTimeMillis());
                pairs.put(runnable, pair);
                return pair.first;
            }
            // A hit keeps the same wrapper but refreshes its time, which moves it to the back of
            // the pruning order.
            Pair<LoggingRunnable, Long> newPair = Pair.create(pair.first, System.currentTimeMillis());
            pairs.put(runnable, newPair);
            return newPair.first;
        }
    }

    private String describe(Runnable runnable) {
        if (runnable instanceof LoggingRunnable) {
            return describe(((LoggingRunnable) runnable).getWrapped());
        } else if (runnable instanceof NamedRunnable) {
            return ((NamedRunnable) runnable).getName();
        } else {
            return runnable.getClass().getName();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean post(final Runnable runnable) {
        AgentLog.debug(TAG, "post(" + describe(runnable) + ")");
        pending.add(runnable);
        return handler.post(wrap(runnable));
    }

    /**
     * A runnable already handed to post is taken out of pending here without logging, so this call
     * adds no second log line for it.
     */
    public boolean postDelayed(final Runnable runnable, long delay) {
        if (!pending.contains(runnable)) {
            AgentLog.debug(TAG, "postDelayed(" + describe(runnable) + ", " + delay + ")");
        } else {
            pending.remove(runnable);
        }
        return handler.postDelayed(wrap(runnable), delay);
    }

    public void removeCallbacks(Runnable runnable) {
        AgentLog.debug(TAG, "removeCallbacks(" + describe(runnable) + ")");
        handler.removeCallbacks(wrap(runnable));
    }
}
