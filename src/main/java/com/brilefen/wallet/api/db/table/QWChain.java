/*
 * Maps a chain-id row that balance rows reference by foreign key, and parcels it as the id
 * followed by the chain string.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One QuarkChain chain id (hex string, e.g. "0x0"); balances and transactions refer to it.
 */
@DatabaseTable(tableName = "qwChain")
public class QWChain implements Parcelable {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * Unique and non-null, so the database rejects a second row with the same chain string.
     */
    @DatabaseField(columnName = "chain", canBeNull = false, unique = true)
    public String chain;

    public QWChain() {
    }

    /**
     * id stays 0 until ORMLite assigns one on insert.
     */
    public QWChain(String chain) {
        this.chain = chain;
    }

    public int getId() {
        return id;
    }

    public String getChain() {
        return chain;
    }

    public void setChain(String chain) {
        this.chain = chain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeString(this.chain);
    }

    protected QWChain(Parcel in) {
        this.id = in.readInt();
        this.chain = in.readString();
    }

    /**
     * Rebuilds chains from a Parcel; QWBalance relies on it when reading its nested chain.
     */
    public static final Creator<QWChain> CREATOR = new Creator<QWChain>() {
        @Override
        public QWChain createFromParcel(Parcel source) {
            return new QWChain(source);
        }

        @Override
        public QWChain[] newArray(int size) {
            return new QWChain[size];
        }
    };
}
