/*
 * Pairs a title with an option_id, the same field names InteractiveTextModel.Option uses.
 */
package com.garderio.voiceping.model;

public class InteractiveTextReply {
    public String title;
    public String option_id;


    public InteractiveTextReply(String title, String optionId) {
        this.title = title;
        this.option_id = optionId;
    }
}
