/*
 * Carries no data; posting it is the whole signal.
 */
package com.garderio.voiceping.event;

public class ChangeFirstRowEvent {

    public ChangeFirstRowEvent(){
    }
}
