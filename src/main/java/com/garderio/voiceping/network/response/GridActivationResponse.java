/*
 * Models the data block of a grid activation reply, holding a username, user id, buid and password
 * that are read back through getters only.
 */
package com.garderio.voiceping.network.response;

public class GridActivationResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * As a non-static inner class, each Data instance belongs to an enclosing
     * GridActivationResponse object.
     */
    public class Data {
        private String username;
        private String userId;
        private String buid;
        private String password;

        public String getUsername() {
            return username;
        }

        public String getUserId() {
            return userId;
        }

        public String getBuid() {
            return buid;
        }

        public String getPassword() {
            return password;
        }
    }
}
