package com.sollenex.temp.stock;

/**
 * Posted when the push channel's heartbeat stopped arriving in time.
 */
public class HeartbeatTimeoutEvent {
}
