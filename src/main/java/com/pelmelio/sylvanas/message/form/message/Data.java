/*
 * One message record. Only create_time and type have setters, so those are the only fields that
 * can change after parsing.
 */
package com.pelmelio.sylvanas.message.form.message;

/**
 * One message. Field names keep their underscores so they match response keys. type is set on
 * the client: "1" received, "2" sent, "3" a time separator row.
 */
public class Data {

    /**
     * The ids are Strings so they can look up the users map in commonMessage.Data directly.
     */
    private String sender_id;
    private String receiver_id;
    private String content;
    private String create_time;
    private String r_status;
    private String type;
    private String author;

    public String getSender_id() {
        return sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getR_status() {
        return r_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthor() {
        return author;
    }
}
