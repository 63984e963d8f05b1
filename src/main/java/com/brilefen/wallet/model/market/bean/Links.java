/*
 * Holds a coin's homepage and social account names, and builds full Facebook and Telegram URLs
 * from the stored names on request. It travels as a Parcel of four strings, written and read in
 * the order homepage, twitter, facebook, telegram, or through Java serialization.
 */
package com.brilefen.wallet.model.market.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A coin's web links: homepage, Twitter and Facebook names, and the Telegram channel that serves
 * as its community.
 */
public class Links implements Parcelable, Serializable {
    public String homepage;
    public String twitter;
    public String facebook;
    public String telegram;

    public Links() {
    }

    public String getHomepage() {
        return homepage;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFacebookUrl() {
        return TextUtils.isEmpty(facebook) ? "" : "https://www.facebook.com/" + facebook;
    }

    /**
     * Returns the raw telegram field, the same value getCommunityUrl builds on.
     */
    public String getCommunity() {
        return telegram;
    }

    public String getCommunityUrl() {
        return TextUtils.isEmpty(telegram) ? "" : "https://t.me/" + telegram;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTelegram(String telegram) {
        this.telegram = telegram;
    }

    public static final Creator<Links> CREATOR = new Creator<Links>() {
        @Override
        public Links createFromParcel(Parcel in) {
            return new Links(in);
        }

        @Override
        public Links[] newArray(int size) {
            return new Links[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor, or fields are swapped
        // after a round trip.
        dest.writeString(homepage);
        dest.writeString(twitter);
        dest.writeString(facebook);
        dest.writeString(telegram);
    }

    public Links(Parcel in) {
        homepage = in.readString();
        twitter = in.readString();
        facebook = in.readString();
        telegram = in.readString();
    }
}
