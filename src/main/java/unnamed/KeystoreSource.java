package unnamed;

import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.btc.crypto.Crypto;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;
import org.json.JSONException;
import org.json.JSONObject;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.utils.Numeric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import io.reactivex.Single;

/**
 * Encrypted key files, one V3 keystore per account address in one folder. Also opens BIP39
 * mnemonics (plain or kept in such a keystore) and derives BIP32/BIP44 keys from them.
 */
public class KeystoreSource {
    public final File dir;

    public KeystoreSource(File dir) {
        this.dir = dir;
    }

    /**
     * Hex addresses by their lower-case 20-byte recipient (a QuarkChain address shares the key of
     * its recipient on every shard); other addresses (Base58) as they are.
     */
    public static String fileName(String address) {
        // After HexUtils.strip, an all-hex address is cut and lower-cased; anything else keeps its
        // case.
        String s = HexUtils.strip(address.trim());
        if (!s.matches("[0-9a-fA-F]+")) {
            return s;
        }
        // A 48-digit QuarkChain address keeps its first 40 digits, so "0xAB…" on any shard and
        // "0xab…" name the same file.
        return (s.length() > 40 ? s.substring(0, 40) : s).toLowerCase();
    }

    public File file(String address) {
        return new File(dir, fileName(address));
    }

    public boolean has(String address) {
        // An empty address is refused before fileName, which would reduce it to an empty name.
        return !TextUtils.isEmpty(address) && file(address).isFile();
    }

    /**
     * Each call draws a new random id, so two exports of the same key never share an id.
     */
    public static String toKeystoreJson(String address, Crypto crypto) {
        try {
            return new JSONObject()
                    .put("address", address)
                    .put("id", UUID.randomUUID().toString())
                    .put("version", 3)
                    .put("crypto", crypto.toJson())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts secret under password and writes it for address, replacing an earlier file. */
    public synchronized void store(String address, byte[] secret, String password) throws IOException {
        // The JSON keeps the whole stripped address, shard digits included, while the file name is
        // cut to 40 digits.
        String json = toKeystoreJson(HexUtils.strip(address), Crypto.createSCryptCrypto(password, secret));
        // The folder is made on the first store; if that fails, IOException is thrown before any
        // file is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file(address))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * store, load and delete lock only this instance; two sources over the same folder do not
     * exclude each other.
     */
    public synchronized String load(String address) throws IOException {
        File f = file(address);
        byte[] data = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int off = 0;
            // read may return fewer bytes than asked, hence the loop; if the file ends early, the
            // rest of the array stays zero.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public synchronized boolean delete(String address) {
        return file(address).delete();
    }

    /** The secret stored for address; DecryptionException on a wrong password or no file. */
    public byte[] open(String address, String password) throws DecryptionException {
        // A missing file throws the same DecryptionException type as a wrong password.
        if (!has(address)) {
            throw new DecryptionException("no key for " + address);
        }
        try {
            return Crypto.decryptPrivateKeyFromJson(load(address), password);
        } catch (IOException e) {
            throw new DecryptionException("cannot read key for " + address, e);
        }
    }

    /**
     * Opens the account's key with password and gives it back as a V3 keystore under
     * newPassword; "" when the password is wrong.
     */
    public Single<String> decryptKeystore(QWAccount account, String password, String newPassword) {
        return Single.fromCallable(() -> {
            try {
                byte[] secret = open(account.getAddress(), password);
                // The id is new on every call, so the result never equals the stored file.
                return toKeystoreJson(HexUtils.strip(account.getAddress()), Crypto.createSCryptCrypto(newPassword, secret));
            } catch (DecryptionException e) {
                // A missing file also ends here, as a wrong password does; other exceptions still
                // fail the Single.
                return "";
            }
        });
    }

    /**
     * A mnemonic phrase as given, or the phrase held (UTF-8) in a keystore JSON opened with
     * password. The phrase must pass the BIP39 checksum, in the English or a Chinese word list
     * (the backup screen can show a new phrase in Chinese, and the wallet is made from that one).
     */
    public static String openMnemonic(String phraseOrKeystore, String password) throws DecryptionException {
        // null is read as empty text instead of throwing NullPointerException.
        String text = phraseOrKeystore == null ? "" : phraseOrKeystore.trim();
        String phrase = text.startsWith("{")
                ? new String(Crypto.decryptPrivateKeyFromJson(text, password), StandardCharsets.UTF_8)
                : text;
        // Runs of spaces, tabs or line breaks from a pasted phrase become one space, which the
        // split below relies on; U+3000 is not \s in Java and stays.
        phrase = phrase.trim().replaceAll("\\s+", " ");
        // English is checked first; only a phrase it rejects is tried against the Chinese lists.
        if (!MnemonicUtils.validateMnemonic(phrase) && !isChinesePhrase(phrase)) {
            throw new DecryptionException("invalid mnemonic");
        }
        return phrase;
    }

    /**
     * Checked by word index, since bitcoinj's MnemonicCode.check looks words up by binary search,
     * which needs a list in sort order, and the Chinese lists are not.
     */
    private static boolean isChinesePhrase(String phrase) {
        String[] words = phrase.split(" ");
        // BIP39 uses 3 words per 32 bits of entropy, so any other count fails without opening a
        // list.
        if (words.length == 0 || words.length % 3 != 0) {
            return false;
        }
        // Simplified is tried before traditional, and the first list that reproduces the phrase
        // wins.
        for (String list : new String[]{"bip39/chinese_simplified.txt", "bip39/chinese_traditional.txt"}) {
            try (InputStream in = MainApplication.getContext().getAssets().open(list)) {
                // A null digest makes bitcoinj accept the list without checking its hash.
                MnemonicCode code = new MnemonicCode(in, null);
                BigInteger bits = BigInteger.ZERO;
                for (String word : words) {
                    // indexOf scans in file order, which gives the BIP39 index regardless of sort
                    // order.
                    int index = code.getWordList().indexOf(word);
                    // An unknown word gives up on this list only; the catch below moves on to the
                    // next.
                    if (index < 0) {
                        throw new MnemonicException.MnemonicWordException(word);
                    }
                    // Each word adds 11 bits: 12 words give 132 bits, 128 of entropy and 4 of
                    // checksum.
                    bits = bits.shiftLeft(11).or(BigInteger.valueOf(index));
                }
                // The entropy without its checksum bits gives the phrase back only with the right checksum.
                byte[] entropy = Numeric.toBytesPadded(bits.shiftRight(words.length / 3), words.length * 4 / 3);
                if (code.toMnemonic(entropy).equals(Arrays.asList(words))) {
                    return true;
                }
            } catch (IOException | MnemonicException e) {
                // not a phrase of this list
            }
        }
        return false;
    }

    /** The BIP32 key at m/purpose'/coinType'/account'/change/index of the BIP39 seed (no passphrase). */
    public static DeterministicKey derive(String mnemonic, int purpose, int coinType, int account, int change, int index) {
        DeterministicKey key = deriveAccount(mnemonic, purpose, coinType, account);
        // change and index are not hardened, so they follow from the account key's public part
        // too.
        key = HDKeyDerivation.deriveChildKey(key, new ChildNumber(change, false));
        return HDKeyDerivation.deriveChildKey(key, new ChildNumber(index, false));
    }

    /** The account-level key m/purpose'/coinType'/account'. */
    public static DeterministicKey deriveAccount(String mnemonic, int purpose, int coinType, int account) {
        // The seed (PBKDF2, 2048 rounds) is computed again on every call, which each derived index
        // pays for.
        byte[] seed = MnemonicUtils.generateSeed(mnemonic, "");
        DeterministicKey key = HDKeyDerivation.createMasterPrivateKey(seed);
        // purpose, coinType and account are hardened, so this level needs the master private key.
        key = HDKeyDerivation.deriveChildKey(key, new ChildNumber(purpose, true));
        key = HDKeyDerivation.deriveChildKey(key, new ChildNumber(coinType, true));
        return HDKeyDerivation.deriveChildKey(key, new ChildNumber(account, true));
    }
}
