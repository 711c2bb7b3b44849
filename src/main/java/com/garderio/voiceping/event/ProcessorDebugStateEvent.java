/*
 * Carries a processor debug text fixed at construction, plus two optional fields that say whether
 * it came from polling and at what time.
 */
package com.garderio.voiceping.event;

public class ProcessorDebugStateEvent {

    String debugString;
    private boolean fromPoll;
    /**
     * Stays 0 unless setPollTimeStamp is called, just as fromPoll stays false unless setFromPoll
     * is called.
     */
    private long pollTimeStamp;

    public ProcessorDebugStateEvent(String debugString) {
        this.debugString = debugString;
    }

    public String getDebugString(){
        return debugString;
    }

    public boolean isFromPoll() {
        return fromPoll;
    }

    public void setFromPoll(boolean fromPoll) {
        this.fromPoll = fromPoll;
    }

    public long getPollTimeStamp() {
        return pollTimeStamp;
    }

    public void setPollTimeStamp(long pollTimeStamp) {
        this.pollTimeStamp = pollTimeStamp;
    }

}
