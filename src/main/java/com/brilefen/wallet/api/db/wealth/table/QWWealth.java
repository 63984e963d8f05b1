/*
 * Maps one wealth product of the qwWealth table through ORMLite and passes it between components
 * as a Parcelable. Several getters are aliases over the same field: getId and getObjectId both
 * return objectId, getTitle returns name, and getChainType returns coinType. roa is read only
 * through getPeriod. writeToParcel and the Parcel constructor share one field order.
 */
package com.brilefen.wallet.api.db.wealth.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One wealth (earning) product of the wealth store. rate is a fraction (0.05 is 5%, negative for
 * an estimate); roa is the period the rate is given for ("Yearly"); coinType is the chain type of
 * wallet it needs; labels are comma-separated.
 */
@DatabaseTable(tableName = "qwWealth")
public class QWWealth implements Parcelable {
    /**
     * The local row id, filled in by the database. getId does not return it; it returns objectId.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * The column is unique, so a product can appear only once per server id, and a second insert
     * with the same objectId fails.
     */
    @DatabaseField(columnName = "objectId", unique = true)
    public String objectId;
    @DatabaseField(columnName = "category")
    public String category;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "icon")
    public String icon;
    @DatabaseField(columnName = "labels")
    public String labels;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "coinType")
    public int coinType;
    @DatabaseField(columnName = "order")
    public int order;
    @DatabaseField(columnName = "roa")
    public String roa;
    @DatabaseField(columnName = "description")
    public String description;
    /**
     * Stored and parcelled as a float, so a value such as 0.05 is held only approximately.
     */
    @DatabaseField(columnName = "rate")
    public float rate;

    public QWWealth() {
    }

    /**
     * The product's id on the server.
     */
    public String getId() {
        // Returns the server id, not the int row id, so code that needs the local id must read the
        // id field directly.
        return objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getName.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCoinType() {
        return coinType;
    }

    /**
     * The chain type of wallet the product needs.
     */
    public int getChainType() {
        // Returns the same value as getCoinType; both names read one field.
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

    public void setRoa(String roa) {
        this.roa = roa;
    }

    public String getPeriod() {
        // Never returns null: a missing roa becomes an empty string.
        return roa == null ? "" : roa;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format. The Parcel constructor reads the same twelve values in
        // the same order, so both must change together.
        dest.writeInt(this.id);
        dest.writeString(this.objectId);
        dest.writeString(this.category);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.labels);
        dest.writeString(this.url);
        dest.writeInt(this.coinType);
        dest.writeInt(this.order);
        dest.writeString(this.roa);
        dest.writeString(this.description);
        dest.writeFloat(this.rate);
    }

    protected QWWealth(Parcel in) {
        this.id = in.readInt();
        this.objectId = in.readString();
        this.category = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.labels = in.readString();
        this.url = in.readString();
        this.coinType = in.readInt();
        this.order = in.readInt();
        this.roa = in.readString();
        this.description = in.readString();
        this.rate = in.readFloat();
    }

    /**
     * Android looks up this field by name to rebuild products and product arrays from a parcel.
     */
    public static final Creator<QWWealth> CREATOR = new Creator<QWWealth>() {
        @Override
        public QWWealth createFromParcel(Parcel source) {
            return new QWWealth(source);
        }

        @Override
        public QWWealth[] newArray(int size) {
            return new QWWealth[size];
        }
    };
}
