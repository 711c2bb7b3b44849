package com.garderio.voiceping.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * A channel as sent by the server and kept in the local channel table. Members are linked through
 * UserChannel rows, not stored here.
 */
public class Channel {
    @DatabaseField(columnName = "channel_id", id = true)
    int id;
    @DatabaseField(columnName = "_name")
    String name;
    @DatabaseField(columnName = "_favorite")
    boolean favorite;
    @SerializedName("grid_id")
    @DatabaseField(columnName = "_grid_id")
    String gridId;
    List<User> users;

    public Channel() {
    }

    public Channel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public String getGridId() { return gridId; }
    public void setGridId(String gridId) { this.gridId = gridId; }
    public List<User> getUsers() { return users; }
    public void setUsers(List<User> users) { this.users = users; }

    public boolean isGridEnabled() {
        return gridId != null && !gridId.isEmpty();
    }

    /** Channels are the same when their ids match. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Channel && ((Channel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
