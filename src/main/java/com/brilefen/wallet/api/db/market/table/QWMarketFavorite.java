/*
 * Stores one market favorite coin in the ORMLite table marketFavorite and makes it Parcelable. An
 * entry is either built from a Market object or rebuilt from a query or a parcel. Equality and
 * hashing rest on coinId alone, which the table also keeps unique.
 */
package com.brilefen.wallet.api.db.market.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilefen.wallet.model.market.bean.Market;

/**
 * Description:行情自选表
 */
@DatabaseTable(tableName = "marketFavorite")
public class QWMarketFavorite implements Parcelable {
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * Not null and unique, so a coin can have at most one favorite row; a second insert for the
     * same coinId is rejected by the database.
     */
    @DatabaseField(columnName = "coinId", canBeNull = false, unique = true)
    public String coinId;//币种ID

    @DatabaseField(columnName = "symbol")
    public String symbol;//币种缩写

    @DatabaseField(columnName = "name")
    public String name;//币种名

    @DatabaseField(columnName = "icon")
    public String icon;//币种头像

    @DatabaseField(columnName = "modifyTime")
    public long modifyTime;//修改（变更）时间


    public QWMarketFavorite() {
    }

    /**
     * Copies the market's id, symbol, name and image, the image going into icon, and stamps
     * modifyTime with the current time in milliseconds; id stays 0 until the row is inserted.
     */
    public QWMarketFavorite(Market market) {
        this.coinId = market.getId();
        this.symbol = market.getSymbol();
        this.name = market.getName();
        this.icon = market.getImage();
        this.modifyTime = System.currentTimeMillis();
    }

    public String getCoinId() {
        return coinId;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public static final Creator<QWMarketFavorite> CREATOR = new Creator<QWMarketFavorite>() {
        @Override
        public QWMarketFavorite createFromParcel(Parcel source) {
            return new QWMarketFavorite(source);
        }

        @Override
        public QWMarketFavorite[] newArray(int size) {
            return new QWMarketFavorite[size];
        }
    };

    /**
     * Only coinId is compared, so two entries for the same coin are equal even when their names or
     * modifyTime differ; two null coinIds also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QWMarketFavorite)) return false;

        QWMarketFavorite that = (QWMarketFavorite) o;

        return getCoinId() != null ? getCoinId().equals(that.getCoinId()) : that.getCoinId() == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null coinId hashes to 0.
        return getCoinId() != null ? getCoinId().hashCode() : 0;
    }

    @Override
    public String toString() {
        return "QWMarketFavorite{" +
                "id=" + id +
                ", coinId='" + coinId + '\'' +
                ", symbol='" + symbol + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", modifyTime=" + modifyTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six fields in the order the Parcel constructor reads them; changing one side alone
     * shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.coinId);
        dest.writeString(this.symbol);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeLong(this.modifyTime);
    }

    public QWMarketFavorite(Parcel in) {
        this.id = in.readInt();
        this.coinId = in.readString();
        this.symbol = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.modifyTime = in.readLong();
    }
}
