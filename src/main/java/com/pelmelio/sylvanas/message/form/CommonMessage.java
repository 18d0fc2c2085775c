/*
 * Getters only. code is the status as text, and data is commonMessage.Data, a page of messages
 * together with the users they refer to.
 */
package com.pelmelio.sylvanas.message.form;

import com.pelmelio.sylvanas.message.form.commonMessage.Data;

/**
 * Response wrapper of the message lists: a status code and data holding the messages and their
 * users.
 */
public class CommonMessage {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }
}
