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
		AgentLog.debug("bj", "run(", wrapped instanceof NamedRunnable ? ((NamedRunnable) wrapped).getName() : wrapped.getClass().getName(), ")");
		wrapped.run();
	}
}
