/*
 * Maps a recent-DApp row and builds it from the other DApp sources (store entries, favourites,
 * banners, wealth items) by copying whichever fields each source has. Each of the source
 * constructors leaves id and time at 0, so time stays 0 until setTime is called. copy duplicates
 * all ten fields, id included. Parceling follows a fixed order shared by writeToParcel and the
 * Parcel constructor.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilefen.wallet.api.db.wealth.table.QWBanner2;
import com.brilefen.wallet.api.db.wealth.table.QWWealth;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A DApp the user opened (one row per url), also the DApp handed to the browser screen. coinType
 * is the chain type the DApp runs on; time is when it was last opened, in milliseconds.
 */
@DatabaseTable(tableName = "qwRecentDApp")
public class QWRecentDApp implements Parcelable {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * Unique and non-null, so there is one row per url; opening a DApp again means updating its
     * row, since a second insert with that url is rejected.
     */
    @DatabaseField(columnName = "url", canBeNull = false, unique = true)
    public String url;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "iconUrl")
    public String iconUrl;
    @DatabaseField(columnName = "description")
    public String description;
    @DatabaseField(columnName = "descriptionCn")
    public String descriptionCn;
    @DatabaseField(columnName = "descriptionKo")
    public String descriptionKo;
    /**
     * Set only by the banner and wealth constructors; the others leave it null.
     */
    @DatabaseField(columnName = "category")
    public String category;
    @DatabaseField(columnName = "coinType")
    public int coinType;
    /**
     * No source constructor sets it, so it stays 0 until setTime is called.
     */
    @DatabaseField(columnName = "time")
    public long time;

    public QWRecentDApp() {
    }

    /**
     * Store entries carry no translated descriptions or category, so those fields stay null.
     */
    public QWRecentDApp(QWDApp dApp) {
        this.url = dApp.getUrl();
        this.name = dApp.getName();
        this.iconUrl = dApp.getIconUrl();
        this.description = dApp.getDescription();
        this.coinType = dApp.getCoinType();
    }

    /**
     * The only source constructor that fills both translated descriptions.
     */
    public QWRecentDApp(DAppFavorite favorite) {
        this.url = favorite.getUrl();
        this.name = favorite.getName();
        this.iconUrl = favorite.getIconUrl();
        this.description = favorite.getDescription();
        this.descriptionCn = favorite.getDescriptionCn();
        this.descriptionKo = favorite.getDescriptionKo();
        this.coinType = favorite.getCoinType();
    }

    /**
     * No icon, description or coin type is copied, so coinType stays 0.
     */
    public QWRecentDApp(QWBannerApp banner) {
        this.url = banner.getUrl();
        this.name = banner.getName();
        this.category = banner.getCategory();
    }

    /**
     * Only the link and the coin type are taken; name, icon and description stay null.
     */
    public QWRecentDApp(QWBanner2 banner) {
        this.url = banner.getLink();
        this.coinType = banner.getCoinType();
    }

    /**
     * The wealth item's icon goes into iconUrl, and its category is kept.
     */
    public QWRecentDApp(QWWealth wealth) {
        this.url = wealth.getUrl();
        this.name = wealth.getName();
        this.iconUrl = wealth.getIcon();
        this.description = wealth.getDescription();
        this.category = wealth.getCategory();
        this.coinType = wealth.getCoinType();
    }

    /**
     * Copies field by field, including id and time, so saving the copy targets the same row as the
     * original.
     */
    public static QWRecentDApp copy(QWRecentDApp other) {
        QWRecentDApp copy = new QWRecentDApp();
        copy.id = other.id;
        copy.url = other.url;
        copy.name = other.name;
        copy.iconUrl = other.iconUrl;
        copy.description = other.description;
        copy.descriptionCn = other.descriptionCn;
        copy.descriptionKo = other.descriptionKo;
        copy.category = other.category;
        copy.coinType = other.coinType;
        copy.time = other.time;
        return copy;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionCn() {
        return descriptionCn;
    }

    public void setDescriptionCn(String descriptionCn) {
        this.descriptionCn = descriptionCn;
    }

    public String getDescriptionKo() {
        return descriptionKo;
    }

    public void setDescriptionKo(String descriptionKo) {
        this.descriptionKo = descriptionKo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCoinType() {
        return coinType;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below.
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.iconUrl);
        dest.writeString(this.description);
        dest.writeString(this.descriptionCn);
        dest.writeString(this.descriptionKo);
        dest.writeString(this.category);
        dest.writeInt(this.coinType);
        dest.writeLong(this.time);
    }

    /**
     * Also reads back id and time, unlike the source constructors.
     */
    protected QWRecentDApp(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.name = in.readString();
        this.iconUrl = in.readString();
        this.description = in.readString();
        this.descriptionCn = in.readString();
        this.descriptionKo = in.readString();
        this.category = in.readString();
        this.coinType = in.readInt();
        this.time = in.readLong();
    }

    /**
     * Lets Android rebuild the entry from a Parcel through the protected constructor.
     */
    public static final Creator<QWRecentDApp> CREATOR = new Creator<QWRecentDApp>() {
        @Override
        public QWRecentDApp createFromParcel(Parcel source) {
            return new QWRecentDApp(source);
        }

        @Override
        public QWRecentDApp[] newArray(int size) {
            return new QWRecentDApp[size];
        }
    };
}
