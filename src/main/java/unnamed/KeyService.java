package unnamed;

import com.brilefen.wallet.api.db.table.QWWallet;

import io.reactivex.Single;

/**
 * The secrets a wallet's accounts are derived from: its mnemonic (or the keystore holding it)
 * under getAddress and the password that opens it under getPublicKey.
 */
public interface KeyService {
    /**
     * LocalStorage's getAddress opens the stored keystore with the value getPublicKey gives.
     */
    Single<String> getAddress(QWWallet wallet);

    Single<String> getPublicKey(QWWallet wallet);
}
