/*
 * Maps one market news article to the ORMLite table qwNews and makes it Parcelable. The database
 * key is a generated id while newsId names the article. Equals and hashCode are not overridden, so
 * two objects for the same article compare by identity. The parcel methods carry all ten fields in
 * one fixed order.
 */
package com.brilefen.wallet.api.db.market.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description:行情资讯表
 */
@DatabaseTable(tableName = "qwNews")
public class QWNews implements Parcelable {
    /**
     * Filled in by the database on insert and 0 before that.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * Not null and unique, so a second row with the same newsId is rejected by the database.
     */
    @DatabaseField(columnName = "newsId", canBeNull = false, unique = true)
    public String newsId;//资讯ID

    @DatabaseField(columnName = "title")
    public String title;//标题

    @DatabaseField(columnName = "content")
    public String content;//内容

    @DatabaseField(columnName = "icon")
    public String icon;//头像

    @DatabaseField(columnName = "author")
    public String author;//作者昵称

    @DatabaseField(columnName = "authorIcon")
    public String authorIcon;//作者头像

    @DatabaseField(columnName = "link")
    public String link;//内容链接

    @DatabaseField(columnName = "publishTime")
    public long publishTime;//发布时间

    @DatabaseField(columnName = "tag")
    public int tag;//标签

    /**
     * No-argument constructor that ORMLite uses when it builds rows from query results.
     */
    public QWNews() {
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getNewsId() {
        return newsId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Creator<QWNews> CREATOR = new Creator<QWNews>() {
        @Override
        public QWNews createFromParcel(Parcel source) {
            return new QWNews(source);
        }

        @Override
        public QWNews[] newArray(int size) {
            return new QWNews[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ten writes follow the same order as the reads in the Parcel constructor; content and
     * authorIcon travel through the parcel even though the class offers no accessors for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.newsId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.icon);
        dest.writeString(this.author);
        dest.writeString(this.authorIcon);
        dest.writeString(this.link);
        dest.writeLong(this.publishTime);
        dest.writeInt(this.tag);
    }

    /**
     * Reads by position, so any field added to the parcel must be added at the same place in both
     * methods.
     */
    public QWNews(Parcel in) {
        this.id = in.readInt();
        this.newsId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.icon = in.readString();
        this.author = in.readString();
        this.authorIcon = in.readString();
        this.link = in.readString();
        this.publishTime = in.readLong();
        this.tag = in.readInt();
    }
}
