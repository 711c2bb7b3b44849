/*
 * Receives connection lifecycle events, incoming byte blobs and errors, each tagged with its
 * connection type.
 */
package com.garderio.voiceping.vp.connection;

public interface ConnectionCallback {
    void onConnecting(int connectionType);

    void onConnect(int connectionType);

    void onDisconnect(int connectionType);

    void onData(int connectionType,  byte[] blob);

    void onError(int connectionType,Exception e);
}
