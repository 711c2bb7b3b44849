/*
 * Carries one test command in a public mutable field that stays null until the sender assigns it.
 */
package com.garderio.voiceping.event;

public class TestEvent {

    public enum Type {
        START_TEST, STOP_TEST, RUN_TEST
    }

    public Type mType;
}
