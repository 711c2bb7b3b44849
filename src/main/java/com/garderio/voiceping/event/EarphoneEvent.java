package com.garderio.voiceping.event;

/**
 * To notify call button fragment to reply last message
 */
public class EarphoneEvent {

    private int mAction;

    /**
     * Same as EarphoneEvent(1), the single-press action.
     */
    public EarphoneEvent(){
        // default action is a single press
        mAction = 1;
    }

    public EarphoneEvent(int action){
        mAction = action;
    }

    public int getAction(){
        return mAction;
    }


}
