package com.garderio.voiceping.event;

/**
 * If any error occur while record
 */

public class ErrorRecordEvent {
    private int messageId;

    /**
     * messageId passes through unchanged for the receiver to display.
     */
    public ErrorRecordEvent(int messageId){
        this.messageId = messageId;
    }

    public int getMessageId(){
        return messageId;
    }
}
