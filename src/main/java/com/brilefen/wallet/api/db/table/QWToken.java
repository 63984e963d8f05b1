/*
 * Maps one token row of the qwToken table through ORMLite and carries it between Android
 * components as a Parcelable. The annotated fields are the stored columns, while the two
 * BigDecimal exchange values live only in memory and in parcels. getTokenUnit turns the decimals
 * string into a UnitConverter unit. writeToParcel and the Parcel constructor must keep the same
 * field order, or a token read back from a parcel will not match the one written.
 */
package com.brilefen.wallet.api.db.table;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

import unnamed.UnitConverter;

/**
 * One token the wallet knows. Type follows the account types: 1 QKC, 2 ETH, 3 TRX, 4 BTC.
 * Symbols are kept in lower case ("qkc", "eth", ...). The QKC native token id "0x8bb0" is its
 * address.
 */
@DatabaseTable(tableName = "qwToken")
public class QWToken implements Parcelable {
    /**
     * The annotations below use these constants, so changing one renames the stored column, and
     * any query built from the constant follows it.
     */
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_SYMBOL = "symbol";
    public static final String COLUMN_NAME_TYPE = "type";

    /**
     * The database assigns this when the row is first created; a token built in code holds 0 until
     * then.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * The column is created NOT NULL, so a token needs an address before it can be stored.
     */
    @DatabaseField(columnName = COLUMN_NAME_ADDRESS, canBeNull = false)
    public String address;
    @DatabaseField(columnName = COLUMN_NAME_SYMBOL)
    public String symbol;
    @DatabaseField(columnName = "name")
    public String name;
    /**
     * Kept as text, not as a number; getTokenUnit parses it on each call.
     */
    @DatabaseField(columnName = "decimals")
    public String decimals;
    @DatabaseField(columnName = COLUMN_NAME_TYPE)
    public int type;
    @DatabaseField(columnName = "chainId")
    public int chainId;
    /**
     * Stored as an int flag; isNative() counts only exactly 1 as native, so 2 or any other value
     * reads as false.
     */
    @DatabaseField(columnName = "isNative")
    public int isNative;
    @DatabaseField(columnName = "iconPath")
    public String iconPath;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "descriptionCn")
    public String descriptionCn;
    @DatabaseField(columnName = "descriptionEn")
    public String descriptionEn;

    /**
     * Exchange data of a QKC native token, loaded from the chain when needed; not stored.
     */
    public BigDecimal refundPercentage;
    /**
     * Like refundPercentage it has no column, so it is lost when the token is reloaded from the
     * database, but it survives a parcel.
     */
    public BigDecimal reserveTokenBalance;

    public QWToken() {
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDecimals() {
        return decimals;
    }

    public void setDecimals(String decimals) {
        this.decimals = decimals;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChainId() {
        return chainId;
    }

    public void setChainId(int chainId) {
        this.chainId = chainId;
    }

    public boolean isNative() {
        return isNative == 1;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescriptionCn() {
        return descriptionCn;
    }

    public void setDescriptionCn(String descriptionCn) {
        this.descriptionCn = descriptionCn;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public BigDecimal getRefundPercentage() {
        return refundPercentage;
    }

    public void setRefundPercentage(BigDecimal refundPercentage) {
        this.refundPercentage = refundPercentage;
    }

    public BigDecimal getReserveTokenBalance() {
        return reserveTokenBalance;
    }

    public void setReserveTokenBalance(BigDecimal reserveTokenBalance) {
        this.reserveTokenBalance = reserveTokenBalance;
    }

    /**
     * The unit whose number of decimals matches this token's; 18 when decimals is not set.
     */
    public UnitConverter.Unit getTokenUnit() {
        // An unparseable decimals string also keeps this default, so "abc" ends up as ETHER.
        int scale = 18;
        if (!TextUtils.isEmpty(decimals)) {
            try {
                // The value is trimmed first, so " 8 " parses as 8. A failure is only logged, and
                // scale stays 18.
                scale = Integer.parseInt(decimals.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Only 6, 8 and 9 have their own units. Every other scale, such as 18, 12 or 0, falls to
        // ETHER, so a 12-decimal token is handled as if it had 18.
        switch (scale) {
            case 6:
                return UnitConverter.Unit.SUN;
            case 8:
                return UnitConverter.Unit.CONG;
            case 9:
                return UnitConverter.Unit.GWEI;
            default:
                return UnitConverter.Unit.ETHER;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format, and the Parcel constructor reads in exactly this order.
        // A field that is added or moved must change in both places together.
        dest.writeInt(this.id);
        dest.writeString(this.address);
        dest.writeString(this.symbol);
        dest.writeString(this.name);
        dest.writeString(this.decimals);
        dest.writeInt(this.type);
        dest.writeInt(this.chainId);
        dest.writeInt(this.isNative);
        dest.writeString(this.iconPath);
        dest.writeString(this.url);
        dest.writeString(this.descriptionCn);
        dest.writeString(this.descriptionEn);
        // Parcel has no BigDecimal writer, so both exchange values go through Java serialization
        // and are cast back on read.
        dest.writeSerializable(this.refundPercentage);
        dest.writeSerializable(this.reserveTokenBalance);
    }

    protected QWToken(Parcel in) {
        this.id = in.readInt();
        this.address = in.readString();
        this.symbol = in.readString();
        this.name = in.readString();
        this.decimals = in.readString();
        this.type = in.readInt();
        this.chainId = in.readInt();
        this.isNative = in.readInt();
        this.iconPath = in.readString();
        this.url = in.readString();
        this.descriptionCn = in.readString();
        this.descriptionEn = in.readString();
        this.refundPercentage = (BigDecimal) in.readSerializable();
        this.reserveTokenBalance = (BigDecimal) in.readSerializable();
    }

    /**
     * Android looks up this field by its exact name to rebuild tokens and token arrays from a
     * parcel.
     */
    public static final Creator<QWToken> CREATOR = new Creator<QWToken>() {
        @Override
        public QWToken createFromParcel(Parcel source) {
            return new QWToken(source);
        }

        @Override
        public QWToken[] newArray(int size) {
            return new QWToken[size];
        }
    };
}
