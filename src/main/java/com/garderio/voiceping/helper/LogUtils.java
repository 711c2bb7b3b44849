/*
 * Warning and error calls build their tag through makeLogTag and replace a null message before
 * passing both on to android.util.Log.
 */
package com.garderio.voiceping.helper;

import android.util.Log;

/**
 * Simple log debugging helper class, which also ensures that the log tag
 * doesn't go beyond 23 characters.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "vp_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Leaves room for 20 characters after the 3-character prefix; longer names are cut to 19. So a
     * 25-character name becomes a 22-character tag, and a 20-character name is kept whole at 23. A
     * null name throws NullPointerException.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    @SuppressWarnings("rawtypes")
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(final String tag, String message) {
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
    }

    public static void LOGW(final String tag, String message) {
        Log.w(makeLogTag(tag), getValidMessage(message));
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        Log.w(makeLogTag(tag), getValidMessage(message), cause);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(makeLogTag(tag), getValidMessage(message));
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(makeLogTag(tag), getValidMessage(message), cause);
    }

    private LogUtils() {
    }

    /**
     * Substitutes the text "null" for a null message so that Log always receives a string.
     */
    private static String getValidMessage(String message) {
        return message == null ? "null" : message;
    }
}
