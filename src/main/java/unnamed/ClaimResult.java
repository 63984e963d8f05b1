package unnamed;

/**
 * The outcome of claiming points for the wallets' assets. code: 200 claimed, 20000 expired or
 * refused, -1 server error, -2 assets below the minimum (totalValue holds their formatted value),
 * -100 the request failed. redeemedAddresses lists addresses that had already claimed.
 */
public class ClaimResult {
    /**
     * Starts at -100, so a result never filled in reads as a failed request.
     */
    public int code = -100;
    public int earnedPoints;
    public String[] redeemedAddresses;
    public String totalValue;
}
