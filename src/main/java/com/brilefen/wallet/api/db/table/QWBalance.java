/*
 * Maps a balance row that points to its account, token, chain and shard, and passes it between
 * screens as a Parcelable. Each foreign field is auto-refreshed, so reading a balance also loads
 * the referenced rows. Parceling writes these references as nested Parcelables after the id and
 * the balance string.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Balance of one token in one account (hex string), per chain and shard for QuarkChain tokens.
 * The foreign columns are account_id, token_id, chain_id and shard_id.
 */
@DatabaseTable(tableName = "qwBalance")
public class QWBalance implements Parcelable {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "balance")
    public String balance;
    /**
     * foreignAutoRefresh makes ORMLite fetch the full account row when the balance is read, not
     * only its id.
     */
    @DatabaseField(columnName = "account_id", foreign = true, foreignAutoRefresh = true)
    public QWAccount account;
    @DatabaseField(columnName = "token_id", foreign = true, foreignAutoRefresh = true)
    public QWToken token;
    @DatabaseField(columnName = "chain_id", foreign = true, foreignAutoRefresh = true)
    public QWChain chain;
    /**
     * A foreign reference like chain; canBeNull defaults to true, so a balance may have no shard.
     */
    @DatabaseField(columnName = "shard_id", foreign = true, foreignAutoRefresh = true)
    public QWShard shard;

    public QWBalance() {
    }

    public int getId() {
        return id;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public QWAccount getAccount() {
        return account;
    }

    public void setAccount(QWAccount account) {
        this.account = account;
    }

    public QWToken getQWToken() {
        return token;
    }

    public void setQWToken(QWToken token) {
        this.token = token;
    }

    public QWChain getChain() {
        return chain;
    }

    public void setChain(QWChain chain) {
        this.chain = chain;
    }

    public QWShard getQWShard() {
        return shard;
    }

    public void setQWShard(QWShard shard) {
        this.shard = shard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.balance);
        // The nested account is written without its balances, so the round trip does not recurse
        // back into this balance.
        dest.writeParcelable(this.account, flags);
        dest.writeParcelable(this.token, flags);
        dest.writeParcelable(this.chain, flags);
        dest.writeParcelable(this.shard, flags);
    }

    /**
     * Reads in write order; each nested object is given its own class loader so that
     * readParcelable can find the type.
     */
    protected QWBalance(Parcel in) {
        this.id = in.readInt();
        this.balance = in.readString();
        this.account = in.readParcelable(QWAccount.class.getClassLoader());
        this.token = in.readParcelable(QWToken.class.getClassLoader());
        this.chain = in.readParcelable(QWChain.class.getClassLoader());
        this.shard = in.readParcelable(QWShard.class.getClassLoader());
    }

    public static final Creator<QWBalance> CREATOR = new Creator<QWBalance>() {
        @Override
        public QWBalance createFromParcel(Parcel source) {
            return new QWBalance(source);
        }

        @Override
        public QWBalance[] newArray(int size) {
            return new QWBalance[size];
        }
    };
}
