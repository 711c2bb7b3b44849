package com.garderio.voiceping.network.response;

import com.garderio.voiceping.model.User;

import java.util.List;

/**
 * Result of a user search: status 1 when users were found.
 */
public class SearchUserResponse {
    int status;
    List<User> users;

    public int getStatus() {
        return status;
    }

    public List<User> getUsers() {
        return users;
    }
}
