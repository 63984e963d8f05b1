package unnamed;

import java.math.BigInteger;

import io.reactivex.functions.Function;

/**
 * Puts a fetched balance (wei, satoshi...) on the address info as hex.
 */
public class BalanceMapper implements Function<BigInteger, AddressInfo> {
    public final AddressInfo info;

    public BalanceMapper(AddressInfo info) {
        this.info = info;
    }

    @Override
    public AddressInfo apply(BigInteger balance) throws Exception {
        // Each call applies the balance to the same info given at construction.
        return WalletRepository.withEncodedBalance(info, balance);
    }
}
