/*
 * Maps one address book entry to the ORMLite table qwAddressBook and lets it move between Android
 * components as a Parcelable. Equality and hashing use the entry's content, not its database key.
 * The parcel methods write and read the same five fields in one fixed order.
 */
package com.brilefen.wallet.api.db.address.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description:地址簿地址表
 */
@DatabaseTable(tableName = "qwAddressBook")
public class QWAddressBook implements Parcelable {
    /**
     * Filled in by the database on insert; an entry built in code holds 0 here until it is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "address")
    public String address;//地址

    @DatabaseField(columnName = "name")
    public String name;//地址名

    @DatabaseField(columnName = "icon")
    public String icon;//头像

    @DatabaseField(columnName = "coinType")
    public int coinType;//币种类型


    /**
     * ORMLite builds rows from query results through this no-argument constructor.
     */
    public QWAddressBook() {
    }

    public String getAddress() {
        return address;
    }

    public int getCoinType() {
        return coinType;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Two entries are equal when coin type, address, name and icon all match, with two nulls
     * counting as a match; id is left out, so an unsaved copy equals the stored row with the same
     * content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QWAddressBook)) return false;

        QWAddressBook addressBook = (QWAddressBook) o;

        if (getCoinType() != addressBook.getCoinType())
            return false;
        if (address != null ? !address.equals(addressBook.address)
                : addressBook.address != null)
            return false;
        if (getName() != null ? !getName().equals(addressBook.getName())
                : addressBook.getName() != null)
            return false;
        return getIcon() != null ? getIcon().equals(addressBook.getIcon())
                : addressBook.getIcon() == null;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals so equal entries hash alike; for example with
        // all three strings null and coinType 2 the steps give 0, 0, 0 and then 31 * 0 + 2 = 2.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getIcon() != null ? getIcon().hashCode() : 0);
        result = 31 * result + getCoinType();
        return result;
    }

    public static final Creator<QWAddressBook> CREATOR = new Creator<QWAddressBook>() {
        @Override
        public QWAddressBook createFromParcel(Parcel source) {
            return new QWAddressBook(source);
        }

        @Override
        public QWAddressBook[] newArray(int size) {
            return new QWAddressBook[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor below, since a Parcel is read back by
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.address);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.coinType);
    }

    public QWAddressBook(Parcel in) {
        this.id = in.readInt();
        this.address = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.coinType = in.readInt();
    }
}
