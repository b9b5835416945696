package com.almeren.client.android;

/**
 * A task with a name, which DelayedRunner logs instead of the class name.
 */
abstract class NamedRunnable implements Runnable {
	private final String name;

	NamedRunnable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
