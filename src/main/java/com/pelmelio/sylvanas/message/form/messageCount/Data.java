/*
 * Holds three message counts: system, private and bulletin. Each is an int that starts at 0 until
 * its setter is called. toString prints all three. The underscore names are kept in the getters
 * and setters as they stand.
 */
package com.pelmelio.sylvanas.message.form.messageCount;

public class Data {

    private int system_count;
    private int private_count;
    private int bulletin_count;

    public int getSystem_count() {
        return system_count;
    }

    public void setSystem_count(int system_count) {
        this.system_count = system_count;
    }

    public int getPrivate_count() {
        return private_count;
    }

    public void setPrivate_count(int private_count) {
        this.private_count = private_count;
    }

    public int getBulletin_count() {
        return bulletin_count;
    }

    public void setBulletin_count(int bulletin_count) {
        this.bulletin_count = bulletin_count;
    }

    @Override
    public String toString() {
        return "Data{" +
                "system_count=" + system_count +
                ", private_count=" + private_count +
                ", bulletin_count=" + bulletin_count +
                '}';
    }
}
