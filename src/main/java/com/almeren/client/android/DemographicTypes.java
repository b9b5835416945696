/*
 * Holds the two-value Gender enum; the class cannot be instantiated.
 */
package com.almeren.client.android;

final class DemographicTypes {
	private DemographicTypes() {
	}

	enum Gender {
		MALE, FEMALE
	}
}
