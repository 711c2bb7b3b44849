/*
 * Callback whose single method receives a Conversation model.
 */
package com.garderio.voiceping.audio;

import com.garderio.voiceping.model.Conversation;

public interface onStopListener {
    public void onStopListener(Conversation model);
}
