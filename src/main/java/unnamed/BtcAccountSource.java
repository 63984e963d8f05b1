package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;

import java.io.File;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;

/**
 * Bitcoin accounts. From a mnemonic: the account key m/44'/0'/index' (legacy, type 4) or
 * m/49'/0'/index' (SegWit P2SH-P2WPKH, type 5); the account address is its first receive address
 * .../0/0, the extended public key goes to bitCoinPubk and the extended private key is stored
 * encrypted. Imported keys (WIF or hex) are stored as WIF. Key files are named by address.
 */
public class BtcAccountSource {
    public final KeystoreSource keys;

    public BtcAccountSource(Context context) {
        // Bitcoin keys go under keystore/btc in the app's private files directory.
        this(new KeystoreSource(new File(context.getFilesDir(), "keystore/btc")));
    }

    public BtcAccountSource(KeystoreSource keys) {
        this.keys = keys;
    }

    public static NetworkParameters params() {
        return SegWitAddressUtil.getNetworkParameters();
    }

    public static String addressOf(ECKey key, boolean segWit) {
        return segWit ? new SegwitAddressEncoder(params()).fromKey(key) : new LegacyAddressEncoder(params()).fromKey(key);
    }

    /** The key of the first receive address of an account key, or the key itself for WIF. */
    public static ECKey signingKey(String secret) {
        String text = secret.trim();
        // xprv is mainnet and tprv is testnet; the key derives non-hardened 0 and then 0, giving
        // the first receive address.
        if (text.startsWith("xprv") || text.startsWith("tprv")) {
            DeterministicKey account = DeterministicKey.deserializeB58(text, params());
            return HDKeyDerivation.deriveChildKey(HDKeyDerivation.deriveChildKey(account, ChildNumber.ZERO), ChildNumber.ZERO);
        }
        return LegacyAddressEncoder.keyFrom(params(), text);
    }

    public QWAccount saveAccount(String secret, boolean segWit, String password, String name) throws Exception {
        // The address comes from the key, and the secret is stored under it exactly as given: an
        // extended key or WIF.
        String address = addressOf(signingKey(secret), segWit);
        keys.store(address, secret.getBytes(StandardCharsets.UTF_8), password);
        QWAccount account = new QWAccount(address);
        // 5 marks SegWit and 4 legacy; every path in this class uses the same two numbers.
        account.setType(segWit ? 5 : 4);
        if (!TextUtils.isEmpty(name)) {
            account.setName(name);
        }
        return account;
    }

    public Single<QWAccount> loadAccount(boolean segWit, String mnemonic, String password) {
        return createAccountAtIndex(segWit, password, 0, mnemonic);
    }

    public Single<QWAccount> createAccountAtIndex(boolean segWit, String password, int pathIndex, String mnemonic) {
        return Single.fromCallable(() -> {
            // The stored mnemonic is opened with password, and the same password then protects the
            // new account key.
            String phrase = KeystoreSource.openMnemonic(mnemonic, password);
            // Purpose 49 for SegWit or 44 for legacy, coin 0, account pathIndex: e.g. 2 gives
            // m/49'/0'/2'.
            DeterministicKey accountKey = KeystoreSource.deriveAccount(phrase, segWit ? 49 : 44, 0, pathIndex);
            QWAccount account = saveAccount(accountKey.serializePrivB58(params()), segWit, password, "");
            account.setBitCoinPubk(accountKey.serializePubB58(params()));
            // The address index starts at 0, matching the .../0/0 address saved as the account
            // address.
            account.setBitCoinIndex(0);
            account.setPathAccountIndex(pathIndex);
            return account;
        });
    }

    /**
     * Imports a key: WIF or hex private key, or with watchOnly an extended public key (nothing is
     * stored then). An address that already has a key keeps it unless replace is set.
     */
    public Single<QWAccount> importAccount(String key, String name, String password, boolean segWit,
                                           boolean watchOnly, boolean replace) {
        return Single.fromCallable(() -> {
            if (watchOnly) {
                String xpub = key.trim();
                // Watch-only: the first address comes from the extended public key, and no secret
                // is stored.
                QWAccount account = new QWAccount(SegWitAddressUtil.deriveAddressFromXpub(xpub, 0, segWit));
                account.setType(segWit ? 5 : 4);
                account.setBitCoinPubk(xpub);
                if (!TextUtils.isEmpty(name)) {
                    account.setName(name);
                }
                return account;
            }
            ECKey ecKey = LegacyAddressEncoder.keyFrom(params(), key);
            String address = addressOf(ecKey, segWit);
            // An existing key is opened with password first; any error from that fails the import.
            if (!replace && keys.has(address)) {
                keys.open(address, password);
                QWAccount account = new QWAccount(address);
                account.setType(segWit ? 5 : 4);
                return account;
            }
            // Hex keys are saved as WIF, so the stored text is either an extended key or WIF.
            return saveAccount(ecKey.getPrivateKeyAsWiF(params()), segWit, password, name);
        });
    }

    /** Imports the key of a keystore opened with keystorePassword, stored under password. */
    public Single<QWAccount> createFromKeys(String keystoreJson, String name, String keystorePassword, String password,
                                            boolean segWit, boolean watchOnly, boolean replace) {
        // The keystore's own password opens it; the key is then stored under the new password.
        return Single.fromCallable(() -> SegWitAddressUtil.keyText(
                com.selmedex.qpocket.btc.crypto.Crypto.decryptPrivateKeyFromJson(keystoreJson, keystorePassword)))
                .flatMap(key -> importAccount(normalizeKey(key), name, password, segWit, watchOnly, replace));
    }

    /** The key text as WIF: WIF stays, 32 bytes of hex become a compressed-key WIF. */
    public static String normalizeKey(String key) {
        return LegacyAddressEncoder.keyFrom(params(), key).getPrivateKeyAsWiF(params());
    }

    /** Checks a private key and gives it as WIF. */
    public Single<String> deriveAddress(String privateKey, String password) {
        return Single.fromCallable(() -> normalizeKey(privateKey));
    }

    /** The address the stored key of address derives; "" when the password is wrong. */
    public Single<String> resolveAddress(String address, String password) {
        return Single.fromCallable(() -> {
            try {
                String secret = new String(keys.open(address, password), StandardCharsets.UTF_8);
                ECKey key = signingKey(secret);
                String legacy = addressOf(key, false);
                // The stored key gives both forms; when the address is not the legacy one, the
                // SegWit form is returned.
                return legacy.equals(address) ? legacy : addressOf(key, true);
            } catch (DecryptionException e) {
                // Only a wrong password maps to ""; other errors still fail the Single.
                return "";
            }
        });
    }

    /** The stored key text (extended private key or WIF); "" when the password is wrong. */
    public Single<String> decrypt(QWAccount account, String password, String newPassword) {
        return Single.fromCallable(() -> {
            try {
                return new String(keys.open(account.getAddress(), password), StandardCharsets.UTF_8);
            } catch (DecryptionException e) {
                return "";
            }
        });
    }

    /** DER signature (hex) of a 32-byte hash (hex) with the key of the account address. */
    public Single<String> signBtcTransaction(QWAccount account, String password, String hashHex) {
        // hashHex must decode to 32 bytes; the signature is DER-encoded and returned as hex.
        return decryptOrFail(account, password).map(secret ->
                HexUtils.bytesToHex(signingKey(secret).sign(Sha256Hash.wrap(HexUtils.hexToBytes(hashHex))).encodeToDER()));
    }

    /** Bitcoin signed-message signature (base64) of a text with the key of the account address. */
    public Single<String> signBtcRawTransaction(QWAccount account, String password, String message) {
        return decryptOrFail(account, password).map(secret -> signingKey(secret).signMessage(message));
    }

    public Single<String> decryptOrFail(QWAccount account, String password) {
        // Unlike decrypt, a wrong password fails the Single instead of giving "".
        return Single.fromCallable(() -> new String(keys.open(account.getAddress(), password), StandardCharsets.UTF_8));
    }
}
