/*
 * Pairs a RecordModel with an int change type and an S3 key. Receivers compare the type against
 * the download and upload constants below. Every field has a setter, so a receiver sees whatever
 * was assigned last.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.RecordModel;

public class ImageMessageEvent {
    public static final int TYPE_DOWNLOAD_STATE_CHANGE = 2;
    public static final int TYPE_UPLOAD_STATE_CHANGE = 3;

    private RecordModel model;
    private int eventType;
    private String s3Key;

    public ImageMessageEvent(RecordModel model, int eventType, String s3Key) {
        this.model = model;
        this.eventType = eventType;
        this.s3Key = s3Key;
    }

    public RecordModel getModel() {
        return model;
    }

    public void setModel(RecordModel model) {
        this.model = model;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }
}
