/*
 * Maps a shard-id row that balance rows reference by foreign key, and parcels it as the id
 * followed by the shard string.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One QuarkChain shard id (hex string, e.g. "0x0"); balances and transactions refer to it.
 */
@DatabaseTable(tableName = "qwShard")
public class QWShard implements Parcelable {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * Unique and non-null, so the database rejects a second row with the same shard string.
     */
    @DatabaseField(columnName = "shard", canBeNull = false, unique = true)
    public String shard;

    public QWShard() {
    }

    /**
     * id stays 0 until ORMLite assigns one on insert.
     */
    public QWShard(String shard) {
        this.shard = shard;
    }

    public int getId() {
        return id;
    }

    public String getShard() {
        return shard;
    }

    public void setShard(String shard) {
        this.shard = shard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeString(this.shard);
    }

    protected QWShard(Parcel in) {
        this.id = in.readInt();
        this.shard = in.readString();
    }

    /**
     * Rebuilds shards from a Parcel through the protected constructor; QWBalance relies on it when
     * reading its nested shard.
     */
    public static final Creator<QWShard> CREATOR = new Creator<QWShard>() {
        @Override
        public QWShard createFromParcel(Parcel source) {
            return new QWShard(source);
        }

        @Override
        public QWShard[] newArray(int size) {
            return new QWShard[size];
        }
    };
}
