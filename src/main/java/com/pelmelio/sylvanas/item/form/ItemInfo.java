/*
 * Getters only. code is the status as text, and data is the parsed Item.
 */
package com.pelmelio.sylvanas.item.form;

/**
 * Response wrapper of /api/item/info: a status code and the item.
 */
public class ItemInfo {
    private String code;
    private Item data;

    public String getCode() {
        return code;
    }

    public Item getData() {
        return data;
    }
}
