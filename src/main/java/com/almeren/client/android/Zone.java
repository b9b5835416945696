package com.almeren.client.android;

/**
 * A zone that a ZoneProvider finds. It carries no data of its own.
 */
class Zone {
}
