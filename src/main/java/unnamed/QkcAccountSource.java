package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.dapp.wallet.TypedData;

import org.bitcoinj.crypto.DeterministicKey;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.Sign;
import org.web3j.crypto.TransactionEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;

/**
 * QuarkChain and Ethereum accounts: keys from a BIP39 mnemonic at m/44'/coinType'/index'/0/0
 * (99999999 for QKC, 60 for ETH), from a private key or from a V3 keystore, kept encrypted with
 * the wallet password in KeystoreSource files named by the 20-byte address; and signing with
 * them. Addresses are "0x" plus lower-case hex; a QuarkChain address adds its full shard key.
 */
public class QkcAccountSource {
    public static final int COIN_QKC = 99999999;
    public static final int COIN_ETH = 60;

    public final KeystoreSource keys;

    public QkcAccountSource(Context context) {
        // Keys live under the app's files directory in keystore/keystore.
        this(new KeystoreSource(new File(context.getFilesDir(), "keystore/keystore")));
    }

    public QkcAccountSource(KeystoreSource keys) {
        this.keys = keys;
    }

    /** The address of a key pair as this source stores and shows it. */
    public String addressOf(ECKeyPair keyPair, int coinType) {
        // Keys.getAddress gives 40 hex digits without prefix. QKC addresses then go through
        // HexUtils.normalizeAddress; Ethereum ones stay as built here.
        String address = "0x" + Keys.getAddress(keyPair).toLowerCase();
        return coinType == COIN_QKC ? HexUtils.normalizeAddress(address) : address;
    }

    /** The name the key of an address is stored under: its 20-byte recipient. */
    public String keyName(String address) {
        String hex = HexUtils.strip(address).toLowerCase();
        // Digits past the first 40 (a QuarkChain full shard key) are cut. The QKC and ETH forms of
        // one key therefore share a file. Example: "0x" plus 48 digits gives the first 40,
        // lower-cased.
        return hex.length() > 40 ? hex.substring(0, 40) : hex;
    }

    public QWAccount saveKey(ECKeyPair keyPair, int coinType, String password) throws Exception {
        String address = addressOf(keyPair, coinType);
        // The private key is stored as exactly 32 bytes, left-padded with zeros when shorter.
        keys.store(keyName(address), Numeric32.bytes(keyPair.getPrivateKey()), password);
        // The account carries only the address; callers set anything else, such as the path index.
        return new QWAccount(address);
    }

    public ECKeyPair openKey(String address, String password) throws DecryptionException {
        return ECKeyPair.create(keys.open(keyName(address), password));
    }

    /** Derives, stores and returns the account at pathIndex of the mnemonic (or mnemonic keystore). */
    public Single<QWAccount> loadAccount(int coinType, int pathIndex, String mnemonic, String password) {
        return Single.fromCallable(() -> {
            String phrase = KeystoreSource.openMnemonic(mnemonic, password);
            // The same mnemonic, coinType and pathIndex always give the same key and address.
            DeterministicKey key = KeystoreSource.derive(phrase, 44, coinType, pathIndex, 0, 0);
            QWAccount account = saveKey(ECKeyPair.create(key.getPrivKey()), coinType, password);
            account.setPathAccountIndex(pathIndex);
            return account;
        });
    }

    /** Imports the key of a V3 keystore opened with keystorePassword, stored under password. */
    public Single<QWAccount> createFromKeys(String keystoreJson, String keystorePassword, String password) {
        return Single.fromCallable(() -> {
            byte[] secret = com.selmedex.qpocket.btc.crypto.Crypto.decryptPrivateKeyFromJson(keystoreJson, keystorePassword);
            // A keystore import is always stored as an Ethereum account, so its address has no
            // shard key.
            return saveKey(ECKeyPair.create(secret), COIN_ETH, password);
        });
    }

    /** Imports a hex private key. */
    public Single<QWAccount> loadAccountByKey(String privateKey, String password) {
        return Single.fromCallable(() -> saveKey(keyPairOf(privateKey), COIN_ETH, password));
    }

    public static ECKeyPair keyPairOf(String privateKey) {
        String hex = HexUtils.strip(privateKey);
        // Exactly 64 hex digits are required after any prefix; shorter keys are rejected, not
        // padded. Example: "0x" plus 64 digits passes.
        if (hex.length() != 64 || !hex.matches("[0-9a-fA-F]+")) {
            throw new IllegalArgumentException("private key must be 32 bytes of hex");
        }
        return ECKeyPair.create(HexUtils.hexToBytes(hex));
    }

    /**
     * Opens the key stored for address and gives the address it derives, in the same form (a
     * QuarkChain address keeps its full shard key); "" when the password is wrong.
     */
    public Single<String> resolveAddress(String address, String password) {
        return Single.fromCallable(() -> {
            try {
                String derived = "0x" + Keys.getAddress(openKey(address, password)).toLowerCase();
                String hex = HexUtils.strip(address).toLowerCase();
                // The derived address has no shard key, so the stored address's digits past 40 are
                // appended back.
                return hex.length() > 40 ? derived + hex.substring(40) : derived;
            } catch (DecryptionException e) {
                // A wrong password gives "" instead of an error. Other failures still reach the
                // Single as errors.
                return "";
            }
        });
    }

    /** The account's private key as hex without prefix; "" when the password is wrong. */
    public Single<String> decrypt(QWAccount account, String password, String newPassword) {
        return Single.fromCallable(() -> {
            try {
                return HexUtils.bytesToHex(Numeric32.bytes(openKey(account.getAddress(), password).getPrivateKey()));
            } catch (DecryptionException e) {
                return "";
            }
        });
    }

    /** Signs a 32-byte hash (hex) with the account's key: r, s, v (27/28) as "0x" hex. */
    public Single<String> signTransaction(QWAccount account, String password, String hashHex) {
        // false: hashHex is signed as is, not hashed again.
        return Single.fromCallable(() -> toHex(Sign.signMessage(HexUtils.hexToBytes(hashHex), openKey(account.getAddress(), password), false)));
    }

    /** Signs a message (hex, or text when not hex) with the Ethereum signed-message prefix. */
    public Single<String> signTransactionAsync(QWAccount account, String password, String message) {
        return Single.fromCallable(() -> toHex(Sign.signPrefixedMessage(messageBytes(message), openKey(account.getAddress(), password))));
    }

    public static byte[] messageBytes(String message) {
        try {
            // Any string parseHexBytes accepts is signed as those bytes, so text that happens to
            // be valid hex is not signed as text.
            return HexUtils.parseHexBytes(message);
        } catch (NumberFormatException e) {
            return message.getBytes(StandardCharsets.UTF_8);
        }
    }

    public static String toHex(Sign.SignatureData sig) {
        // 65 bytes: r at 0 to 31, s at 32 to 63, v at 64, giving 130 hex digits.
        byte[] out = new byte[65];
        System.arraycopy(sig.getR(), 0, out, 0, 32);
        System.arraycopy(sig.getS(), 0, out, 32, 32);
        out[64] = sig.getV()[0];
        return HexUtils.toHexString(out);
    }

    public static ECKeyPair pair(String privateKey) {
        return Credentials.create(HexUtils.strip(privateKey)).getEcKeyPair();
    }

    /** Personal-message signature of message (hex or text) with the given private key. */
    public Single<String> signMessage(String privateKey, String message, String from) {
        return Single.fromCallable(() -> toHex(Sign.signPrefixedMessage(messageBytes(message), pair(privateKey))));
    }

    /** Signature of a 32-byte hash (hex) with the given private key. */
    public Single<String> signTransaction(String privateKey, String hashHex, String from) {
        return Single.fromCallable(() -> toHex(Sign.signMessage(HexUtils.hexToBytes(hashHex), pair(privateKey), false)));
    }

    /**
     * Legacy eth_signTypedData (an array of type, name, value): keccak of the keccak of the
     * "type name" schema and the keccak of the tightly packed values.
     */
    public static byte[] typedDataHash(TypedData[] data) {
        ByteArrayOutputStream schema = new ByteArrayOutputStream();
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        // Entries are joined with no separator. Example: (string message), (uint32 value) gives
        // the schema text "string messageuint32 value".
        for (TypedData item : data) {
            byte[] s = (item.type + " " + item.name).getBytes(StandardCharsets.UTF_8);
            schema.write(s, 0, s.length);
            byte[] v = TypedData.packed(item.type, item.value);
            values.write(v, 0, v.length);
        }
        // The schema hash comes first and the values hash second; swapping them changes the final
        // hash.
        byte[] both = new byte[64];
        System.arraycopy(Hash.sha3(schema.toByteArray()), 0, both, 0, 32);
        System.arraycopy(Hash.sha3(values.toByteArray()), 0, both, 32, 32);
        return Hash.sha3(both);
    }

    public Single<String> signTypedData(String privateKey, TypedData[] data) {
        // false: typedDataHash is already keccak-256, so it is not hashed again.
        return Single.fromCallable(() -> toHex(Sign.signMessage(typedDataHash(data), pair(privateKey), false)));
    }

    public Single<String> signTypedDataWithSender(String privateKey, String from, TypedData[] data) {
        return signTypedData(privateKey, data);
    }

    /** Signs keccak-256 of the data (hex or text); token is the 20-byte contract it is meant for. */
    public Single<String> signTransactionData(String privateKey, String message, String token) {
        // true: the data is hashed with keccak-256 before signing, with no signed-message prefix,
        // unlike signMessage.
        return Single.fromCallable(() -> toHex(Sign.signMessage(messageBytes(message), pair(privateKey), true)));
    }

    /** Signature over keccak-256 of the recipient address followed by the 32-byte index. */
    public Single<String> signTypedDataCall(String index, String privateKey, String to) {
        return Single.fromCallable(() -> {
            // Only the first 20 bytes of to are used, so a shard key suffix is dropped. to needs
            // at least 40 hex digits after its prefix.
            byte[] address = HexUtils.hexToBytes(HexUtils.strip(to).substring(0, 40));
            // 52 bytes: 20 of address and 32 of index, big-endian and left-padded. Example: index
            // 1 gives 31 zero bytes then 0x01.
            byte[] payload = new byte[52];
            System.arraycopy(address, 0, payload, 0, 20);
            System.arraycopy(Numeric32.bytes(HexUtils.parseBigInteger(index)), 0, payload, 20, 32);
            // The prefixed signature covers the 32-byte hash, not the 52 raw bytes.
            return toHex(Sign.signPrefixedMessage(Hash.sha3(payload), pair(privateKey)));
        });
    }

    /** A signed Ethereum (EIP-155) transaction, raw bytes. */
    public Single<byte[]> buildContractCall(String privateKey, String to, String from, BigInteger gasPrice, BigInteger gasLimit,
                                            BigInteger value, long nonce, byte[] data, long chainId) {
        return Single.fromCallable(() -> {
            // A null data becomes an empty data field.
            RawTransaction tx = RawTransaction.createTransaction(BigInteger.valueOf(nonce), gasPrice, gasLimit, to, value,
                    data == null ? "" : HexUtils.toHexString(data));
            // The chainId is signed in (EIP-155), so the signature only fits that chain.
            return TransactionEncoder.signMessage(tx, chainId, Credentials.create(HexUtils.strip(privateKey)));
        });
    }

    /** A signed Ethereum transaction as "0x" hex. */
    public Single<String> sendTokenTransaction(String privateKey, String to, BigInteger gasPrice, BigInteger gasLimit,
                                               BigInteger value, BigInteger nonce, byte[] data, long chainId) {
        // A nonce above Long.MAX_VALUE keeps only its low 64 bits. from is passed as "".
        return buildContractCall(privateKey, to, "", gasPrice, gasLimit, value, nonce.longValue(), data, chainId)
                .map(HexUtils::toHexString);
    }

    /**
     * A signed QuarkChain transaction from the key's own address (full shard key fromKey) calling
     * coinbase (a QuarkChain address, whose full shard key is the destination) with data; raw hex.
     */
    public Single<String> sendContractCall(String privateKey, BigInteger transferTokenId, BigInteger networkId, BigInteger fromKey,
                                           String coinbase, BigInteger gasPrice, String data, BigInteger nonce, BigInteger gasLimit,
                                           BigInteger gasTokenId) {
        // value is zero and empty data becomes no bytes. The destination shard key comes from
        // coinbase, and [1] takes the raw transaction from the signer's pair.
        return Single.fromCallable(() -> QkcTransactionSigner.sign(privateKey, QkcTransactionSigner.unsignedFields(
                nonce, gasPrice, gasLimit, coinbase, BigInteger.ZERO,
                TextUtils.isEmpty(data) ? new byte[0] : HexUtils.hexToBytes(data), networkId,
                fromKey, QkcTransactionSigner.fullShardKey(coinbase), gasTokenId, transferTokenId))[1]);
    }

    /**
     * Signs a QuarkChain transfer of value to toAddress between the shards with full shard keys
     * fromKey and toKey; gives { transaction hash, raw transaction }.
     */
    public Single<String[]> buildSignedTransaction(String privateKey, String toAddress, BigInteger gasLimit, BigInteger value,
                                                   BigInteger gasPrice, String gasTokenId, BigInteger nonce, String transferTokenId,
                                                   BigInteger networkId, BigInteger fromKey, BigInteger toKey) {
        // Both token ids arrive as hex strings and are converted here; value travels with an empty
        // data field.
        return Single.fromCallable(() -> QkcTransactionSigner.sign(privateKey, QkcTransactionSigner.unsignedFields(
                nonce, gasPrice, gasLimit, toAddress, value, new byte[0], networkId, fromKey, toKey,
                HexUtils.toBigInteger(gasTokenId), HexUtils.toBigInteger(transferTokenId))));
    }

    /** 32-byte big-endian form of a private key. */
    public static final class Numeric32 {
        public static byte[] bytes(BigInteger value) {
            // A value needing more than 32 bytes makes toBytesPadded throw instead of being cut.
            return org.web3j.utils.Numeric.toBytesPadded(value, 32);
        }
    }
}
