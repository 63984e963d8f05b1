package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWWallet;

import org.bitcoinj.crypto.MnemonicCode;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;

/**
 * New HD wallets: a fresh BIP39 phrase, the same phrase in the Chinese word lists, and the wallet
 * (QKC, ETH, TRX and BTC accounts) made from a phrase and a password.
 */
public class WalletCreator {

    public final WalletService walletService;
    public final KeyService keyService;

    public WalletCreator(WalletService walletService, KeyService keyService) {
        this.walletService = walletService;
        this.keyService = keyService;
    }

    /** Twelve English words from 128 random bits. */
    public Single<String> generateMnemonic() {
        return Single.fromCallable(() -> {
            // 16 bytes is 128 bits; BIP39 adds a 4-bit checksum, giving 132 bits, or 12 words of
            // 11 bits each.
            byte[] entropy = new byte[16];
            new SecureRandom().nextBytes(entropy);
            return join(MnemonicCode.INSTANCE.toMnemonic(entropy));
        });
    }

    /**
     * The same entropy written with the word list of the language: simplified Chinese for
     * Locale.CHINESE, traditional for Locale.TAIWAN, English otherwise. The Chinese lists are read
     * from the assets bip39/chinese_simplified.txt and bip39/chinese_traditional.txt.
     */
    public Single<String> changeMnemonic(Context context, String mnemonic, Locale language) {
        return Single.fromCallable(() -> {
            // Decoding with the list the phrase was written in checks its checksum and keeps the
            // entropy unchanged.
            byte[] entropy = codeFor(context, mnemonic).toEntropy(split(mnemonic));
            MnemonicCode target;
            // Taiwan is tested first because the language of Locale.TAIWAN is also Chinese and
            // would otherwise match the simplified list.
            if (Locale.TAIWAN.equals(language)) {
                target = load(context, "bip39/chinese_traditional.txt");
            } else if (Locale.CHINESE.getLanguage().equals(language.getLanguage())) {
                target = load(context, "bip39/chinese_simplified.txt");
            } else {
                target = MnemonicCode.INSTANCE;
            }
            return join(target.toMnemonic(entropy));
        });
    }

    /**
     * The HD wallet of a phrase. backedUp is 1 when the user re-entered the phrase, 0 when the
     * backup was skipped.
     */
    public Single<QWWallet> createWallet(Context context, String mnemonic, String password, String passwordHint, int backedUp) {
        return walletService.createFullWallet(context, mnemonic, password).map(wallet -> {
            wallet.setHint(passwordHint);
            wallet.setIsBackup(backedUp);
            // Saved only after the service has produced the wallet; an upstream failure saves
            // nothing.
            LocalStorage.save(context, wallet, mnemonic, password);
            return wallet;
        });
    }

    private static MnemonicCode codeFor(Context context, String mnemonic) throws IOException {
        String first = split(mnemonic).get(0);
        // A first word of lowercase Latin letters selects the English list; any other phrase is
        // treated as Chinese.
        if (first.matches("[a-z]+")) {
            return MnemonicCode.INSTANCE;
        }
        MnemonicCode simplified = load(context, "bip39/chinese_simplified.txt");
        // Simplified is chosen only when every word is in its list; otherwise traditional is
        // assumed.
        return simplified.getWordList().containsAll(split(mnemonic))
                ? simplified : load(context, "bip39/chinese_traditional.txt");
    }

    private static MnemonicCode load(Context context, String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            // Each call reads the asset again; the stream is closed once the list is built.
            return new MnemonicCode(in, null);
        }
    }

    private static List<String> split(String mnemonic) {
        // Runs of whitespace count as one separator, so extra spaces between words are ignored.
        return Arrays.asList(mnemonic.trim().split("\\s+"));
    }

    private static String join(List<String> words) {
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word);
        }
        return sb.toString();
    }
}
