/*
 * Records a Bitcoin receive address in the btcReceiveAddress table through ORMLite, and passes it
 * between Android components as a Parcelable. The public column-name constants are the same
 * strings the annotations use, so query code can name columns without repeating literals.
 * writeToParcel and the private Parcel constructor share one field order. CREATOR is the only
 * route from outside the class to that constructor.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "btcReceiveAddress")
public class QWBTCReceiveAddress implements Parcelable {
    /**
     * These values must stay identical to the columnName attributes below, because the annotations
     * reference them directly.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_KEY = "key";
    public static final String COLUMN_NAME_PATH = "path";
    public static final String COLUMN_NAME_PATH_INDEX = "index";
    public static final String COLUMN_NAME_USED = "used";
    /**
     * Generated by the database when the row is created.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    public int id;
    /**
     * Not null and unique, so each address can be stored only once; a duplicate insert fails.
     */
    @DatabaseField(columnName = COLUMN_NAME_ADDRESS, canBeNull = false, unique = true)
    public String address;
    @DatabaseField(columnName = COLUMN_NAME_KEY, canBeNull = false)
    public String key;
    @DatabaseField(columnName = COLUMN_NAME_PATH)
    public String path;
    /**
     * Stored in a column literally named index, which differs from the field name pathIndex.
     */
    @DatabaseField(columnName = COLUMN_NAME_PATH_INDEX)
    public int pathIndex;
    @DatabaseField(columnName = COLUMN_NAME_USED)
    public boolean used;


    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public int getPathIndex() {
        return pathIndex;
    }

    public boolean isUsed() {
        return used;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathIndex(int pathIndex) {
        this.pathIndex = pathIndex;
    }


    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * ORMLite uses this no-argument constructor to instantiate rows.
     */
    public QWBTCReceiveAddress() {

    }

    /**
     * Sets only the address and leaves key null. The not-null key column rejects the row unless
     * key is set before saving.
     */
    public QWBTCReceiveAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.address);
        dest.writeString(this.key);
        dest.writeString(this.path);
        dest.writeInt(this.pathIndex);
        // The used flag travels as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.used ? 1 : 0);
    }

    /**
     * Private, so outside code can rebuild instances from a Parcel only through CREATOR. The reads
     * mirror writeToParcel's order: an int, three strings, an int, an int.
     */
    private QWBTCReceiveAddress(Parcel in) {
        this.id = in.readInt();
        this.address = in.readString();
        this.key = in.readString();
        this.path = in.readString();
        this.pathIndex =in.readInt();
        this.used = in.readInt() == 1;
    }

    public static final Creator<QWBTCReceiveAddress> CREATOR = new Creator<QWBTCReceiveAddress>() {
        @Override
        public QWBTCReceiveAddress createFromParcel(Parcel source) {
            return new QWBTCReceiveAddress(source);
        }

        @Override
        public QWBTCReceiveAddress[] newArray(int size) {
            return new QWBTCReceiveAddress[size];
        }
    };
}
