package com.almeren.client.android;

/**
 * Wraps a task and logs each run of it at debug level.
 */
class LoggingRunnable implements Runnable {
	private final Runnable wrapped;

	LoggingRunnable(Runnable wrapped) {
		this.wrapped = wrapped;
	}

	public Runnable getWrapped() {
		return wrapped;
	}

	@Override
	public void run() {
		// DelayedRunner already logs each post by the task's name; this marks when it runs.
		AgentLog.debug("bj", "run", wrapped.getClass().getName());
		wrapped.run();
	}
}
