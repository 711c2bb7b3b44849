/*
 * Maps a model element read through XStream aliases to a device name and boolean feature flags,
 * exposed through getters and should/is accessors.
 */
package com.garderio.voiceping.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("model")
public class Model {

    /**
     * Flags missing from the XML stay false.
     */
    @XStreamAlias("map_volume_button")
    private boolean map_volume_button;

    @XStreamAlias("name")
    private String name;

    @XStreamAlias("turn_on_screen_reconnection")
    private boolean turn_on_screen_reconnection;

    /**
     * The alias, not the field name, decides which XML element fills this field, so the element
     * must be named exactly as in the annotation.
     */
    @XStreamAlias("turn_on_screen_on_quick_ptt_ptress")
    private boolean turn_on_screen_on_quick_ptt_press;

    @XStreamAlias("is_animation_enabled")
    private boolean is_animation_enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same field as shouldTurnOnScreenReconnection.
     */
    public boolean getTurn_on_screen_reconnection() {
        return turn_on_screen_reconnection;
    }

    public void setTurn_on_screen_reconnection(boolean turn_on_screen_reconnection) {
        this.turn_on_screen_reconnection = turn_on_screen_reconnection;
    }

    public boolean shouldMapVolumeButton() {
        return map_volume_button;
    }

    public boolean shouldTurnOnScreenReconnection() {
        return turn_on_screen_reconnection;
    }

    public boolean shouldTurnOnScreenOnQuickPttPress() {
        return turn_on_screen_on_quick_ptt_press;
    }

    public boolean isAnimationEnabled() {
        return is_animation_enabled;
    }

    @Override
    public String toString() {
        // Lists three of the five fields; the animation and quick-press flags are omitted.
        return "ClassPojo [map_volume_button = " + map_volume_button + ", name = " + name + ", turn_on_screen_reconnection = " + turn_on_screen_reconnection + "]";
    }
}
