/*
 * Parcelable record of one project update: id, title, content, author, url, a pinned flag and the
 * related Project.
 */
package com.brilefen.wallet.model.market.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CoinUpdates implements Parcelable {
    public String id;
    public String title;
    public String content;
    public String author;
    public String url;
    public boolean pinned;
    public Project project;

    public CoinUpdates() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(author);
        dest.writeString(url);
        // pinned is written as an int, 1 for true and 0 for false; the constructor treats any
        // nonzero value as true.
        dest.writeInt(pinned ? 1 : 0);
        dest.writeParcelable(project, flags);
    }

    public static final Creator<CoinUpdates> CREATOR = new Creator<CoinUpdates>() {
        @Override
        public CoinUpdates createFromParcel(Parcel in) {
            return new CoinUpdates(in);
        }

        @Override
        public CoinUpdates[] newArray(int size) {
            return new CoinUpdates[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    public CoinUpdates(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        author = in.readString();
        url = in.readString();
        pinned = in.readInt() != 0;
        project = in.readParcelable(Project.class.getClassLoader());
    }
}
