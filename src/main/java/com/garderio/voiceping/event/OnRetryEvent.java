package com.garderio.voiceping.event;

import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;

/**
 * Built empty and filled through setters. Any field that is not set stays 0 or null, so a receiver
 * may get only one of recordModel and message.
 */
public class OnRetryEvent {
    int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    RecordModel recordModel;
    Message message;

    public RecordModel getRecordModel() {
        return recordModel;
    }

    public void setRecordModel(RecordModel rec) {
        this.recordModel = rec;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message msg) {
        this.message = msg;
    }
}
