/*
 * Connection phases: waiting on standby, or a connection attempt in progress.
 */
package com.garderio.voiceping.vp.constant;

public enum ConnectionState {
    STATE_STANDBY,
    STATE_CONNECTING
}
