/*
 * Holds only the cards list with no default, so callers must tell a null list apart from an empty
 * one.
 */
package com.pelmelio.sylvanas.item.form.comment;

import java.util.List;

/**
 * One page of comments. cards stays null until the response fills it.
 */
public class CommentListData {
    private List<Comment> cards;

    public List<Comment> getCards() {
        return cards;
    }
}
