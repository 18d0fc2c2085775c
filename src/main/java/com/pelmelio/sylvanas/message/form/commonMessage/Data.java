/*
 * Pairs a message page with a user lookup: each message keeps only user ids, and the users map
 * turns an id into a User with name and avatar.
 */
package com.pelmelio.sylvanas.message.form.commonMessage;

import com.pelmelio.sylvanas.message.form.User;

import java.util.List;
import java.util.Map;

/**
 * One page of messages plus the users they mention, keyed by user id (sender_id, receiver_id or
 * author).
 */
public class Data {

    /**
     * Written fully qualified because this class has the same simple name, Data.
     */
    private List<com.pelmelio.sylvanas.message.form.message.Data> data;
    private Map<String, User> users;

    public List<com.pelmelio.sylvanas.message.form.message.Data> getData() {
        return data;
    }

    public Map<String, User> getUsers() {
        return users;
    }
}
