/*
 * Carries the id being replied to and the chosen option, with its id and title; constructing one
 * writes a verbose log entry.
 */
package com.garderio.voiceping.network.response;

import com.garderio.voiceping.helper.LogUtils;

public class InteractiveTextReplyResponse {
    public String reply_to;
    public Option option;

    public InteractiveTextReplyResponse() {
        LogUtils.LOGV("AW_InteractiveText", "Response.");
    }

    private class Option {
        public String option_id;
        public String title;
    }
}
