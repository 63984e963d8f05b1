/*
 * Holds one DApp entry with ORMLite columns but no table of its own. Subclasses add
 * @DatabaseTable, so each category is cached in a table of its own with these same columns. An
 * entry can travel as a Parcelable or through Java serialization. The Parcel layout is the field
 * order that writeToParcel writes and the Parcel constructor reads.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A DApp of the store as the server lists it. Each category keeps its cached rows in a table of
 * its own (the subclasses); search results and typed URLs use the same fields.
 */
public class QWDApp implements Parcelable, Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "objectId")
    public String objectId;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "iconUrl")
    public String iconUrl;
    @DatabaseField(columnName = "description")
    public String description;
    /**
     * Stored as a single string; this class does not parse it.
     */
    @DatabaseField(columnName = "localization")
    public String localization;
    @DatabaseField(columnName = "coinType")
    public int coinType;
    /**
     * The field is called order but the column is sortOrder, so raw queries and orderBy calls must
     * use the column name.
     */
    @DatabaseField(columnName = "sortOrder")
    public int order;
    @DatabaseField(columnName = "region")
    public String region;

    public QWDApp() {
    }

    /**
     * Public, so that the Creator can build an entry from a Parcel; it reads the fields in exactly
     * the order writeToParcel writes them.
     */
    public QWDApp(Parcel in) {
        id = in.readInt();
        objectId = in.readString();
        url = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        description = in.readString();
        localization = in.readString();
        coinType = in.readInt();
        order = in.readInt();
        region = in.readString();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public String getLocalization() {
        return localization;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }

    public int getCoinType() {
        return coinType;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(objectId);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(description);
        dest.writeString(localization);
        dest.writeInt(coinType);
        dest.writeInt(order);
        dest.writeString(region);
    }

    /**
     * Always builds a base QWDApp, so a parcelled subclass instance, such as a category row, comes
     * back as a plain QWDApp.
     */
    public static final Creator<QWDApp> CREATOR = new Creator<QWDApp>() {
        @Override
        public QWDApp createFromParcel(Parcel source) {
            return new QWDApp(source);
        }

        @Override
        public QWDApp[] newArray(int size) {
            return new QWDApp[size];
        }
    };
}
