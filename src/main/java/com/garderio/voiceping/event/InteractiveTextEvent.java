package com.garderio.voiceping.event;

import com.garderio.voiceping.model.InteractiveTextModel;

/**
 * Pairs an InteractiveTextModel with a shown flag. Both are set once in the constructor and have
 * no setters, so receivers get exactly what the poster chose.
 */
public class InteractiveTextEvent {
    private InteractiveTextModel mInteractiveTextModel;
    private boolean isShown;

    public InteractiveTextModel getInteractiveTextModel() {
        return mInteractiveTextModel;
    }

    public boolean isShown() {
        return isShown;
    }

    public InteractiveTextEvent(InteractiveTextModel model, boolean isShown) {
        mInteractiveTextModel = model;
        this.isShown = isShown;
    }
}
