/*
 * Selects between the processor's focus mode and its ad hoc mode.
 */
package com.garderio.voiceping.vp.constant;

public enum ProcessorMode {
    MODE_FOCUS,
    MODE_AD_HOC,
}
