/*
 * Walks the wallet-creation screens in order: password form, backup hint, phrase display, then
 * re-entering the phrase word by word. It then checks what was stored. Each screen is built from
 * the intent the previous one started, read through the next helper. onlyWallet checks the outcome
 * against an address worked out independently with web3j. Other tests cover weak or mismatched
 * passwords, skipping the backup, and switching the phrase to Chinese before skipping.
 */
package com.brilefen.wallet.model.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.view.PasswordLevelView;
import com.selmedex.qpocket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;

import java.util.List;

import unnamed.AccountLoader;
import unnamed.CurrentWalletHolder;
import unnamed.PhraseLanguageDialog;
import unnamed.QkcAccountSource;
import unnamed.TestWallets;
import unnamed.WalletRepository2;

/** Job 2: password screen -> backup hint -> phrase -> re-entering the phrase creates the wallet. */
@RunWith(RobolectricTestRunner.class)
public class CreateWalletActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. onlyWallet's count of exactly one wallet depends on each test
     * starting from a closed database.
     */
    @Before
    public void setUp() {
        TestWallets.closeDatabase();
        TestWallets.runRxInline();
    }

    /**
     * Runs the queued main-looper work, so effects of a click are visible before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns. Calling it twice
     * therefore gives the following start or null, not the same intent again.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds a fresh password screen on each call and always uses the hint "my hint". Returns the
     * screen so tests can check its views or whether anything was started.
     */
    private CreateWalletActivity typePassword(String password, String confirm) {
        CreateWalletActivity screen = Robolectric.buildActivity(CreateWalletActivity.class).setup().get();
        screen.passwordInput.setText(password);
        screen.confirmInput.setText(confirm);
        screen.hintInput.setText("my hint");
        screen.findViewById(R.id.button_next).performClick();
        idle();
        return screen;
    }

    /** Password screen -> hint screen with a fresh valid 12-word phrase and the password. */
    private Intent passwordToHint() {
        CreateWalletActivity screen = typePassword("Passw0rd!x", "Passw0rd!x");
        Intent hint = next(screen, BackupPhraseHintActivity.class);
        String mnemonic = hint.getStringExtra("key_mnemonic");
        assertEquals(12, mnemonic.split(" ").length);
        assertTrue(MnemonicUtils.validateMnemonic(mnemonic));
        assertEquals("Passw0rd!x", hint.getStringExtra("key_password"));
        assertEquals("my hint", hint.getStringExtra("key_password_hint"));
        return hint;
    }

    /**
     * Clicks the first child whose text equals word and stops there. The same helper serves the
     * candidate and the selected rows. It fails if no child matches.
     */
    private static void tap(ViewGroup words, String word) {
        for (int i = 0; i < words.getChildCount(); i++) {
            android.widget.TextView tag = (android.widget.TextView) words.getChildAt(i);
            if (word.contentEquals(tag.getText())) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError("no word " + word);
    }

    /** The ETH account (m/44'/60'/0'/0/0) of a phrase, worked out with web3j, not the app. */
    private static String ethAddressOf(String phrase) {
        // The seed uses an empty passphrase. The path array ORs HARDENED_BIT into the first three
        // indexes, so it reads 44', 60', 0', 0, 0.
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(phrase, ""));
        int h = Bip32ECKeyPair.HARDENED_BIT;
        return "0x" + Keys.getAddress(Bip32ECKeyPair.deriveKeyPair(master, new int[]{44 | h, 60 | h, h, 0, 0}));
    }

    /** The one stored wallet, which is current and holds the ETH account of phrase. */
    private QWWallet onlyWallet(String phrase) {
        List<QWWallet> wallets = new WalletRepository2(app).getAllWallets();
        assertEquals(1, wallets.size());
        QWWallet wallet = wallets.get(0);
        assertEquals(wallet.getKey(), new CurrentWalletHolder(app).getCurrentKey());
        // Each created wallet gets four accounts. The import test lists the same four types for a
        // phrase.
        assertEquals(4, new AccountLoader(app).getAccountCount(wallet.getKey()));
        assertEquals(wallet.getKey(), new AccountLoader(app).findByAddress(ethAddressOf(phrase)).getKey());
        return wallet;
    }

    @Test
    public void reenteringThePhraseInOrderCreatesABackedUpWallet() {
        Intent hint = passwordToHint();
        String mnemonic = hint.getStringExtra("key_mnemonic");

        BackupPhraseHintActivity hintScreen = Robolectric.buildActivity(BackupPhraseHintActivity.class, hint).setup().get();
        hintScreen.findViewById(R.id.ll_input_phrase).performClick();
        Intent phrase = next(hintScreen, BackupPhraseActivity.class);

        BackupPhraseActivity phraseScreen = Robolectric.buildActivity(BackupPhraseActivity.class, phrase).setup().get();
        // The phrase view separates words with two spaces, so one word list "a b" is expected as
        // "a  b".
        assertEquals(mnemonic.replace(" ", "  "), phraseScreen.phraseView.getText().toString());
        phraseScreen.findViewById(R.id.ll_input_phrase).performClick();
        Intent input = next(phraseScreen, BackupPhraseInputActivity.class);

        BackupPhraseInputActivity inputScreen = Robolectric.buildActivity(BackupPhraseInputActivity.class, input).setup().get();
        String[] words = mnemonic.split(" ");
        ViewGroup candidates = inputScreen.findViewById(R.id.container_candidate);
        ViewGroup selected = inputScreen.findViewById(R.id.container_selected);
        assertEquals(12, candidates.getChildCount());

        // A wrong first word shows the hint; taking it back hides it again.
        String wrong = words[0].equals(words[1]) ? words[2] : words[1];
        tap(candidates, wrong);
        assertEquals(View.VISIBLE, inputScreen.hintView.getVisibility());
        tap(selected, wrong);
        assertEquals(View.GONE, inputScreen.hintView.getVisibility());
        // Tapping a selected word takes it back, so the selected row is empty again.
        assertEquals(0, selected.getChildCount());

        // Confirm stays disabled until all 12 words are selected in order. The check runs before
        // each tap, so the last check happens with 11 words chosen.
        for (int i = 0; i < words.length; i++) {
            assertFalse(inputScreen.confirmButton.isEnabled());
            tap(candidates, words[i]);
        }
        assertTrue(inputScreen.confirmButton.isEnabled());
        inputScreen.confirmButton.performClick();
        idle();
        next(inputScreen, MainActivity.class);

        QWWallet wallet = onlyWallet(mnemonic);
        assertEquals(1, wallet.getIsBackup());
        assertEquals("my hint", wallet.getHint());
        // The keys open with the password only.
        String eth = ethAddressOf(mnemonic);
        QkcAccountSource keys = new QkcAccountSource(app);
        assertEquals(eth, keys.resolveAddress(eth, "Passw0rd!x").blockingGet());
        // A wrong password resolves to an empty string rather than an error.
        assertEquals("", keys.resolveAddress(eth, "wrong").blockingGet());
    }

    @Test
    public void skippingTheBackupCreatesAWalletMarkedNotBackedUp() {
        Intent hint = passwordToHint();
        BackupPhraseHintActivity hintScreen = Robolectric.buildActivity(BackupPhraseHintActivity.class, hint).setup().get();
        // The top bar's right-hand text skips the backup. The wallet is created at once, unbacked,
        // and the hint screen finishes.
        hintScreen.topBar.getRightTextView().performClick();
        idle();
        next(hintScreen, MainActivity.class);
        assertTrue(hintScreen.isFinishing());
        QWWallet wallet = onlyWallet(hint.getStringExtra("key_mnemonic"));
        assertEquals(0, wallet.getIsBackup());
        assertEquals("Wallet", wallet.getName());
    }

    @Test
    public void weakOrMismatchedPasswordsGoNoFurther() {
        // Four characters rate DANGER, and nothing is started.
        CreateWalletActivity tooShort = typePassword("Ab1!", "Ab1!");
        assertEquals(PasswordLevelView.Level.DANGER, tooShort.strengthView.getLevel());
        assertNull(shadowOf(tooShort).getNextStartedActivity());

        CreateWalletActivity mismatch = typePassword("Passw0rd!x", "Passw0rd!y");
        // A strong password still stops when the confirmation differs. The error view then shows
        // the mismatch string.
        assertEquals(PasswordLevelView.Level.STRONG, mismatch.strengthView.getLevel());
        assertNull(shadowOf(mismatch).getNextStartedActivity());
        assertEquals(app.getString(R.string.password_not_matched), mismatch.errorView.getText().toString());

        // One kind of character only is weak but allowed; spaces around it are not part of it.
        CreateWalletActivity weak = typePassword(" abcdefgh ", "abcdefgh");
        assertEquals(PasswordLevelView.Level.LOW, weak.strengthView.getLevel());
        assertEquals("abcdefgh", next(weak, BackupPhraseHintActivity.class).getStringExtra("key_password"));
    }

    @Test
    public void aPhraseShownInChineseMakesTheWalletOfThatPhrase() {
        Intent hint = passwordToHint();
        BackupPhraseHintActivity hintScreen = Robolectric.buildActivity(BackupPhraseHintActivity.class, hint).setup().get();
        hintScreen.findViewById(R.id.ll_input_phrase).performClick();
        BackupPhraseActivity phraseScreen = Robolectric.buildActivity(BackupPhraseActivity.class,
                next(hintScreen, BackupPhraseActivity.class)).setup().get();
        phraseScreen.actionView.performClick();
        ((PhraseLanguageDialog) ShadowDialog.getLatestDialog()).group.check(2); // simplified Chinese
        idle();
        String chinese = phraseScreen.mnemonic;
        assertEquals(12, chinese.split(" ").length);
        // Every character must be a space or in the CJK Unified Ideographs range U+4E00 to U+9FFF.
        assertTrue(chinese, chinese.matches("[\\u4e00-\\u9fff ]+"));
        assertEquals(chinese.replace(" ", "  "), phraseScreen.phraseView.getText().toString());

        // Skipping from the phrase screen saves the wallet of the phrase currently shown, here the
        // Chinese one.
        phraseScreen.topBar.getRightTextView().performClick();
        idle();
        next(phraseScreen, MainActivity.class);
        assertNotNull(onlyWallet(chinese));
    }
}
