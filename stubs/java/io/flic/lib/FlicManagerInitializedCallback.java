// Stand-in for the Flic button SDK's FlicManagerInitializedCallback.
package io.flic.lib;

public interface FlicManagerInitializedCallback {
    void onInitialized(FlicManager manager);
}
