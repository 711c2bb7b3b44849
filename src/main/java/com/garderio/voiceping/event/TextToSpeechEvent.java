/*
 * Carries an integer status plus a language status that can be supplied at construction or set
 * later.
 */
package com.garderio.voiceping.event;

public class TextToSpeechEvent {

    private int status;
    private int languageStatus;

    /**
     * Leaves languageStatus at 0 until setLanguageStatus is called, unlike the two-argument
     * constructor.
     */
    public TextToSpeechEvent(int status) {
        this.status = status;
    }

    public TextToSpeechEvent(int status, int languageStatus) {
        this.status = status;
        this.languageStatus = languageStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setLanguageStatus(int status) {
        this.languageStatus = status;
    }

    public int getLanguageStatus() {
        return languageStatus;
    }
}
