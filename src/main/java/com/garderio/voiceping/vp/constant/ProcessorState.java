/*
 * Processor phases: idle, playing, preparing to record, and recording.
 */
package com.garderio.voiceping.vp.constant;

public enum ProcessorState {
    STATE_IDLE,
    STATE_PLAYING,
    STATE_PREPARING_TO_RECORD,
    STATE_RECORDING
}
