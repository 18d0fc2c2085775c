/*
 * Username and avatar holder that can be passed as a Parcelable through CREATOR or as a
 * Serializable; it has no setters.
 */
package com.pelmelio.sylvanas.item.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The user shown with an item, comment or consulting entry. The Parcel constructor and
 * writeToParcel handle the same fields in the same order.
 */
public class UserInfo implements Parcelable,Serializable {
    private String username;
    private String avatar;

    /**
     * Android rebuilds parcelled objects only through a public static field named exactly CREATOR.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    // Gson fills it after this constructor.
    public UserInfo(){}

    public UserInfo(Parcel source) {
        // Reads username and then avatar, the order writeToParcel writes them; either may be null.
        username = source.readString();
        avatar = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(avatar);
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
