/*
 * Declares one completion callback carrying a result, target, channel type and downloaded message
 * IDs.
 */
package com.garderio.voiceping.asynctask;

import java.util.List;

public interface Callback {
    public void onFinish(boolean result, int targetId, int channelType, List<String> downloadedMessageIds);
}
