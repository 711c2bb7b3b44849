package com.garderio.voiceping.network;

import com.google.gson.Gson;

/**
 * Turns objects into JSON text and back, for storing them in preferences.
 */
public class JSONParser {
    private static final Gson gson = new Gson();

    public static String getFormatJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T parseFromString(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }
}
