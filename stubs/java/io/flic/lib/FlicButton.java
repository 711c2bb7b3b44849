// Stand-in for the Flic button SDK's FlicButton: a button known by its device id.
package io.flic.lib;

public final class FlicButton {
    private final String deviceId;
    private int broadcastFlags;

    FlicButton(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return deviceId;
    }

    public void registerListenForBroadcast(int flags) {
        broadcastFlags = flags;
    }
}
