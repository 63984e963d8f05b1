/*
 * Records that one news article has been read by storing its newsId in the ORMLite table
 * qwNewsReadState, one row per article.
 */
package com.brilefen.wallet.api.db.market.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description:行情资讯已读表
 */
@DatabaseTable(tableName = "qwNewsReadState")
public class QWNewsReadState implements Parcelable {
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * Unique and not null, so marking the same article read twice fails at the database instead of
     * adding a second row.
     */
    @DatabaseField(columnName = "newsId", canBeNull = false, unique = true)
    public String newsId;//资讯ID

    public QWNewsReadState() {
    }

    /**
     * Sets only newsId; id stays 0 until the row is inserted.
     */
    public QWNewsReadState(String newsId) {
        this.newsId = newsId;
    }

    public static final Creator<QWNewsReadState> CREATOR = new Creator<QWNewsReadState>() {
        @Override
        public QWNewsReadState createFromParcel(Parcel source) {
            return new QWNewsReadState(source);
        }

        @Override
        public QWNewsReadState[] newArray(int size) {
            return new QWNewsReadState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id then newsId, the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.newsId);
    }

    public QWNewsReadState(Parcel in) {
        this.id = in.readInt();
        this.newsId = in.readString();
    }
}
