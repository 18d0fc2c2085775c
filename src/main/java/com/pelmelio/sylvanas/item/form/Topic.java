/*
 * Read-only row of id, title and banner. There are no setters, so the values come only from
 * deserialization.
 */
package com.pelmelio.sylvanas.item.form;

/**
 * A topic row of the pick results.
 */
public class Topic {
    private int id;
    private String title;
    private String banner;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }
}
