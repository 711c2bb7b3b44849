/*
 * Contract for a connection that reports through a ConnectionCallback, sends raw bytes, exposes
 * connecting and connected state, and keeps ping and pong receipt times.
 */
package com.garderio.voiceping.vp.connection;

public interface ConnectionAdapter {

    void connect(ConnectionCallback callback);

    boolean isConnected();

    boolean isConnecting();

    void reconnect(int code, String reason);

    void disconnect(int code, String reason);

    void send(byte[] data);

    void close();

    void testConnectionRequireNetworkAdjustment(boolean isPing);

    void onConnectTimeout();

    int getRouterType();

    void resetConnectionState();

    long getPingReceivedTimestamp();

    long getPongReceivedTimestamp();
}
