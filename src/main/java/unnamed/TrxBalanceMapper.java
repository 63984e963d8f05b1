package unnamed;

import io.reactivex.functions.Function;

/**
 * Puts the balance of a fetched TRON account on the address info as hex.
 */
public class TrxBalanceMapper implements Function<Telemetry, AddressInfo> {
    public final AddressInfo info;

    public TrxBalanceMapper(AddressInfo info) {
        this.info = info;
    }

    @Override
    public AddressInfo apply(Telemetry account) throws Exception {
        // Each fetched account is applied to the same AddressInfo held since construction.
        return WalletRepository.withTrxBalance(info, account);
    }
}
