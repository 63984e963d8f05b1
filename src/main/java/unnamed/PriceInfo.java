/*
 * Holds one price record as a coin id, a fiat currency code and a price, filled through setters
 * after the no-argument constructor. It is Serializable, so it can be written with Java
 * serialization.
 */
package unnamed;

import java.io.Serializable;

/**
 * One coin's price in one fiat currency.
 */
public class PriceInfo implements Serializable {
    public String id;
    public String currency;
    /**
     * A float keeps roughly seven significant digits.
     */
    public float price;

    public PriceInfo() {
    }

    public String getCurrency() {
        return currency;
    }

    public float getPrice() {
        return price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
