/*
 * Models a sign-in reply: the account profile, the access token and its type, and the grid
 * credentials. getUser copies the profile fields into a fresh User model, while the token, token
 * type, grid password and grid buid stay on the response and are read through their own getters.
 */
package com.garderio.voiceping.network.response;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.model.User;

public class SignInResponse {
    int id;
    String username;
    String uuid;
    String privilege;
    String email;
    String phone;
    String fullname;
    String company;
    String avatar_url;
    String socket_url;
    String access_token;
    String token_type;
    String grid_id;
    String grid_password;
    String grid_buid;

    public String getUsername() {
        return username;
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return access_token;
    }

    public User getUser() {
        User user = new User();

        user.setId(id);
        user.setUsername(username);
        user.setUuid(uuid);
        user.setPrivilege(privilege);
        user.setSocket_url(socket_url);
        user.setAvatar_url(avatar_url);
        user.setEmail(email);
        user.setPhone(phone);
        user.setFullName(fullname);
        user.setCompany(company);
        user.setGridId(grid_id);
        // Runs after every other setter, so the colour is derived from the display name of the
        // fully populated User, using the application context.
        user.setAvatarBgColor(Utils.getColorForString(VoiceOverApplication.getContext(), user.getDisplayName()));

        return user;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getGridId() {
        return grid_id;
    }

    public String getGridPassword() {
        return grid_password;
    }

    public String getGridBuid() {
        return grid_buid;
    }

    /**
     * Each of the three grid values must be non-null and non-empty; for example an id and password
     * with an empty buid gives false.
     */
    public boolean isGridEnabled() {
        String gridId = getGridId();
        return gridId != null && !gridId.isEmpty() &&
                getGridPassword() != null && !getGridPassword().isEmpty() &&
                getGridBuid() != null && !getGridBuid().isEmpty();
    }
}
