package com.com.isc.core;

/**
 * A pending request that can be told its text has gone out (SMS sent, or HTTP 200), so it stops
 * waiting.
 */
public interface Cancellable {

    void cancel();
}
