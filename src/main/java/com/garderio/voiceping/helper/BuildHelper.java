/*
 * Maps the build flavor string to the BuildFlavor enum, whose numeric type codes are 0 for Trial
 * and 1 for PlayStore.
 */
package com.garderio.voiceping.helper;

public class BuildHelper {

    public enum BuildFlavor {
        Trial(0), PlayStore(1);

        int type;

        BuildFlavor(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static final String FLAVOR_TRIAL = "trial";
    public static final String FLAVOR_PLAY_STORE = "playstore";

    public static BuildFlavor getBuildFlavor() {
        String flavor = "us";
        LogUtils.LOGI("BuildConfig", "Flavor: " + flavor);

        // Only an exact, case-sensitive match with FLAVOR_PLAY_STORE yields PlayStore; any other
        // string, including the literal assigned above, falls to Trial.
        if (flavor.equals(FLAVOR_PLAY_STORE)) {
            return BuildFlavor.PlayStore;
        } else {
            return BuildFlavor.Trial;
        }
    }
}
