/*
 * A Parcelable tag record, made of plain fields with getters and setters, that can be written to
 * an Android Parcel and read back so it can travel in Intents and Bundles. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. Each boolean is one byte and
 * each text value is a string, so adding, removing or reordering a field means changing both
 * methods in step. picked travels through the parcel like every other field.
 */
package com.pelmelio.sylvanas.pick.form.tags;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable {

    private boolean has_next;
    private boolean is_init;
    private String color;
    private String name_cn;
    private boolean has_content;
    private String id;
    private boolean is_multiple;
    private String name_en;
    private String guide;

    private boolean picked;

    public Tag() {
    }

    /**
     * Reads back in the same order writeToParcel uses; any byte other than 0 becomes true, so a
     * written 1 gives true and a written 0 gives false.
     */
    public Tag(Parcel in) {
        has_next = in.readByte() != 0;
        is_init = in.readByte() != 0;
        color = in.readString();
        name_cn = in.readString();
        has_content = in.readByte() != 0;
        id = in.readString();
        is_multiple = in.readByte() != 0;
        name_en = in.readString();
        guide = in.readString();
        picked = in.readByte() != 0;
    }

    /**
     * Returns 0 because writeToParcel writes only bytes and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte, 1 or 0, and the sequence here must match the Parcel
        // constructor field for field, or every later field is read from the wrong position.
        dest.writeByte((byte) (has_next ? 1 : 0));
        dest.writeByte((byte) (is_init ? 1 : 0));
        dest.writeString(color);
        dest.writeString(name_cn);
        dest.writeByte((byte) (has_content ? 1 : 0));
        dest.writeString(id);
        dest.writeByte((byte) (is_multiple ? 1 : 0));
        dest.writeString(name_en);
        dest.writeString(guide);
        dest.writeByte((byte) (picked ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract: the platform calls createFromParcel to rebuild a Tag
     * and newArray to size an array of tags.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public boolean isHas_next() {
        return has_next;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public boolean isIs_init() {
        return is_init;
    }

    public void setIs_init(boolean is_init) {
        this.is_init = is_init;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName_cn() {
        return name_cn;
    }

    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public boolean isHas_content() {
        return has_content;
    }

    public void setHas_content(boolean has_content) {
        this.has_content = has_content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIs_multiple() {
        return is_multiple;
    }

    public void setIs_multiple(boolean is_multiple) {
        this.is_multiple = is_multiple;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    @Override
    public String toString() {
        // Debug text only; string fields are quoted, so a null one prints as 'null' with quotes.
        return "Tag{" +
                "has_next=" + has_next +
                ", is_init=" + is_init +
                ", color='" + color + '\'' +
                ", name_cn='" + name_cn + '\'' +
                ", has_content=" + has_content +
                ", id='" + id + '\'' +
                ", is_multiple=" + is_multiple +
                ", name_en='" + name_en + '\'' +
                ", guide='" + guide + '\'' +
                ", picked=" + picked +
                '}';
    }
}
