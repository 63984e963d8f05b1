/*
 * Data holder for one coin with its description, links, price info and market snapshot, passed
 * around as a Parcelable or Serializable. Identity rests on the symbol alone. The parcel form
 * carries four strings and three nested Parcelables but not the price info.
 */
package com.brilefen.wallet.model.market.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import unnamed.PriceInfo;

public class Coin implements Parcelable, Serializable {
    public String id;

    public Links links;
    public PriceInfo price;
    public Description description;
    public String symbol;

    public String name;
    public String market_cap_rank;
    public Market market;

    public Coin() {
    }

    public Description getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public Links getLinks() {
        return links;
    }

    public Market getMarket() {
        return market;
    }

    public PriceInfo getPriceInfo() {
        return price;
    }

    /**
     * Two coins are equal when their symbols are equal, whatever their id, name or market, and two
     * null symbols are also equal. hashCode uses the same field, with null hashing to 0, so the
     * pair stays consistent in hash sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Coin)) return false;
        Coin coin = (Coin) obj;
        return getSymbol() != null ? getSymbol().equals(coin.getSymbol()) : coin.getSymbol() == null;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        int result = getSymbol() != null ? getSymbol().hashCode() : 0;
        return result;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setMarket(Market market) {
        this.market = market;
    }

    public void setMarketCapRank(String market_cap_rank) {
        this.market_cap_rank = market_cap_rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceInfo(PriceInfo price) {
        this.price = price;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public static final Creator<Coin> CREATOR = new Creator<Coin>() {
        @Override
        public Coin createFromParcel(Parcel in) {
            return new Coin(in);
        }

        @Override
        public Coin[] newArray(int size) {
            return new Coin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, then three nested Parcelables, and the Parcel constructor must read
     * them in exactly this order. The price field is not written, so a coin rebuilt from a Parcel
     * has null price info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(market_cap_rank);
        dest.writeParcelable(description, flags);
        dest.writeParcelable(links, flags);
        dest.writeParcelable(market, flags);
    }

    /**
     * Reads fields in the order writeToParcel wrote them, using each nested class's class loader
     * to resolve Description, Links and Market.
     */
    public Coin(Parcel in) {
        id = in.readString();
        symbol = in.readString();
        name = in.readString();
        market_cap_rank = in.readString();
        description = in.readParcelable(Description.class.getClassLoader());
        links = in.readParcelable(Links.class.getClassLoader());
        market = in.readParcelable(Market.class.getClassLoader());
    }
}
