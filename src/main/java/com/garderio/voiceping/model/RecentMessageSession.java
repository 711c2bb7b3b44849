package com.garderio.voiceping.model;

/**
 * The chat screen last opened, kept as JSON in preferences.
 */
public class RecentMessageSession {
    int chatType;
    int id;
    String avatarUrl;
    String title;

    public RecentMessageSession(int chatType, int id, String avatarUrl, String title) {
        this.chatType = chatType;
        this.id = id;
        this.avatarUrl = avatarUrl;
        this.title = title;
    }
}
