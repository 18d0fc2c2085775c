/*
 * Three lists from one page of results. PickResultHelper checks each for null, treating a missing
 * item list as empty; items become rows of two, while each album and topic becomes a row of its
 * own.
 */
package com.pelmelio.sylvanas.pick.form.result;

import com.pelmelio.sylvanas.item.form.Album;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.item.form.Topic;

import java.util.List;

/**
 * Payload of /api/facebook/result: the items, plus the albums and topics shown as rows among them.
 */
public class FacebookResultData {

    private List<Item> item_list;
    private List<Album> album_list;
    private List<Topic> topic_list;

    public List<Item> getItem_list() {
        return item_list;
    }

    public List<Album> getAlbum_list() {
        return album_list;
    }

    public List<Topic> getTopic_list() {
        return topic_list;
    }
}
