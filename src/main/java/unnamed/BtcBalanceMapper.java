package unnamed;

import java.math.BigInteger;

import io.reactivex.functions.Function;

/**
 * Puts a fetched Bitcoin balance (decimal satoshi text) on the address info as hex.
 */
public class BtcBalanceMapper implements Function<String, AddressInfo> {
    public final AddressInfo info;

    public BtcBalanceMapper(AddressInfo info) {
        this.info = info;
    }

    @Override
    public AddressInfo apply(String satoshi) throws Exception {
        // Blank or whitespace-only text counts as zero satoshi; other non-numeric text throws
        // NumberFormatException.
        return WalletRepository.setEncodedAmount(info, new BigInteger(satoshi.trim().isEmpty() ? "0" : satoshi.trim()));
    }
}
