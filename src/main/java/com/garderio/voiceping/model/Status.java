/*
 * Maps each presence status to an integer code through getType: Offline 0, Online 1, Busy 2.
 */
package com.garderio.voiceping.model;

public enum Status {

	Offline(0),
    Online(1),
    Busy(2);
    
    int type;
    
    Status(int type) {
    	this.type = type;
    }
    
    public int getType() {
    	return type;
    }
}
