/*
 * Image metadata that can be passed two ways: as a Parcelable through CREATOR, and as a
 * Serializable. Fields are set only by deserialization or by the Parcel constructor; there are no
 * setters.
 */
package com.pelmelio.sylvanas.item.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One image of an item. The Parcel constructor and writeToParcel handle the same fields in the
 * same order.
 */
public class Img implements Parcelable,Serializable {
    private String name;
    private String url;
    private int width;
    private int height;
    private int crop_height;
    private int crop_width;
    private int crop_origin_x;
    private int crop_origin_y;

    // Item reads its imgs list with readTypedList(imgs, Img.CREATOR).
    public static final Creator<Img> CREATOR = new Creator<Img>() {
        public Img createFromParcel(Parcel in) {
            return new Img(in);
        }

        // Lets Parcel build typed arrays; the slots start null.
        public Img[] newArray(int size) {
            return new Img[size];
        }
    };

    // Gson fills it after this constructor.
    public Img(){}

    public Img(Parcel source) {
        name = source.readString();
        url = source.readString();
        width = source.readInt();
        height = source.readInt();
        // Reads must follow writeToParcel exactly. Parcel carries no field names, so swapping two
        // same-typed lines, such as crop_height and crop_width, would silently exchange their
        // values.
        crop_height = source.readInt();
        crop_width = source.readInt();
        crop_origin_x = source.readInt();
        crop_origin_y = source.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name and url may be null; Parcel's writeString and readString keep a null as null.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(crop_height);
        dest.writeInt(crop_width);
        dest.writeInt(crop_origin_x);
        dest.writeInt(crop_origin_y);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCrop_height() {
        return crop_height;
    }

    public int getCrop_width() {
        return crop_width;
    }

    public int getCrop_origin_x() {
        return crop_origin_x;
    }

    public int getCrop_origin_y() {
        return crop_origin_y;
    }
}
