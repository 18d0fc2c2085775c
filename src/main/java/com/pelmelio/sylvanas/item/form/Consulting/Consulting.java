/*
 * Read-only holder for one consulting entry. Field names keep underscores to match response keys,
 * and with no setters the values come only from deserialization.
 */
package com.pelmelio.sylvanas.item.form.Consulting;

import com.pelmelio.sylvanas.item.form.UserInfo;

/**
 * One consulting entry: the asking user, the question, the reply and the time it was asked.
 */
public class Consulting {
    private UserInfo user_info;
    private String question;
    private String reply;
    /**
     * create_time is kept as the server's string and is not parsed here.
     */
    private String create_time;

    public UserInfo getUser_info() {
        return user_info;
    }

    public String getQuestion() {
        return question;
    }

    public String getReply() {
        return reply;
    }

    public String getCreate_time() {
        return create_time;
    }
}
