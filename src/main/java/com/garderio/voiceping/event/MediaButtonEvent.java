/*
 * Wraps an earphone, target-change or replay event and stores the wrapped event's simple class
 * name in the event string, so receivers can switch on that name. Each setter stores its event and
 * overwrites the name, but it does not clear any event set earlier.
 */
package com.garderio.voiceping.event;

public class MediaButtonEvent {
    private String event;
    private EarphoneEvent earphoneEvent;
    private ChangePTTTargetEvent changePTTTargetEvent;
    private ReplayEvent replayEvent;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public EarphoneEvent getEarphoneEvent() {
        return earphoneEvent;
    }

    public void setEarphoneEvent(EarphoneEvent earphoneEvent) {
        this.earphoneEvent = earphoneEvent;
        // getSimpleName gives "EarphoneEvent" here. A null argument throws at this line, after the
        // field has already been stored.
        this.event = earphoneEvent.getClass().getSimpleName();
    }

    public ChangePTTTargetEvent getChangePTTTargetEvent() {
        return changePTTTargetEvent;
    }

    public void setChangePTTTargetEvent(ChangePTTTargetEvent changePTTTargetEvent) {
        this.changePTTTargetEvent = changePTTTargetEvent;
        this.event = changePTTTargetEvent.getClass().getSimpleName();
    }

    public ReplayEvent getReplayEvent() {
        return replayEvent;
    }

    public void setReplayEvent(ReplayEvent replayEvent) {
        this.replayEvent = replayEvent;
        this.event = replayEvent.getClass().getSimpleName();
    }
}
