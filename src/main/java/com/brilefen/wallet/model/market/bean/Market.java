/*
 * Market snapshot for one coin, with every value, numeric ones included, kept as a String.
 * Consumers parse the numbers themselves. For example, the sort in MarketCoinFragment parses
 * current_price and price_change_percentage_24h as doubles and market_cap_rank as an int, treating
 * empty strings as missing. Instances move between components as Parcelable or Serializable, and
 * the Parcel constructor mirrors writeToParcel field for field.
 */
package com.brilefen.wallet.model.market.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Market implements Parcelable, Serializable {
    public String id;
    public String symbol;
    public String name;
    public String image;

    /**
     * Parsed with Double.parseDouble when sorting by price, so it must be a plain decimal number
     * or empty; a null or empty value sorts first.
     */
    public String current_price;

    public String market_cap;

    /**
     * Parsed with Integer.parseInt for the fallback sort. An empty value is ranked as
     * Integer.MAX_VALUE, so it sorts last.
     */
    public String market_cap_rank;

    public String total_volume;

    public String high_24h;
    public String low_24h;
    public String price_change_24h;
    /**
     * The value used for the 24h change sort option, parsed as a double the same way as
     * current_price.
     */
    public String price_change_percentage_24h;
    public String circulating_supply;
    public String total_supply;
    public String max_supply;

    /**
     * Leaves every field null until the setters fill it.
     */
    public Market() {
    }

    public String getCirculatingSupply() {
        return circulating_supply;
    }

    public String getCurrentPrice() {
        return current_price;
    }

    public String getHigh24h() {
        return high_24h;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLow24h() {
        return low_24h;
    }

    public String getMarketCap() {
        return market_cap;
    }

    public String getName() {
        return name;
    }

    public String getMarketCapRank() {
        return market_cap_rank;
    }

    public String getPriceChange24h() {
        return price_change_24h;
    }

    public String getPriceChangePercentage24h() {
        return price_change_percentage_24h;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTotalSupply() {
        return total_supply;
    }

    public String getMaxSupply() {
        return max_supply;
    }

    public void setMaxSupply(String max_supply) {
        this.max_supply = max_supply;
    }

    public String getTotalVolume() {
        return total_volume;
    }

    public void setCirculatingSupply(String circulating_supply) {
        this.circulating_supply = circulating_supply;
    }

    public void setCurrentPrice(String current_price) {
        this.current_price = current_price;
    }

    public void setHigh24h(String high_24h) {
        this.high_24h = high_24h;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLow24h(String low_24h) {
        this.low_24h = low_24h;
    }

    public void setMarketCap(String market_cap) {
        this.market_cap = market_cap;
    }

    public void setMarketCapRank(String market_cap_rank) {
        this.market_cap_rank = market_cap_rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceChange24h(String price_change_24h) {
        this.price_change_24h = price_change_24h;
    }

    public void setPriceChangePercentage24h(String price_change_percentage_24h) {
        this.price_change_percentage_24h = price_change_percentage_24h;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTotalSupply(String total_supply) {
        this.total_supply = total_supply;
    }

    public void setTotalVolume(String total_volume) {
        this.total_volume = total_volume;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray supplies typed arrays for
     * Parcel's array reads.
     */
    public static final Creator<Market> CREATOR = new Creator<Market>() {
        @Override
        public Market createFromParcel(Parcel in) {
            return new Market(in);
        }

        @Override
        public Market[] newArray(int size) {
            return new Market[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All fifteen fields are written as strings in declaration order; the Parcel constructor must
     * read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(current_price);
        dest.writeString(market_cap);
        dest.writeString(market_cap_rank);
        dest.writeString(total_volume);
        dest.writeString(high_24h);
        dest.writeString(low_24h);
        dest.writeString(price_change_24h);
        dest.writeString(price_change_percentage_24h);
        dest.writeString(circulating_supply);
        dest.writeString(total_supply);
        dest.writeString(max_supply);
    }

    /**
     * Reads the strings in the order writeToParcel writes them. A new field must be added at the
     * same position in both methods, or every following field is read into the wrong slot.
     */
    public Market(Parcel in) {
        id = in.readString();
        symbol = in.readString();
        name = in.readString();
        image = in.readString();
        current_price = in.readString();
        market_cap = in.readString();
        market_cap_rank = in.readString();
        total_volume = in.readString();
        high_24h = in.readString();
        low_24h = in.readString();
        price_change_24h = in.readString();
        price_change_percentage_24h = in.readString();
        circulating_supply = in.readString();
        total_supply = in.readString();
        max_supply = in.readString();
    }
}
