/*
 * Maps one flash news item to the ORMLite table qwFlash and makes it Parcelable. Each row is keyed
 * in the database by a generated id, while flashId identifies the item itself. The parcel methods
 * carry all seven fields in one fixed order.
 */
package com.brilefen.wallet.api.db.market.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description:快讯表
 */
@DatabaseTable(tableName = "qwFlash")
public class QWFlash implements Parcelable {
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * Not null and unique, so storing a second row with the same flashId is rejected by the
     * database.
     */
    @DatabaseField(columnName = "flashId", canBeNull = false, unique = true)
    public String flashId;//快讯ID

    @DatabaseField(columnName = "title")
    public String title;//标题

    @DatabaseField(columnName = "text")
    public String text;//内容

    /**
     * The field is named createdTime but its column is createTime, so queries built from column
     * names must use the latter.
     */
    @DatabaseField(columnName = "createTime")
    public long createdTime;//发布（接收）时间

    @DatabaseField(columnName = "tag")
    public int tag;//标签

    @DatabaseField(columnName = "highlight")
    public boolean highlight;//是否需要加粗

    /**
     * No-argument constructor that ORMLite uses when it builds rows from query results.
     */
    public QWFlash() {
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getFlashId() {
        return flashId;
    }

    public int getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setFlashId(String flashId) {
        this.flashId = flashId;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Creator<QWFlash> CREATOR = new Creator<QWFlash>() {
        @Override
        public QWFlash createFromParcel(Parcel source) {
            return new QWFlash(source);
        }

        @Override
        public QWFlash[] newArray(int size) {
            return new QWFlash[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the Parcel constructor, which reads the values back
     * by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.flashId);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeLong(this.createdTime);
        dest.writeInt(this.tag);
        // The flag is written as an int, 1 for true and 0 for false.
        dest.writeInt(this.highlight ? 1 : 0);
    }

    public QWFlash(Parcel in) {
        this.id = in.readInt();
        this.flashId = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.createdTime = in.readLong();
        this.tag = in.readInt();
        // Only 1 reads back as true; any other int gives false.
        this.highlight = in.readInt() == 1;
    }
}
