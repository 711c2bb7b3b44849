/*
 * Pairs a message id with its text. generateMessageID joins its arguments with underscores and
 * appends ".txt".
 */
package com.garderio.voiceping.model;

public class TextMessageIdentification {
    public String message_id;
    public String text;

    public TextMessageIdentification(String message_id, String text) {
        this.message_id = message_id;
        this.text = text;
    }

    public static String generateMessageID(int channelType, int messageType, int to, int from, long timestamp) {
        // For example channelType 1, messageType 2, to 5, from 3 and timestamp 1000 give
        // "1_2_5_3_1000.txt".
        return channelType + "_" + messageType + "_" + to + "_" + from + "_" + timestamp + ".txt";
    }
}
