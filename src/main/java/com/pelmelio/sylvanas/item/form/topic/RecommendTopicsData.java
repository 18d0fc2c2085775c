/*
 * A plain holder that pairs a title with a list of RecommendTopicListItem entries. Its getters and
 * setters read and write both fields directly.
 */
package com.pelmelio.sylvanas.item.form.topic;

import java.util.List;

public class RecommendTopicsData {
    private String title;

    @Override
    public String toString() {
        // Prints the title in quotes and shows each list entry through its own toString. Null
        // fields print as null.
        return "RecommendTopicsData{" +
                "title='" + title + '\'' +
                ", topic_list=" + topic_list +
                '}';
    }

    private List<RecommendTopicListItem> topic_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<RecommendTopicListItem> getTopic_list() {
        return topic_list;
    }

    public void setTopic_list(List<RecommendTopicListItem> topic_list) {
        this.topic_list = topic_list;
    }
}
