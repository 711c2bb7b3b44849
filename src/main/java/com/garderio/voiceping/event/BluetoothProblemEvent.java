package com.garderio.voiceping.event;

/**
 * Event to notify that there is some problem of bluetooth
 */
public class BluetoothProblemEvent {
}
