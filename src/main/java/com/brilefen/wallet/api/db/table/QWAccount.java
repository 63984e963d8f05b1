/*
 * Maps one account row of a wallet and carries it between screens as a Parcelable. The integer
 * type selects the chain and is read through the isQKC to isBTCSegWit checks. Balances and
 * transactions are eager foreign collections that ORMLite fills from the rows pointing back to
 * this account. Parceling copies only the scalar fields, so an unparcelled account has no
 * collections.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chain account of a wallet; key is the wallet key. Type: 1 QKC, 2 ETH, 3 TRX, 4 BTC, 5 BTC
 * SegWit. Its balances and transactions are the rows whose account_id points here.
 */
@DatabaseTable(tableName = "qwAccount")
public class QWAccount implements Parcelable {
    /**
     * Column names shared with query code, so that where-clauses on key, address, type and the two
     * index columns match the table.
     */
    public static final String COLUMN_NAME_KEY = "key";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_PATH_ACCOUNT_INDEX = "pathAccountIndex";
    public static final String COLUMN_NAME_BITCOIN_INDEX = "bitCoinIndex";

    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = COLUMN_NAME_KEY)
    public String key;
    /**
     * Required: inserting an account without an address fails at the database.
     */
    @DatabaseField(columnName = COLUMN_NAME_ADDRESS, canBeNull = false)
    public String address;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "icon")
    public String icon;
    @DatabaseField(columnName = COLUMN_NAME_TYPE)
    public int type;
    @DatabaseField(columnName = COLUMN_NAME_PATH_ACCOUNT_INDEX)
    public int pathAccountIndex;
    @DatabaseField(columnName = COLUMN_NAME_BITCOIN_INDEX)
    public int bitCoinIndex;
    @DatabaseField(columnName = "bitCoinPubk")
    public String bitCoinPubk;
    /**
     * Eager, so both collections are loaded each time the account is read from the table, not on
     * first access.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<QWBalance> balances;
    @ForeignCollectionField(eager = true)
    public ForeignCollection<QWTransaction> transactions;

    /**
     * Value of the account in the user's currency, worked out for display; not stored.
     */
    public double totalPrice;

    public QWAccount() {
    }

    /**
     * Only the address is set; type stays 0, which matches none of the chain checks until setType
     * is called.
     */
    public QWAccount(String address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The address transactions and balances are looked up by: the full QuarkChain address (with
     * its shard key) for QKC, the plain address for the other chains.
     */
    public String getShardAddress() {
        // Returns the stored address unchanged; no shard key is added here.
        return address;
    }

    public String getName() {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPathAccountIndex() {
        return pathAccountIndex;
    }

    public void setPathAccountIndex(int pathAccountIndex) {
        this.pathAccountIndex = pathAccountIndex;
    }

    public int getBitCoinIndex() {
        return bitCoinIndex;
    }

    public void setBitCoinIndex(int bitCoinIndex) {
        this.bitCoinIndex = bitCoinIndex;
    }

    public String getBitCoinPubk() {
        return bitCoinPubk;
    }

    public void setBitCoinPubk(String bitCoinPubk) {
        this.bitCoinPubk = bitCoinPubk;
    }

    public ForeignCollection<QWBalance> getBalances() {
        return balances;
    }

    public ForeignCollection<QWTransaction> getTransactions() {
        return transactions;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isQKC() {
        return type == 1;
    }

    public boolean isEth() {
        return type == 2;
    }

    public boolean isTRX() {
        return type == 3;
    }

    /**
     * Legacy (non-SegWit) BTC account.
     */
    public boolean isBTC() {
        return type == 4;
    }

    public boolean isBTCSegWit() {
        return type == 5;
    }

    public boolean isAllBTC() {
        // True for type 4 or type 5, so legacy and SegWit accounts can be handled alike.
        return isBTC() || isBTCSegWit();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The balance and transaction collections are database-backed and are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; a new field has to be
        // written and read at the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.key);
        dest.writeString(this.address);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.type);
        dest.writeInt(this.pathAccountIndex);
        dest.writeInt(this.bitCoinIndex);
        dest.writeString(this.bitCoinPubk);
        dest.writeDouble(this.totalPrice);
    }

    /**
     * Reads the fields back in write order. balances and transactions stay null, so a caller that
     * needs them must load the account from the database again.
     */
    protected QWAccount(Parcel in) {
        this.id = in.readInt();
        this.key = in.readString();
        this.address = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.type = in.readInt();
        this.pathAccountIndex = in.readInt();
        this.bitCoinIndex = in.readInt();
        this.bitCoinPubk = in.readString();
        this.totalPrice = in.readDouble();
    }

    /**
     * Lets Android rebuild accounts from a Parcel through the protected constructor.
     */
    public static final Creator<QWAccount> CREATOR = new Creator<QWAccount>() {
        @Override
        public QWAccount createFromParcel(Parcel source) {
            return new QWAccount(source);
        }

        @Override
        public QWAccount[] newArray(int size) {
            return new QWAccount[size];
        }
    };
}
