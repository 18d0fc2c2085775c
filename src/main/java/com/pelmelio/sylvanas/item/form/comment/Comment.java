/*
 * One comment with its author, text and time. Replies nest by reference: refer_comment is itself a
 * Comment and may hold its own refer_comment.
 */
package com.pelmelio.sylvanas.item.form.comment;

import com.pelmelio.sylvanas.item.form.UserInfo;

/**
 * One comment. refer_comment is the comment it replies to; refer_comment_id stays 0 when it
 * replies to none.
 */
public class Comment {
    private int id;
    private UserInfo user_info;
    private int refer_comment_id;
    /**
     * A self-referential field, so a reply chain is walked by calling getRefer_comment until it
     * returns null.
     */
    private Comment refer_comment;
    private String content;
    private String create_time;

    public int getId() {
        return id;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public int getRefer_comment_id() {
        return refer_comment_id;
    }

    public Comment getRefer_comment() {
        return refer_comment;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
