/*
 * Pairs an integer playback status with the record it concerns. Both are set in the constructor
 * and can be replaced later through the setters, so receivers see whatever was set last.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.RecordModel;

public class PlaybackEvent {
    int status;
    RecordModel recordModel;

    public PlaybackEvent(int status, RecordModel model) {
        this.status = status;
        this.recordModel = model;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RecordModel getRecordModel() {
        return recordModel;
    }

    public void setRecordModel(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

}
