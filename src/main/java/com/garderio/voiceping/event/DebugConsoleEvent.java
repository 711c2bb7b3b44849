/*
 * A plain carrier of a tag, a line of text and a processed flag, all public and mutable.
 */
package com.garderio.voiceping.event;

public class DebugConsoleEvent {

    public String text;
    public String tag;
    public boolean isProcessed;

    public DebugConsoleEvent(String tag, String text, boolean isProcessed){
        this.tag = tag;
        this.text = text;
        this.isProcessed = isProcessed;
    }
}
