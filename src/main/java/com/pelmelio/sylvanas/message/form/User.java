/*
 * Read-only user record. id is a String, which matches the String keys of the users map in
 * commonMessage.Data.
 */
package com.pelmelio.sylvanas.message.form;

/**
 * A user named in a message list response.
 */
public class User {

    private String id;
    private String username;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
