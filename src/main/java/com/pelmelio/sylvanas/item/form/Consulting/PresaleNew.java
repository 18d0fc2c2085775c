/*
 * Getters only. code is the status as text, and message is the server's text returned with it.
 */
package com.pelmelio.sylvanas.item.form.Consulting;

/**
 * Response of /api/consult/presale/new: a status code and the server message.
 */
public class PresaleNew {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
