/*
 * Identifies a project by id and name and passes it between Android components as a Parcel of two
 * strings, written and read in the order id, name.
 */
package com.brilefen.wallet.model.market.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The project a coin update belongs to.
 */
public class Project implements Parcelable {
    public String id;
    public String name;

    public Project() {
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel in) {
            return new Project(in);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; a null id or name comes back as
        // null.
        dest.writeString(id);
        dest.writeString(name);
    }

    public Project(Parcel in) {
        id = in.readString();
        name = in.readString();
    }
}
