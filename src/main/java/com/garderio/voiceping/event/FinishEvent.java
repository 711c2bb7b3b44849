/*
 * Carries no fields; receiving it is the whole signal.
 */
package com.garderio.voiceping.event;

public class FinishEvent {
}
