/*
 * Exposes one shared instance through a nested holder class, which the JVM initialises when
 * getInstance first reads it.
 */
package com.garderio.voiceping.helper;

public class TimingLogHelper {

    private static long lastExecutionTime = -1l;

    public static TimingLogHelper getInstance() {
        return Loader.instance;
    }

    private static class Loader {
        private static final TimingLogHelper instance = new TimingLogHelper();
    }

    public static void addSplit(String refResource) {
    }
}
