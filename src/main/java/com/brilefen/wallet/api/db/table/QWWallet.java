/*
 * Maps one wallet row of the qwWallet table through ORMLite and passes it between components as a
 * Parcelable. The stored columns describe the wallet itself, while currentAccount and accountList
 * are filled in memory and travel only in parcels. To show an address, the code takes
 * currentAccount's shard address, or else the stored current address, and normalises it through
 * getCurrentShowAddress. The SegWit methods read and rewrite the comma-separated showBTCSegWit
 * string through one parse helper.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One wallet; its accounts share its key. Type 0 is the HD multi-chain wallet, 1 to 4 hold one
 * chain. isBackup and isWatch are 0 or 1. showBTCSegWit lists, comma-separated, the account path
 * indexes whose BTC account is shown in its SegWit form.
 */
@DatabaseTable(tableName = "qwWallet")
public class QWWallet implements Parcelable {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * The column is created NOT NULL and UNIQUE, so two wallets can never be stored with the same
     * key, and inserting a second one fails.
     */
    @DatabaseField(columnName = "key", canBeNull = false, unique = true)
    public String key;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "icon")
    public String icon;
    @DatabaseField(columnName = "type")
    public int type;
    /**
     * getCurrentShareAddress falls back to this only when no loaded account offers a shard
     * address.
     */
    @DatabaseField(columnName = "currentAddress")
    public String currentAddress;
    @DatabaseField(columnName = "isBackup")
    public int isBackup;
    /**
     * isWatch() counts any non-zero value as a watch wallet.
     */
    @DatabaseField(columnName = "isWatch")
    public int isWatch;
    @DatabaseField(columnName = "hint")
    public String hint;
    @DatabaseField(columnName = "ledgerDeviceId")
    public String ledgerDeviceId;
    @DatabaseField(columnName = "ledgerPath")
    public String ledgerPath;
    @DatabaseField(columnName = "showBTCSegWit")
    public String showBTCSegWit;
    /**
     * Stored as a boolean column, but written to a parcel as 1 or 0.
     */
    @DatabaseField(columnName = "supportSegWit")
    public boolean supportSegWit;

    /**
     * Filled by the loaders, not stored in this table.
     */
    public QWAccount currentAccount;
    public List<QWAccount> accountList;

    public QWWallet() {
    }

    /**
     * How an address is shown: hex addresses in lower case with their 0x prefix, others (BTC,
     * TRX) as they are.
     */
    public static String getCurrentShowAddress(String address) {
        // Null or empty input gives "". Whitespace-only input also ends up as "" after trimming
        // below.
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        String trimmed = address.trim();
        // Only a leading 0x or 0X marks a hex address: "0XAbC1" becomes "0xabc1". A BTC or TRX
        // address keeps its case and is only trimmed.
        if (trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
            return "0x" + trimmed.substring(2).toLowerCase();
        }
        return trimmed;
    }

    public String getCurrentShowAddress() {
        return getCurrentShowAddress(getCurrentShareAddress());
    }

    /**
     * The current account's shard address, or the stored current address when no account is
     * loaded.
     */
    public String getCurrentShareAddress() {
        // An account whose shard address is null or empty does not count, so the stored
        // currentAddress is used in that case too.
        if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getShardAddress())) {
            return currentAccount.getShardAddress();
        }
        return currentAddress;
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

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public int getIsBackup() {
        return isBackup;
    }

    public void setIsBackup(int isBackup) {
        this.isBackup = isBackup;
    }

    public int getIsWatch() {
        return isWatch;
    }

    public void setIsWatch(int isWatch) {
        this.isWatch = isWatch;
    }

    public boolean isWatch() {
        return isWatch != 0;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getLedgerDeviceId() {
        return ledgerDeviceId;
    }

    public void setLedgerDeviceId(String ledgerDeviceId) {
        this.ledgerDeviceId = ledgerDeviceId;
    }

    public String getLedgerPath() {
        return ledgerPath;
    }

    public void setLedgerPath(String ledgerPath) {
        this.ledgerPath = ledgerPath;
    }

    /**
     * A hardware (Ledger) wallet is one bound to a device.
     */
    public boolean isLedger() {
        // A null or empty device id means the wallet is not a Ledger wallet; ledgerPath plays no
        // part in the check.
        return !TextUtils.isEmpty(ledgerDeviceId);
    }

    public boolean isSupportSegWit() {
        return supportSegWit;
    }

    public void setSupportSegWit(boolean supportSegWit) {
        this.supportSegWit = supportSegWit;
    }

    public boolean isShowBTCSegWit(int pathIndex) {
        // The check compares text, so an entry must match String.valueOf exactly: a stored "01"
        // does not count for index 1.
        return segWitIndexes().contains(String.valueOf(pathIndex));
    }

    public void setShowBTCSegWit(int pathIndex, boolean show) {
        List<String> indexes = segWitIndexes();
        String index = String.valueOf(pathIndex);
        // An index that is already listed is not added again, so turning it on twice keeps a
        // single entry. Entries stay in the order they were first added.
        if (show && !indexes.contains(index)) {
            indexes.add(index);
        } else if (!show) {
            // Only the first matching entry is removed. When nothing is left, the field becomes an
            // empty string, not null.
            indexes.remove(index);
        }
        // The whole string is rebuilt after each change, which also drops blanks and spaces. From
        // "0,2", showing 3 gives "0,2,3", and then hiding 0 gives "2,3".
        showBTCSegWit = TextUtils.join(",", indexes);
    }

    private List<String> segWitIndexes() {
        List<String> indexes = new ArrayList<>();
        if (!TextUtils.isEmpty(showBTCSegWit)) {
            // Each piece is trimmed and empty pieces are skipped, so " 1, ,2" parses to 1 and 2.
            // The list is new on each call, so changing it alters nothing until it is joined back.
            for (String index : showBTCSegWit.split(",")) {
                if (!index.trim().isEmpty()) {
                    indexes.add(index.trim());
                }
            }
        }
        return indexes;
    }

    public QWAccount getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(QWAccount currentAccount) {
        this.currentAccount = currentAccount;
    }

    public List<QWAccount> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<QWAccount> accountList) {
        this.accountList = accountList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format, and the Parcel constructor must read the same fields in
        // the same order.
        dest.writeInt(this.id);
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.type);
        dest.writeString(this.currentAddress);
        dest.writeInt(this.isBackup);
        dest.writeInt(this.isWatch);
        dest.writeString(this.hint);
        dest.writeString(this.ledgerDeviceId);
        dest.writeString(this.ledgerPath);
        dest.writeString(this.showBTCSegWit);
        dest.writeInt(this.supportSegWit ? 1 : 0);
        // Writing the account and the list needs QWAccount to be Parcelable; the reader rebuilds
        // them with QWAccount's class loader and CREATOR.
        dest.writeParcelable(this.currentAccount, flags);
        dest.writeTypedList(this.accountList);
    }

    protected QWWallet(Parcel in) {
        this.id = in.readInt();
        this.key = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.type = in.readInt();
        this.currentAddress = in.readString();
        this.isBackup = in.readInt();
        this.isWatch = in.readInt();
        this.hint = in.readString();
        this.ledgerDeviceId = in.readString();
        this.ledgerPath = in.readString();
        this.showBTCSegWit = in.readString();
        this.supportSegWit = in.readInt() == 1;
        this.currentAccount = in.readParcelable(QWAccount.class.getClassLoader());
        this.accountList = in.createTypedArrayList(QWAccount.CREATOR);
    }

    public static final Creator<QWWallet> CREATOR = new Creator<QWWallet>() {
        @Override
        public QWWallet createFromParcel(Parcel source) {
            return new QWWallet(source);
        }

        @Override
        public QWWallet[] newArray(int size) {
            return new QWWallet[size];
        }
    };
}
