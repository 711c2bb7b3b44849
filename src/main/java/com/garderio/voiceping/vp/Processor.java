/*
 * Joins player listener callbacks and message sending into one interface.
 */
package com.garderio.voiceping.vp;

public interface Processor extends VoicePlayer.PlayerListener, MessageSender {

}
