/*
 * Plain data holder for id, title and cover with getters only; it has no setters, so its values
 * come only from deserialization.
 */
package com.pelmelio.sylvanas.item.form;

/**
 * An album row of the pick results.
 */
public class Album {
    private int id;
    private String title;
    private String cover;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
