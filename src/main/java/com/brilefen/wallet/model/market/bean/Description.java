/*
 * Holds a coin's description in English, Chinese and Korean and carries it between Android
 * components either as a Parcel or through Java serialization. The Parcel form is three strings in
 * a fixed order, en, zh and ko, which writeToParcel writes and the Parcel constructor reads back.
 */
package com.brilefen.wallet.model.market.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A coin's description text per language, as HTML.
 */
public class Description implements Parcelable, Serializable {
    public String en;
    public String zh;
    public String ko;

    public Description() {
    }

    public String getEnglish() {
        return en;
    }

    public String getChinese() {
        return zh;
    }

    public String getKorean() {
        return ko;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public void setKo(String ko) {
        this.ko = ko;
    }

    /**
     * Android needs this public static CREATOR to rebuild a parcelled Description; it delegates to
     * the Parcel constructor.
     */
    public static final Creator<Description> CREATOR = new Creator<Description>() {
        @Override
        public Description createFromParcel(Parcel in) {
            return new Description(in);
        }

        @Override
        public Description[] newArray(int size) {
            return new Description[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so an unset language comes back as
        // null; any new field must sit at the same position here and in the Parcel constructor.
        dest.writeString(en);
        dest.writeString(zh);
        dest.writeString(ko);
    }

    public Description(Parcel in) {
        en = in.readString();
        zh = in.readString();
        ko = in.readString();
    }
}
