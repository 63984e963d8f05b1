/*
 * Maps a public-sale row with an auto-refreshed token reference and passes it between screens as a
 * Parcelable. The token is parcelled as a nested object between the id and the rate fields.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A token public sale: the token on sale, its rate (tokens per QKC/ETH), the amount still
 * available and its start and end times in milliseconds.
 */
@DatabaseTable(tableName = "qwPublicScale")
public class QWPublicScale implements Parcelable {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * foreignAutoRefresh loads the full QWToken row together with the sale.
     */
    @DatabaseField(columnName = "token_id", foreign = true, foreignAutoRefresh = true)
    public QWToken token;
    /**
     * Kept as strings, so any arithmetic on the rate or the remaining amount needs parsing first.
     */
    @DatabaseField(columnName = "buyRate")
    public String buyRate;
    @DatabaseField(columnName = "availability")
    public String availability;
    /**
     * Example: a sale running for one day has endTime minus startTime equal to 86,400,000; both
     * values are 0 on a new instance until they are set.
     */
    @DatabaseField(columnName = "startTime")
    public long startTime;
    @DatabaseField(columnName = "endTime")
    public long endTime;

    public QWPublicScale() {
    }

    public QWToken getToken() {
        return token;
    }

    public void setToken(QWToken token) {
        this.token = token;
    }

    public String getBuyRate() {
        return buyRate;
    }

    public void setBuyRate(String buyRate) {
        this.buyRate = buyRate;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeParcelable(this.token, flags);
        dest.writeString(this.buyRate);
        dest.writeString(this.availability);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    /**
     * Needs the QWToken class loader to restore the nested token.
     */
    protected QWPublicScale(Parcel in) {
        this.id = in.readInt();
        this.token = in.readParcelable(QWToken.class.getClassLoader());
        this.buyRate = in.readString();
        this.availability = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Creator<QWPublicScale> CREATOR = new Creator<QWPublicScale>() {
        @Override
        public QWPublicScale createFromParcel(Parcel source) {
            return new QWPublicScale(source);
        }

        @Override
        public QWPublicScale[] newArray(int size) {
            return new QWPublicScale[size];
        }
    };
}
