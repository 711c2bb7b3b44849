/*
 * Immutable carrier of the new ProcessorState value, given at construction and read back through
 * getNewState.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.vp.constant.ProcessorState;

public class ProcessorStateEvent {

    ProcessorState newState;

    public ProcessorStateEvent(ProcessorState newState) {
        this.newState = newState;
    }

    public ProcessorState getNewState(){
        return newState;
    }

}
