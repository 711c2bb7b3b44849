/*
 * Enumerates two connection states, each carrying an integer code returned by getType.
 */
package com.garderio.voiceping.model;

public enum ConnStatus {
    CONNECTED(1),
    CONNECTING(2);

    int type;

    ConnStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
