/*
 * Pairs a coin with its price range and, after a reload, fills gaps in the new coin from the one
 * loaded before. mergeFrom changes coin and its Market in place and fills only fields that are
 * still null.
 */
package unnamed;

import com.brilefen.wallet.model.market.bean.Coin;
import com.brilefen.wallet.model.market.bean.Market;

/**
 * A coin's info together with its one-day price history, as loaded for the detail screen.
 */
public class CoinDetail {
    public Coin coin;
    public CoinRange coinRange;

    public CoinDetail() {
    }

    public Coin getCoin() {
        return coin;
    }

    public CoinRange getCoinRange() {
        return coinRange;
    }

    public void setCoin(Coin coin) {
        this.coin = coin;
    }

    public void setCoinRange(CoinRange coinRange) {
        this.coinRange = coinRange;
    }

    /**
     * Fills what the new load left empty from the coin loaded before, so a partial reply does
     * not blank values already shown.
     */
    public void mergeFrom(Coin old) {
        // Nothing is filled unless both the new coin and the old coin are present.
        if (old == null || coin == null) {
            return;
        }
        // Description and links are taken over only when the new coin has none.
        if (coin.getDescription() == null) {
            coin.setDescription(old.getDescription());
        }
        if (coin.getLinks() == null) {
            coin.setLinks(old.getLinks());
        }
        Market market = coin.getMarket();
        Market oldMarket = old.getMarket();
        // With no new market at all, the old Market object itself is assigned, so both coins then
        // refer to the same instance and no field-by-field copy is needed.
        if (market == null) {
            coin.setMarket(oldMarket);
            return;
        }
        // With a new market but no old one there is nothing to copy from.
        if (oldMarket == null) {
            return;
        }
        // Each field is copied only when the new one is null. Example: if the new market has a
        // price but no market cap, the price stays and the old market cap is copied in.
        if (market.getCurrentPrice() == null) market.setCurrentPrice(oldMarket.getCurrentPrice());
        if (market.getMarketCap() == null) market.setMarketCap(oldMarket.getMarketCap());
        if (market.getMarketCapRank() == null) market.setMarketCapRank(oldMarket.getMarketCapRank());
        if (market.getTotalVolume() == null) market.setTotalVolume(oldMarket.getTotalVolume());
        if (market.getHigh24h() == null) market.setHigh24h(oldMarket.getHigh24h());
        if (market.getLow24h() == null) market.setLow24h(oldMarket.getLow24h());
        if (market.getPriceChange24h() == null) market.setPriceChange24h(oldMarket.getPriceChange24h());
        if (market.getPriceChangePercentage24h() == null) market.setPriceChangePercentage24h(oldMarket.getPriceChangePercentage24h());
        if (market.getCirculatingSupply() == null) market.setCirculatingSupply(oldMarket.getCirculatingSupply());
        if (market.getTotalSupply() == null) market.setTotalSupply(oldMarket.getTotalSupply());
        if (market.getMaxSupply() == null) market.setMaxSupply(oldMarket.getMaxSupply());
    }
}
