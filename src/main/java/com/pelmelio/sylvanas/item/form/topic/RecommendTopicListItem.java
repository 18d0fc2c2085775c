package com.pelmelio.sylvanas.item.form.topic;

/**
 * Element of RecommendTopicsData.topic_list. No caller reads any of its members.
 */
public class RecommendTopicListItem {
}
