/*
 * Maps server JSON through Gson and the local user table through ORMLite field annotations, one
 * column per field. It supplies a display name for lists and search, and identity by id alone.
 * Equal ids make equal users even when other fields differ, so a refreshed copy replaces or finds
 * a stored one in sets and lists.
 */
package com.garderio.voiceping.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * A user as sent by the server and kept in the local user table.
 */
public class User {
    /**
     * The primary key, which ORMLite uses to update a row in place.
     */
    @DatabaseField(columnName = "user_id", id = true)
    int id;
    @DatabaseField(columnName = "_username")
    String username;
    @DatabaseField(columnName = "_uuid")
    String uuid;
    @DatabaseField(columnName = "_privilege")
    String privilege;
    @DatabaseField(columnName = "_email")
    String email;
    @DatabaseField(columnName = "_phone")
    String phone;
    /**
     * The JSON key is "fullname" while the field and column use their own names.
     */
    @SerializedName("fullname")
    @DatabaseField(columnName = "_fullname")
    String fullName;
    @DatabaseField(columnName = "_company")
    String company;
    @DatabaseField(columnName = "_avatar_url")
    String avatar_url;
    @DatabaseField(columnName = "_socket_url")
    String socket_url;
    @DatabaseField(columnName = "_status")
    int status;
    @DatabaseField(columnName = "_favorite")
    boolean favorite;
    @DatabaseField(columnName = "_showcontact")
    boolean showContact;
    /**
     * The JSON key "grid_id"; isGridEnabled reads it.
     */
    @SerializedName("grid_id")
    @DatabaseField(columnName = "_grid_id")
    String gridId;
    @DatabaseField(columnName = "_avatar_bg_color")
    int avatarBgColor;

    public User() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getPrivilege() { return privilege; }
    public void setPrivilege(String privilege) { this.privilege = privilege; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getAvatar_url() { return avatar_url; }
    public void setAvatar_url(String avatar_url) { this.avatar_url = avatar_url; }
    public String getSocket_url() { return socket_url; }
    public void setSocket_url(String socket_url) { this.socket_url = socket_url; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public boolean isShowContact() { return showContact; }
    public void setShowContact(boolean showContact) { this.showContact = showContact; }
    public String getGridId() { return gridId; }
    public void setGridId(String gridId) { this.gridId = gridId; }
    public int getAvatarBgColor() { return avatarBgColor; }
    public void setAvatarBgColor(int avatarBgColor) { this.avatarBgColor = avatarBgColor; }

    /**
     * The full name, or the username when the full name is blank.
     */
    public String getDisplayName() {
        // Whitespace-only counts as blank: full name "  " with username "ann" gives "ann".
        return fullName == null || fullName.trim().isEmpty() ? username : fullName;
    }

    public boolean isGridEnabled() {
        // Null and empty both mean disabled; unlike getDisplayName, whitespace is not trimmed.
        return gridId != null && !gridId.isEmpty();
    }

    /** The display name: what the contact search matches and user lists show. */
    @Override
    public String toString() {
        // Anything that renders or filters users by toString sees the display name.
        return getDisplayName();
    }

    /** Users are the same when their ids match. */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return id;
    }
}
