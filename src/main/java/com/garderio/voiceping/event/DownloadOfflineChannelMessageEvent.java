/*
 * Holds two immutable flags: whether the operation succeeded and whether automatic playback is
 * wanted. The single constructor fixes both.
 */
package com.garderio.voiceping.event;

public class DownloadOfflineChannelMessageEvent {
    private boolean success;
    private boolean needToAutoPlay;


    public DownloadOfflineChannelMessageEvent(boolean success, boolean needToAutoPlay) {
        this.success = success;
        this.needToAutoPlay = needToAutoPlay;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isNeedToAutoPlay() {
        return needToAutoPlay;
    }
}
