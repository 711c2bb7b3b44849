/*
 * Mutable holder for a retry request. It carries a content type code plus a record model and a
 * message, all set through setters after the default constructor, so any field left unset reads as
 * 0 or null.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;

public class OnRetryEvent {
    int contentType;

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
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
