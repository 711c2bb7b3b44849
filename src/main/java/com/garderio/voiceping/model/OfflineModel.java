package com.garderio.voiceping.model;

import com.google.gson.annotations.SerializedName;

/**
 * One stored message as listed by the server: who sent it where, and where to fetch its data.
 */
public class OfflineModel {
    int from;
    int to;
    long date;
    long duration;
    int channel_type;
    @SerializedName("bucket_key")
    String bucketKey;
    String format;
    String url;

    public int getFrom() { return from; }
    public int getTo() { return to; }
    public long getDate() { return date; }
    public long getDuration() { return duration; }
    public int getChannel_type() { return channel_type; }
    public String getBucketKey() { return bucketKey; }
    public String getFormat() { return format; }
    public String getUrl() { return url; }
}
