/*
 * Wraps the tag list; Tag comes from this package, not an import.
 */
package com.pelmelio.sylvanas.pick.form.tags;

import java.util.List;

/**
 * Payload of /api/facebook/tags.
 */
public class FacebookTagData {

    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }
}
