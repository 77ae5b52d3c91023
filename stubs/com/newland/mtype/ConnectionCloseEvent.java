// Stand-in for the Newland ME11 audio reader SDK (mtype): the event sent when the reader connection closes.
package com.newland.mtype;

public class ConnectionCloseEvent {
    private final Throwable exception;

    public ConnectionCloseEvent(Throwable exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public Throwable getException() {
        return exception;
    }
}
