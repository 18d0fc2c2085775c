/*
 * Getters only. code is the status of posting a comment, and message is the server's text returned
 * with it.
 */
package com.pelmelio.sylvanas.item.form.comment;

/**
 * Response of /api/comment/new: a status code and the server message.
 */
public class CommentNew {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
