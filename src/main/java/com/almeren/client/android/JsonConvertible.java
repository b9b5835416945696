package com.almeren.client.android;

/**
 * Marks the records that the SDK sends as JSON. Its implementers share no method: each builds its
 * JSON in its own way.
 */
interface JsonConvertible {
}
