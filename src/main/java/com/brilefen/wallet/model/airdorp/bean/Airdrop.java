/*
 * Plain data holder for one airdrop entry that Android can pass between components as a
 * Parcelable. Objects are either filled through the setters (as AirdropViewModel does from query
 * results) or rebuilt from a Parcel by CREATOR. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them.
 */
package com.brilefen.wallet.model.airdorp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Airdrop implements Parcelable {

    public String logo;
    public String name;
    public String estimatedValue;
    public String description;
    public String url;
    public long publishTime;

    public Airdrop() {
    }

    /**
     * Kept as a string even though AirdropViewModel sorts the remote query by this field when type
     * is 100.
     */
    public String temperature;

    /**
     * UI-only flag; writeToParcel does not write it, so an object rebuilt from a Parcel always
     * starts with selected false.
     */
    public boolean selected;

    public String getDescription() {
        return description;
    }

    public String getEstimatedValue() {
        return estimatedValue;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    /**
     * No setter exists and AirdropViewModel never sets it, so objects built there keep 0; it is
     * still parcelled first.
     */
    public int sortOrder;

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEstimatedValue(String estimatedValue) {
        this.estimatedValue = estimatedValue;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, long, then six strings, and it must match the read order in
        // Airdrop(Parcel); adding or reordering a field needs both sides changed together.
        dest.writeInt(this.sortOrder);
        dest.writeLong(this.publishTime);
        dest.writeString(this.logo);
        dest.writeString(this.name);
        dest.writeString(this.estimatedValue);
        dest.writeString(this.description);
        dest.writeString(this.temperature);
        dest.writeString(this.url);
    }

    /**
     * Reads back in the same sequence writeToParcel used; a mismatch would silently put values
     * into the wrong fields.
     */
    public Airdrop(Parcel in) {
        this.sortOrder = in.readInt();
        this.publishTime = in.readLong();
        this.logo = in.readString();
        this.name = in.readString();
        this.estimatedValue = in.readString();
        this.description = in.readString();
        this.temperature = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Airdrop> CREATOR = new Parcelable.Creator<Airdrop>() {
        @Override
        public Airdrop createFromParcel(Parcel source) {
            return new Airdrop(source);
        }

        @Override
        public Airdrop[] newArray(int size) {
            return new Airdrop[size];
        }
    };
}
