package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModel;
import com.selmedex.qpocket.MainApplication;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Runs the app's Rx work on the calling thread and imports wallets the way the import screen does. */
public final class TestWallets {
    public static final String MNEMONIC = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";

    public static void runRxInline() {
        // Trampoline runs each task on the calling thread, so Rx work is finished when the call
        // that started it returns. These handlers are global and stay set for later tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    public static ImportWalletViewModel importViewModel() {
        AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
        return graph.new ImportWalletFragmentSubcomponentImpl(new WalletCreationModule(), null)
                .createImportWalletViewModelFactory().create(ImportWalletViewModel.class);
    }

    /**
     * Call first in @Before: DatabaseHelper's shared instance is static and outlives the test's
     * app, so without this a test sees the wallets of an earlier test (of any class) in the same
     * Robolectric sandbox.
     */
    public static void closeDatabase() {
        DatabaseHelper.getHelper(MainApplication.getInstance()).close();
        // ORMLite caches DAOs per connection source. Clearing the cache keeps a DAO of the closed
        // helper from being handed out again.
        com.j256.ormlite.dao.DaoManager.clearCache();
    }

    /**
     * A geth-style V3 keystore of secret (scrypt n=4096 r=8 p=6, aes-128-ctr, keccak-256 mac),
     * made with BouncyCastle and javax.crypto, not with the app's own keystore code.
     */
    public static String keystore(byte[] secret, String password) throws Exception {
        byte[] salt = new byte[32];
        byte[] iv = new byte[16];
        // Fixed seeds give the same salt and iv on every run, so the keystore text is the same
        // each time.
        new java.util.Random(7).nextBytes(salt);
        new java.util.Random(8).nextBytes(iv);
        // The derived key is 32 bytes. The first 16 are the AES key and the last 16 go into the
        // mac.
        byte[] dk = org.bouncycastle.crypto.generators.SCrypt.generate(password.getBytes("UTF-8"), salt, 4096, 8, 6, 32);
        byte[] cipherText = aesCtr(dk, iv, secret);
        return new org.json.JSONObject().put("version", 3).put("id", "3198bc9c-6672-5ab3-d995-4942343ae5b6")
                .put("crypto", new org.json.JSONObject().put("cipher", "aes-128-ctr")
                        .put("cipherparams", new org.json.JSONObject().put("iv", hex(iv)))
                        .put("ciphertext", hex(cipherText)).put("kdf", "scrypt")
                        .put("kdfparams", new org.json.JSONObject().put("dklen", 32).put("n", 4096).put("p", 6).put("r", 8).put("salt", hex(salt)))
                        .put("mac", hex(keystoreMac(dk, cipherText)))).toString();
    }

    /** Opens a V3 scrypt keystore the same independent way; null when the mac does not match. */
    public static byte[] openKeystore(String json, String password) {
        try {
            org.json.JSONObject crypto = new org.json.JSONObject(json).getJSONObject("crypto");
            org.json.JSONObject kdf = crypto.getJSONObject("kdfparams");
            byte[] dk = org.bouncycastle.crypto.generators.SCrypt.generate(password.getBytes("UTF-8"),
                    org.web3j.utils.Numeric.hexStringToByteArray(kdf.getString("salt")),
                    kdf.getInt("n"), kdf.getInt("r"), kdf.getInt("p"), kdf.getInt("dklen"));
            byte[] cipherText = org.web3j.utils.Numeric.hexStringToByteArray(crypto.getString("ciphertext"));
            if (!hex(keystoreMac(dk, cipherText)).equals(crypto.getString("mac"))) {
                return null;
            }
            // CTR in encrypt mode also decrypts, because it XORs the same key stream.
            return aesCtr(dk, org.web3j.utils.Numeric.hexStringToByteArray(crypto.getJSONObject("cipherparams").getString("iv")), cipherText);
        } catch (Exception e) {
            // Any parse or crypto failure fails the test. Only a wrong mac gives null.
            throw new AssertionError(e);
        }
    }

    private static byte[] aesCtr(byte[] dk, byte[] iv, byte[] input) throws Exception {
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(dk, 0, 16, "AES"),
                new javax.crypto.spec.IvParameterSpec(iv));
        return aes.doFinal(input);
    }

    private static byte[] keystoreMac(byte[] dk, byte[] cipherText) {
        byte[] body = new byte[16 + cipherText.length];
        // The mac is Keccak-256 over bytes 16 to 31 of the derived key, followed by the
        // ciphertext.
        System.arraycopy(dk, 16, body, 0, 16);
        System.arraycopy(cipherText, 0, body, 16, cipherText.length);
        return org.web3j.crypto.Hash.sha3(body);
    }

    private static String hex(byte[] bytes) {
        return org.web3j.utils.Numeric.toHexStringNoPrefix(bytes);
    }

    /**
     * ChannelUtils.isFastClick ignores a tap within its interval of the last one; that time is
     * static, so it can hold a tap of an earlier test whose clock ran further than this one's.
     */
    public static void resetTapGuard() {
        try {
            java.lang.reflect.Field last = ChannelUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Half of Long.MIN_VALUE, so a positive time in millis minus it stays below
            // Long.MAX_VALUE instead of overflowing to a negative gap.
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static QWWallet importMnemonic(String password) {
        // Set before the view model is built, so the import's Rx work runs inline and is done
        // after one idle.
        runRxInline();
        ImportWalletViewModel viewModel = importViewModel();
        viewModel.importWallet(true, MNEMONIC, password, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed import is raised with its cause, rather than the test going on without a
        // wallet.
        if (viewModel.errorEvent.getValue() != null) {
            throw new AssertionError("import failed", viewModel.errorEvent.getValue().throwable);
        }
        return viewModel.wallet.getValue();
    }

    /** Makes the wallet's account with this address (any case) the current one, as switching accounts does. */
    public static com.brilefen.wallet.api.db.table.QWAccount selectAccount(QWWallet wallet, String address) {
        android.content.Context context = MainApplication.getInstance();
        for (com.brilefen.wallet.api.db.table.QWAccount account : new AccountLoader(context).getAccountsForWallet(wallet.getKey())) {
            // Addresses are compared ignoring case, so checksummed and lower-case hex both match.
            if (account.getAddress().equalsIgnoreCase(address)) {
                // blockingGet waits for the switch to finish before the account is returned.
                AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
                ((WalletService) AppComponent.getWalletRepositoryProvider(graph).get())
                        .selectWalletForAddress(context, wallet.getKey(), account.getAddress()).blockingGet();
                return account;
            }
        }
        throw new AssertionError("no account " + address);
    }

    /** The text of the QR code an ImageView shows, read back with zxing. */
    public static String decodeQr(android.widget.ImageView view) throws Exception {
        // Assumes the view holds a BitmapDrawable. Any other drawable throws ClassCastException.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells zxing the image holds only the code. A code it cannot read throws
        // NotFoundException.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source)),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
