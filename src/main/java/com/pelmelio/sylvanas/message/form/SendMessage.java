/*
 * Holds one field, code, the status as a String, and has no setters.
 */
package com.pelmelio.sylvanas.message.form;

/**
 * Response of sending a private message; only its status code is read.
 */
public class SendMessage {

    private String code;

    public String getCode() {
        return code;
    }
}
