/*
 * Holds the tags reply: a code string and a FacebookTagData wrapping the tag list.
 */
package com.pelmelio.sylvanas.pick.form.tags;

/**
 * Response of /api/facebook/tags: code "0" on success, data holds the tags.
 */
public class FacebookTag {

    private String code;
    private FacebookTagData data;

    public String getCode() {
        return code;
    }

    public FacebookTagData getData() {
        return data;
    }
}
