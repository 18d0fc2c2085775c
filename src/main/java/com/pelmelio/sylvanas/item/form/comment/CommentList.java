/*
 * Getters only. code is the status as a String, and data is one CommentListData page.
 */
package com.pelmelio.sylvanas.item.form.comment;

/**
 * Response wrapper of /api/comment/list: a status code and one page of cards.
 */
public class CommentList {
    private String code;
    private CommentListData data;

    public String getCode() {
        return code;
    }

    public CommentListData getData() {
        return data;
    }
}
