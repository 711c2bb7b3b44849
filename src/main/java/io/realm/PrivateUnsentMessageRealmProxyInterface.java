/*
 * Accessor contract for an unsent private message, with a realmGet$ and realmSet$ pair for each of
 * six fields: two strings (ack id and content) and four ints (sender, receiver, receiving channel
 * and channel type).
 */
package io.realm;

public interface PrivateUnsentMessageRealmProxyInterface {
    public String realmGet$ackId();
    public void realmSet$ackId(String value);
    public int realmGet$senderUserId();
    public void realmSet$senderUserId(int value);
    public int realmGet$receiveId();
    public void realmSet$receiveId(int value);
    public int realmGet$receiveChannelId();
    public void realmSet$receiveChannelId(int value);
    public int realmGet$channelType();
    public void realmSet$channelType(int value);
    public String realmGet$content();
    public void realmSet$content(String value);
}
