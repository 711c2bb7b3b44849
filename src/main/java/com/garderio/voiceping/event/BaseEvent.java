package com.garderio.voiceping.event;

/**
 * Result of a server request: its status, the response on success and a message on failure.
 */
public class BaseEvent<T> {
    private EventStatus status;
    private T response;
    private String errorMsg;

    public BaseEvent(EventStatus status) {
        this.status = status;
    }

    public BaseEvent(EventStatus status, T response) {
        this.status = status;
        this.response = response;
    }

    public EventStatus getStatus() {
        return status;
    }

    public T getResponse() {
        return response;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
