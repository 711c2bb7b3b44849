/*
 * Either carries a newly created RecordModel, or, through the boolean constructor, carries no
 * model and only marks whether the event comes from a resent message.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.RecordModel;

/**
 * Event to notify that a new record is created, and should reload now.
 */
public class NewRecordEvent {

    /**
     * Holds true and is passed to the boolean constructor to mark a resend.
     */
    public static boolean IS_FROM_RESEND_MESSAGE = true;
    private RecordModel recordModel;
    private boolean isFromResendMessage;

    public NewRecordEvent(RecordModel recordModel) {
        this.recordModel = recordModel;
        isFromResendMessage = false;
    }

    /**
     * This form leaves recordModel null, so receivers must null-check getRecordModel.
     */
    public NewRecordEvent(boolean isFromResendMessage) {
        recordModel = null;
        this.isFromResendMessage = isFromResendMessage;
    }

    public RecordModel getRecordModel() {
        return recordModel;
    }

    public void setRecordModel(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

    public boolean isFromResendMessage() {
        return isFromResendMessage;
    }
}
