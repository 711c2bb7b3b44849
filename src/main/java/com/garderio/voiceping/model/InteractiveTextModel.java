/*
 * Parses interactive text content, JSON whose text field is itself JSON holding a title and an
 * options array, into a title and option list.
 */
package com.garderio.voiceping.model;

import com.google.gson.Gson;

public class InteractiveTextModel {

    public String title;

    public Option[] options;

    public class Option{
        public String title;
        public String option_id;
    }

    /**
     * Parses twice with Gson and copies the inner result's fields; malformed input throws.
     */
    public InteractiveTextModel(String content){
        TextMessageIdentification tmi = new Gson().fromJson(content, TextMessageIdentification.class);
        InteractiveTextModel itm = new Gson().fromJson(tmi.text, InteractiveTextModel.class);
        this.options = itm.options;
        this.title  =itm.title;

    }

    /**
     * Any parsing failure yields an empty string, while inner JSON without a title yields null.
     */
    public static String contentToTitle(String content){
        String retVal= "";
        try {
            TextMessageIdentification tmi = new Gson().fromJson(content, TextMessageIdentification.class);
            InteractiveTextModel itm = new Gson().fromJson(tmi.text, InteractiveTextModel.class);
            retVal = itm.title;
        } catch (Exception e) {

        }
        return retVal;

    }
    public static String messageToTitle(Message message){
        return contentToTitle(message.content);

    }
}
