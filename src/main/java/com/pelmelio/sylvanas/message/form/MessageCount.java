/*
 * Holds a response's code string together with a Data object of message counts, with getters,
 * setters and a toString that prints both.
 */
package com.pelmelio.sylvanas.message.form;

import com.pelmelio.sylvanas.message.form.messageCount.Data;

public class MessageCount {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MessageCount{" +
                "code='" + code + '\'' +
                ", data=" + data +
                '}';
    }
}
