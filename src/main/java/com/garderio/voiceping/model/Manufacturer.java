/*
 * Maps a manufacturer element read by XStream, through the aliases, to a name, an audio source and
 * a TTS volume reduction, all kept as strings with getters only.
 */
package com.garderio.voiceping.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("manufacturer")
public class Manufacturer {
    @XStreamAlias("name")
    private String name;

    @XStreamAlias("audio_source")
    private String audio_source;

    @XStreamAlias("tts_volume_reduction")
    private String tts_volume_reduction;

    public String getName() {
        return name;
    }


    public String getAudio_source() {
        return audio_source;
    }

    public String getTts_volume_reduction() {
        return tts_volume_reduction;
    }

    @Override
    public String toString() {
        // Leaves out tts_volume_reduction.
        return "ClassPojo [name = " + name + ", audio_source = " + audio_source + "]";
    }
}
