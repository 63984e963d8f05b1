/*
 * Stores and recovers wallet secrets and limits password retries. Each save method
 * AES/CBC-encrypts its text with key and IV strings from the native library, Base64-encodes it,
 * and puts it in the default shared preferences under the address plus a suffix; each load method
 * reads the same suffix its save counterpart writes. verifyPassword checks a password by asking
 * the account's source to decrypt with it. isPasswordAttemptAllowed reads per-wallet wrong-attempt
 * records from a separate preferences file, and resetWrongPasswordState clears them.
 */
package com.brilefen.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AccountLoader;
import unnamed.BtcAccountSource;
import unnamed.KeystoreSource;
import unnamed.PasswordException;
import unnamed.ToastUtils;
import unnamed.TrxAccountSource;

public class PasswordManager {

    static {
        // Runs once when the class is first used, so the native key and IV methods are bound
        // before any encrypt or decrypt call; if the library cannot be found, class initialization
        // fails with an UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * 串行调用方式:字符串解密与密码校验
     */
    public static final Single<String> verifyPassword(Context context, QWWallet wallet, String password) {
        // The application context, not the caller's, is what the loader and account sources built
        // inside the callable receive.
        final Context applicationContext = context.getApplicationContext();
        String currentAddress = wallet.getCurrentAddress();
        // Nothing runs until subscription; subscribeOn(io) moves the whole callable, blocking
        // decrypts included, onto an IO thread, and any exception thrown inside becomes the
        // Single's error.
        return Single.fromCallable(() -> {
            AccountLoader accountLoader = new AccountLoader(applicationContext);

            QWAccount qwAccount = accountLoader.findByAddress(currentAddress);

            // Account type picks the decryption path: 3 uses the TRX source, 4 and 5 the BTC
            // source, and every other value the keystore file.
            int accountType = qwAccount.getType();
            if (accountType == 3) {
                TrxAccountSource trxAccountSource = new TrxAccountSource(applicationContext);
                // blockingGet waits on this IO thread for the source's Single and rethrows its
                // error; a null or empty result counts as a wrong password.
                String privateKey = trxAccountSource.decrypt(qwAccount, password, password).blockingGet();
                if (TextUtils.isEmpty(privateKey)) throw new PasswordException("password Error");
            } else if (accountType == 4 || accountType == 5) {
                BtcAccountSource btcAccountSource = new BtcAccountSource(applicationContext);
                String privateKey = btcAccountSource.decrypt(qwAccount, password, password).blockingGet();
                if (TextUtils.isEmpty(privateKey)) throw new PasswordException("password Error");
            } else {
                // Keystore-type accounts are all checked against the one file keystore/keystore
                // under the app's files directory.
                File file1 = new File(context.getFilesDir(), "keystore/keystore");
                KeystoreSource keystoreSource = new KeystoreSource(file1);
                String keystore = keystoreSource.decryptKeystore(qwAccount, password, password).blockingGet();
                if (TextUtils.isEmpty(keystore)) throw new PasswordException("password Error");
            }
            // On success the Single emits the password that was checked, so callers can chain on
            // it; a wrong password arrives as a PasswordException error instead.
            return password;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Clears both wrong-attempt keys for this wallet, so the next isPasswordAttemptAllowed call
     * reads a count of 0 and returns true at once.
     */
    public static void resetWrongPasswordState(Context context, QWWallet wallet) {
        SharedPreferences loginState = context.getSharedPreferences("QuarkWallet_PasswordWrongState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginState.edit();
        editor.remove("wrongCount" + wallet.getId());
        editor.remove("wrongTime" + wallet.getId());
        editor.apply();
    }

    /**
     * Cipher.init rejects keys that are not 16, 24 or 32 bytes and CBC IVs that are not 16 bytes,
     * so the strings behind them must encode to those lengths; a wrong key of valid length usually
     * shows up as BadPaddingException from doFinal.
     */
    public static String decryptAes(byte[] encrypted, SecretKey secretKeySpec, IvParameterSpec iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
        return new String(cipher.doFinal(encrypted), "UTF-8");
    }

    /**
     * The UTF-8 bytes are PKCS5-padded to the next multiple of 16, always adding at least one
     * byte: a 20-byte text gives 32 bytes of ciphertext, and a 16-byte text also gives 32.
     */
    public static byte[] encryptAes(String plainText, SecretKey secretKeySpec, IvParameterSpec iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);

        return cipher.doFinal(plainText.getBytes("UTF-8"));
    }

    /**
     * Reads what saveKeystore wrote; a missing entry yields null, which is passed straight to
     * Base64.decode.
     */
    public static String loadKeystore(String address, String password, Context context) throws NoSuchPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String keystoreString = pref.getString(address + "-keystore", null);

        byte[] encrypted = Base64.decode(keystoreString, Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec(getKeyStringFromNative().getBytes("UTF-8"), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(getIvStringFromNative().getBytes("UTF-8"));
        // The first try uses the native key and IV alone, as saveKeystore does. Any failure, such
        // as a padding error, falls through to a second try whose key and IV each have the
        // password appended, and an exception from that try propagates to the caller.
        try {
            return decryptAes(encrypted, secretKeySpec, ivSpec);
        } catch (Exception e) {
            e.printStackTrace();
            SecretKeySpec secretKeySpec2 = new SecretKeySpec((getKeyStringFromNative() + password).getBytes("UTF-8"), "AES");
            IvParameterSpec ivSpec2 = new IvParameterSpec((getIvStringFromNative() + password).getBytes("UTF-8"));
            return decryptAes(encrypted, secretKeySpec2, ivSpec2);
        }
    }

    public static String loadPassword(String address, Context context) throws NoSuchPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String passwordString = pref.getString(address + "-pwd", null);

        byte[] encrypted = Base64.decode(passwordString, Base64.DEFAULT);
        // For the -pwd entry the fixed literal key and IV are tried first; on any exception the
        // native key and IV, which savePassword uses, are tried, and a failure there is thrown to
        // the caller.
        SecretKeySpec secretKeySpec = new SecretKeySpec("AES_KEY_PLACEHOLDER_32_BYTES_XXX".getBytes("UTF-8"), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec("IV_PLACEHOLDER16".getBytes("UTF-8"));
        try {
            return decryptAes(encrypted, secretKeySpec, ivSpec);
        } catch (Exception e) {
            SecretKeySpec secretKeySpec2 = new SecretKeySpec(getKeyStringFromNative().getBytes("UTF-8"), "AES");
            IvParameterSpec ivSpec2 = new IvParameterSpec(getIvStringFromNative().getBytes("UTF-8"));
            return decryptAes(encrypted, secretKeySpec2, ivSpec2);
        }
    }

    /**
     * Same two-step decryption as loadPassword, applied to the separate -password entry that
     * saveStoredPassword writes.
     */
    public static String loadStoredPassword(String address, Context context) throws NoSuchPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String passwordString = pref.getString(address + "-password", null);

        byte[] encrypted = Base64.decode(passwordString, Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec("AES_KEY_PLACEHOLDER_32_BYTES_XXX".getBytes("UTF-8"), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec("IV_PLACEHOLDER16".getBytes("UTF-8"));
        try {
            return decryptAes(encrypted, secretKeySpec, ivSpec);
        } catch (Exception e) {
            SecretKeySpec secretKeySpec2 = new SecretKeySpec(getKeyStringFromNative().getBytes("UTF-8"), "AES");
            IvParameterSpec ivSpec2 = new IvParameterSpec(getIvStringFromNative().getBytes("UTF-8"));
            return decryptAes(encrypted, secretKeySpec2, ivSpec2);
        }
    }


    /**
     * Unlike the other loads there is no second attempt: only the native key and IV that
     * savePrivateKey uses are tried, and any decryption failure goes straight to the caller.
     */
    public static String loadPrivateKey(String address, String password, Context context) throws NoSuchPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String keystoreString = pref.getString(address + "-privateKey", null);

        byte[] encrypted = Base64.decode(keystoreString, Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec(getKeyStringFromNative().getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(getIvStringFromNative().getBytes(StandardCharsets.UTF_8));
        return decryptAes(encrypted, secretKeySpec, ivSpec);
    }

    /**
     * Encrypts with the native key and IV alone, which is the key loadKeystore tries first.
     */
    public static void saveKeystore(String address, String keystoreString, String password, Context context) throws NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] encryptedKeystore = encryptAes(keystoreString, new SecretKeySpec(getKeyStringFromNative().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(getIvStringFromNative().getBytes("UTF-8")));

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after this call already sees the new value.
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.putString(address + "-keystore", Base64.encodeToString(encryptedKeystore, Base64.DEFAULT));
        pref.apply();
    }

    public static void savePrivateKey(String address, String keystoreString, String password, Context context) throws NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] encryptedKeystore = encryptAes(keystoreString, new SecretKeySpec(getKeyStringFromNative().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(getIvStringFromNative().getBytes(StandardCharsets.UTF_8))
        );

        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.putString(address + "-privateKey", Base64.encodeToString(encryptedKeystore, Base64.DEFAULT));
        pref.apply();
    }

    /**
     * Removes only the -keystore entry; the -privateKey, -pwd and -password entries for the
     * address stay.
     */
    public static void removeKeystore(Context context, String address) {
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.remove(address + "-keystore");
        pref.apply();
    }

    /**
     * Writes the -pwd entry with the native key and IV, the key loadPassword falls back to.
     */
    public static void savePassword(String address, String password, Context context) throws NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] encryptedKeystore = encryptAes(password, new SecretKeySpec(getKeyStringFromNative().getBytes("UTF-8"), "AES"), new IvParameterSpec(getIvStringFromNative().getBytes("UTF-8")));

        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.putString(address + "-pwd", Base64.encodeToString(encryptedKeystore, Base64.DEFAULT));
        pref.apply();
    }

    public static void saveStoredPassword(String address, String password, Context context) throws NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] encryptedKeystore = encryptAes(password, new SecretKeySpec(getKeyStringFromNative().getBytes("UTF-8"), "AES"), new IvParameterSpec(getIvStringFromNative().getBytes("UTF-8")));

        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.putString(address + "-password", Base64.encodeToString(encryptedKeystore, Base64.DEFAULT));
        pref.apply();
    }

    /**
     * Fewer than 3 recorded wrong attempts always allow a try; from 3 on, 10^(count-2) seconds
     * must have passed since the last wrong attempt.
     */
    public static boolean isPasswordAttemptAllowed(Context context, QWWallet wallet) {
        SharedPreferences loginWrongState = context.getSharedPreferences("QuarkWallet_PasswordWrongState", Context.MODE_PRIVATE);
        int count = loginWrongState.getInt("wrongCount" + wallet.getId(), 0);
        if (count < 3) return true;
        // The stored time is yyyy-MM-dd HH:mm:ss text, so elapsed time is measured in whole
        // seconds from a moment with no milliseconds.
        String lastWrongTime = loginWrongState.getString("wrongTime" + wallet.getId(), "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long currentTime = System.currentTimeMillis();
        try {
            Date curDate = new Date(currentTime);
            Date lastWrongDate = simpleDateFormat.parse(lastWrongTime);
            long diff = curDate.getTime() - lastWrongDate.getTime();
            long pastSec = diff / 1000;
            // The wait grows tenfold with each further failure: count 3 gives 10 seconds, 4 gives
            // 100, 5 gives 1000.
            double minSec = Math.pow(10, count + 1 - 3);
            // Example: count 3 with 4 seconds elapsed gives 4 - 10 = -6, so the toast says 6
            // seconds and the attempt is refused; at 10 seconds or more the value is non-negative
            // and the attempt is allowed.
            long retTime = (long) (pastSec - minSec);
            if (retTime >= 0) return true;
            else {
                ToastUtils.show(context, String.format(context.getResources().getString(R.string.please_retry_after_xx_seconds), -retTime));
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * Supply the key and IV strings whose UTF-8 bytes every save method and the native-key
     * attempts of the loads use; their bodies come from the library loaded in the static
     * initializer.
     */
    public static native String getKeyStringFromNative();

    public static native String getIvStringFromNative();

    public static native String getRedeemPasswordFromNative();

    public static native String getRedeemDictionaryFromNative();
}
