/*
 * Stores one notification as a row of the qwNotify table through ORMLite annotations, and carries
 * the same data between Android components as a Parcelable. The persisted columns are id, key,
 * type, coinType, body, timestamp and readState. The attached transaction is only an in-memory
 * link: it is neither stored nor written to a parcel, so it is null after unparcelling.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.brilefen.wallet.api.db.notify.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilefen.wallet.api.db.table.QWTransaction;

@DatabaseTable(tableName = "qwNotify")
public class QWNotify implements Parcelable {
    /**
     * Assigned by the database when the row is created, so an object that has not been saved yet
     * holds 0.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * Required and unique across rows, so inserting a second notification with the same key fails
     * at the database.
     */
    @DatabaseField(columnName = "key", canBeNull = false, unique = true)
    public String key;
    @DatabaseField(columnName = "type")
    public String type;
    @DatabaseField(columnName = "coinType")
    public String coinType;
    @DatabaseField(columnName = "body")
    public String body;
    @DatabaseField(columnName = "timestamp")
    public String timestamp;
    /**
     * Has no DatabaseField annotation, so ORMLite ignores it; writeToParcel skips it as well.
     */
    public QWTransaction transaction;
    /**
     * The column is named readState, not isRead, so queries must use the column name.
     */
    @DatabaseField(columnName = "readState")
    public boolean isRead;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public QWNotify() {
    }

    public String getBody() {
        return body;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getKey() {
        return key;
    }

    public QWTransaction getTransaction() {
        return transaction;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTransaction(QWTransaction transaction) {
        this.transaction = transaction;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "QWNotify{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", coinType='" + coinType + '\'' +
                ", body='" + body + '\'' +
                ", isRead=" + isRead +
                ", mQWTransaction=" + transaction +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.key);
        dest.writeString(this.type);
        dest.writeString(this.coinType);
        dest.writeString(this.body);
        dest.writeString(this.timestamp);
        // Encoded as 1 for read and 0 for unread; the Parcel constructor maps only 1 back to true.
        dest.writeInt(this.isRead ? 1 : 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes: an int, five strings, then an int.
     * Reordering either side shifts every later field.
     */
    public QWNotify(Parcel in) {
        this.id = in.readInt();
        this.key = in.readString();
        this.type = in.readString();
        this.coinType = in.readString();
        this.body = in.readString();
        this.timestamp = in.readString();
        this.isRead = in.readInt() == 1;
    }

    /**
     * Android uses this to rebuild notifications from a Parcel and to allocate arrays of them.
     */
    public static final Creator<QWNotify> CREATOR = new Creator<QWNotify>() {
        @Override
        public QWNotify createFromParcel(Parcel source) {
            return new QWNotify(source);
        }

        @Override
        public QWNotify[] newArray(int size) {
            return new QWNotify[size];
        }
    };
}
