/*
 * Holds two strings set once in the constructor and only read afterwards; lists of these travel in
 * the network error events.
 */
package com.quaberex.libraries.communication;

/**
 * One error to show to the user: error is the dialog title, message its text.
 */
public class ErrorMessage {

    private String error;
    private String message;

    public ErrorMessage(String error, String message) {
        this.error = error;
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
