/*
 * Holds a favorite flag, an int chat type and an id. There are no setters, so all three are fixed
 * at construction.
 */
package com.garderio.voiceping.event;

public class FavoriteClick {

    boolean isFavorite;
    int chatType;
    int id;

    public FavoriteClick(boolean isFavorite, int chatType, int id){
        this.isFavorite = isFavorite;
        this.chatType = chatType;
        this.id = id;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public int getChatType() {
        return chatType;
    }

    public int getId() {
        return id;
    }
}
