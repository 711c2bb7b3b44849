/*
 * The constructor sets only the status, and the public url field stays null until a caller assigns
 * it.
 */
package com.garderio.voiceping.event;

public class CheckVersionEvent {

    public static final int CHECK_FAIL = -1;
    public static final int REQUEST_VERSION = 1;
    public static final int SUCCESS = 2;
    public int status;
    public String url;

    public CheckVersionEvent(int status){
        this.status = status;
    }
}
