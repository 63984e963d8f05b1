package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;

import org.bitcoinj.core.Base58;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;

import java.io.File;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;

/**
 * TRON accounts (BIP44 coin type 195): the same keys and storage as QkcAccountSource, with TRON
 * addresses, Base58Check of 0x41 and the last 20 bytes of the keccak-256 of the public key.
 */
public class TrxAccountSource extends QkcAccountSource {
    public static final int COIN_TRX = 195;

    public TrxAccountSource(Context context) {
        // Keys live under keystore/trx in the app's files directory, apart from other chains'
        // keystores.
        super(new KeystoreSource(new File(context.getFilesDir(), "keystore/trx")));
    }

    public TrxAccountSource(KeystoreSource keys) {
        super(keys);
    }

    public static String trxAddress(ECKeyPair keyPair) {
        // Keys.getAddress gives the 20-byte keccak address as hex. encodeChecked prepends 0x41 and
        // appends a double-sha256 checksum, giving the base58 address that starts with T.
        return Base58.encodeChecked(0x41, HexUtils.hexToBytes(Keys.getAddress(keyPair)));
    }

    @Override
    public String addressOf(ECKeyPair keyPair, int coinType) {
        return trxAddress(keyPair);
    }

    @Override
    public String keyName(String address) {
        // The trimmed address names the key, case kept, since base58 is case-sensitive.
        return address.trim();
    }

    @Override
    public Single<String> resolveAddress(String address, String password) {
        return Single.fromCallable(() -> {
            try {
                return trxAddress(openKey(address, password));
            } catch (DecryptionException e) {
                return "";
            }
        });
    }

    /** Signs a 32-byte transaction id (hex): r, s and v (27/28), bare hex as TRON takes it. */
    @Override
    public Single<String> signTransaction(QWAccount account, String password, String hashHex) {
        // false: the 32-byte id is signed as given, without hashing again.
        return Single.fromCallable(() -> HexUtils.strip(toHex(
                Sign.signMessage(HexUtils.hexToBytes(hashHex), openKey(account.getAddress(), password), false))));
    }

    /** Signs a message with TRON's "\u0019TRON Signed Message:\n32" prefix over its keccak-256. */
    @Override
    public Single<String> signTransactionAsync(QWAccount account, String password, String message) {
        return Single.fromCallable(() -> {
            // Order matters. The message is first hashed with keccak-256, then the prefix (which
            // declares 32 bytes) is put before that hash, and signMessage with true hashes the
            // whole again.
            byte[] hash = Hash.sha3(messageBytes(message));
            byte[] prefix = "\u0019TRON Signed Message:\n32".getBytes(StandardCharsets.UTF_8);
            byte[] all = new byte[prefix.length + hash.length];
            System.arraycopy(prefix, 0, all, 0, prefix.length);
            System.arraycopy(hash, 0, all, prefix.length, hash.length);
            return toHex(Sign.signMessage(all, openKey(account.getAddress(), password), true));
        });
    }
}
