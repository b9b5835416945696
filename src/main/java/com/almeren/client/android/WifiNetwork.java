package com.almeren.client.android;

/**
 * One network of a Wi-Fi scan, known by its BSSID.
 */
class WifiNetwork {
	private final String bssid;

	public WifiNetwork(String bssid) {
		this.bssid = bssid;
	}

	public String getBssid() {
		return bssid;
	}
}
