/*
 * Getters only. code is held as a String, so status checks compare text, and data holds one
 * PresaleListData page.
 */
package com.pelmelio.sylvanas.item.form.Consulting;

/**
 * Response wrapper of /api/consult/presale/list: a status code and one page of cards.
 */
public class PresaleList {
    private String code;
    private PresaleListData data;

    public String getCode() {
        return code;
    }

    public PresaleListData getData() {
        return data;
    }
}
