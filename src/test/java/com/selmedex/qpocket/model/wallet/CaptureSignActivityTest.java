/*
 * Simulates the QR round trip between two phones in one process. A request JSON is drawn as a QR
 * by SignMessageShowActivity and decoded back. A cold-mode CaptureSignActivity scans it, takes the
 * password through its dialog and starts a screen whose QR is decoded as the signature. A second
 * CaptureSignActivity, not in cold mode, scans that signature alongside the unsigned transaction
 * and salt, and either opens the send screen or posts to a mock node. The assertions recover the
 * signing address with web3j and compare it with the cold account.
 */
package com.selmedex.qpocket.model.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.store.viewmodel.DAppViewModel;
import com.brilefen.wallet.model.transaction.TransactionSendActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.dapp.wallet.Message;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import org.bitcoinj.core.Base58;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.Sign;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.DappModule;
import unnamed.AppPrefs;
import unnamed.TestWallets;
import unnamed.TransactionParser;

/**
 * Cold signing by QR: the watching phone shows the unsigned request, the cold phone scans it and
 * signs after its password, the watching phone scans the signature and builds the signed transaction.
 */
@RunWith(RobolectricTestRunner.class)
// PasswordManager's static block loads the app's hidden "native-lib" (not in the sources); the password
// check itself needs none of its natives, and Robolectric skips System.loadLibrary in instrumented classes.
@Config(instrumentedPackages = "com.brilefen.wallet.util")
public class CaptureSignActivityTest {
    static final String ETH = "0x9858effd232b4033e47d90003d41ec34ecaeda94";
    /**
     * This value is 24 bytes; the tests compare only its first 20 bytes, characters 2 to 42 after
     * "0x", with a recovered 40-hex-character address.
     */
    static final String QKC = "0x1750f6f5a55ae89033faa1fb4e7ea432e6c3b63400001750";
    static final String TRX = "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH";
    /**
     * Used only as the recipient of the test transfers.
     */
    static final String OTHER = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";
    final Context app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        TestWallets.closeDatabase();
    }

    /** The text a phone scans from the QR code SignMessageShowActivity shows. */
    static String scanShownQr(Intent intent) throws Exception {
        SignMessageShowActivity shown = Robolectric.buildActivity(SignMessageShowActivity.class, intent).setup().get();
        // Decoding the drawn image means the next phone reads exactly what a camera would read.
        return TestWallets.decodeQr((ImageView) shown.findViewById(R.id.sign_message_qr));
    }

    CaptureSignActivity scanner(Intent intent, boolean coldWallet) {
        // Clearing preferences before each scanner lets coldPhoneSigns and watchingPhoneScans run
        // in one test with different modes.
        app.getSharedPreferences("qpocket_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        if (coldWallet) {
            AppPrefs.enableColdMode(app);
        }
        // Callers pass intents that carry only extras, so the target class is set here.
        intent.setClass(app, CaptureSignActivity.class);
        return Robolectric.buildActivity(CaptureSignActivity.class, intent).setup().get();
    }

    /** The cold phone scans the request, takes the password and shows its signature; that is what it shows. */
    String coldPhoneSigns(QWWallet wallet, String request) throws Exception {
        String scanned = scanShownQr(new Intent(app, SignMessageShowActivity.class).putExtra("key_sign_message", request));
        CaptureSignActivity cold = scanner(new Intent().putExtra("key_wallet", wallet), true);
        // The scan result is handed straight to the activity instead of coming from a camera.
        cold.onScanQRCodeSuccess(scanned);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) cold.getSupportFragmentManager().findFragmentByTag("password_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.password_dialog_input)).setText("pass1234");
        dialog.findViewById(R.id.password_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen the cold phone starts after signing shows the signature QR, and decoding it
        // gives what the watching phone will scan.
        return scanShownQr(shadowOf(cold).getNextStartedActivity());
    }

    /** The watching phone scans the signature for its request; returns the send screen it opens, if any. */
    Intent watchingPhoneScans(int accountType, String salt, String unsigned, String signature) {
        TransactionBean bean = new TransactionBean();
        bean.setStatus(accountType);
        // The salt must match the salt inside the scanned signature, or the scan is refused and
        // nothing starts, as aSignatureForAnotherRequestIsRefused checks.
        bean.setSalt(salt);
        CaptureSignActivity hot = scanner(new Intent().putExtra("show_message", bean).putExtra("tx_string", unsigned), false);
        hot.onScanQRCodeSuccess(signature);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the scan starts no activity.
        return shadowOf(hot).getNextStartedActivity();
    }

    /** The request as TransactionCreateActivity.openSignMessage shows it: the hash is that of the unsigned transaction. */
    static JSONObject request(int coinType, String from, String unsigned) throws Exception {
        JSONObject json = new JSONObject(TransactionViewModel.coldRequest(coinType, from, unsigned));
        // Hash.sha3 given a hex string hashes the decoded bytes and returns hex, so "hash" is the
        // Keccak-256 of the unsigned encoding.
        return json.put("hash", Hash.sha3(unsigned));
    }

    /** The 20-byte address (hex) of the key that made the signature (v 27 or 28) of hash. */
    static String signer(byte[] hash, byte v, BigInteger r, BigInteger s) throws Exception {
        // r and s are padded to 32 bytes because a BigInteger drops leading zero bytes.
        // Keys.getAddress returns 40 hex characters without "0x".
        return Keys.getAddress(Sign.signedMessageHashToKey(hash, new Sign.SignatureData(v, Numeric.toBytesPadded(r, 32), Numeric.toBytesPadded(s, 32))));
    }

    @Test
    public void aColdSignedEthTransferIsSentFromTheColdAccount() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        TestWallets.selectAccount(wallet, ETH);
        wallet.setCurrentAddress(ETH);
        // Nonce 9, gas price 20,000,000,000 wei, gas limit 21,000 and value 10^16 wei.
        RawTransaction raw = RawTransaction.createEtherTransaction(BigInteger.valueOf(9),
                BigInteger.valueOf(20_000_000_000L), BigInteger.valueOf(21_000), OTHER, BigInteger.TEN.pow(16));
        // Encoding with the chain id makes the unsigned form the one whose hash a chain-id
        // signature covers.
        String unsigned = Numeric.toHexString(TransactionEncoder.encode(raw, AppConfig.chainId));
        JSONObject request = request(60, ETH, unsigned);

        String signature = coldPhoneSigns(wallet, request.toString());
        Intent send = watchingPhoneScans(2, request.getString("salt"), unsigned, signature);

        assertEquals(TransactionSendActivity.class.getName(), send.getComponent().getClassName());
        // getFrom recovers the sender from the signature, so matching ETH proves the cold phone
        // signed with that account.
        SignedRawTransaction signed = (SignedRawTransaction) TransactionDecoder.decode(send.getStringExtra("key_signed_tx"));
        assertEquals(ETH, signed.getFrom());
        assertEquals(Long.valueOf(AppConfig.chainId), signed.getChainId());
        // The hash handed to the send screen must be the Keccak-256 of the signed transaction's
        // bytes.
        assertEquals(Hash.sha3(send.getStringExtra("key_signed_tx")), send.getStringExtra("key_tx_hash"));
    }

    /**
     * QuarkChain: the cold phone answers with a list of signatures, and the watching phone sends the
     * fields, a version 0 and v = 27 + recovery id, r, s to the node itself.
     */
    @Test
    public void aColdSignedQkcTransferIsSentFromTheColdAccount() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        // nonce, gas price, gas, to, value, data, network id, from and to full shard keys, transfer and gas token
        String unsigned = Numeric.toHexString(RlpEncoder.encode(new RlpList(Arrays.asList(RlpString.create(1), RlpString.create(BigInteger.TEN.pow(9)),
                RlpString.create(30_000), RlpString.create(Numeric.hexStringToByteArray(OTHER)), RlpString.create(BigInteger.TEN.pow(18)),
                RlpString.create(new byte[0]), RlpString.create(1), RlpString.create(0x1750), RlpString.create(0x1750),
                RlpString.create(0x8bb0), RlpString.create(0x8bb0)))));
        JSONObject request = request(99999999, QKC, unsigned);
        String signature = coldPhoneSigns(wallet, request.toString());

        MockWebServer node = new MockWebServer();
        // The node's reply carries a 32-byte result written as "ab" repeated 32 times, 64 hex
        // characters.
        node.enqueue(new MockResponse().setBody("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"0x" + "ab".repeat(32) + "\"}"));
        node.start();
        // The original node URL is kept and restored in finally, so a failed assertion does not
        // leave other tests pointed at this mock.
        String qkcUrl = AppConfig.qkcUrl;
        AppConfig.qkcUrl = node.url("/").toString();
        try {
            // The returned intent is ignored; this case is checked by what reaches the node.
            watchingPhoneScans(1, request.getString("salt"), unsigned, signature);
            // takeRequest waits for the request the watching phone posted.
            JSONObject sent = new JSONObject(node.takeRequest().getBody().readUtf8());
            assertEquals("sendRawTransaction", sent.getString("method"));
            byte[] raw = Numeric.hexStringToByteArray(sent.getJSONArray("params").getString(0));
            // The outer decode yields a list whose first element is the transaction list.
            List<RlpType> signed = ((RlpList) RlpDecoder.decode(raw).getValues().get(0)).getValues();
            // Re-encoding the first eleven fields must give back the unsigned hex, so the watching
            // phone left them unchanged.
            assertEquals(unsigned, Numeric.toHexString(RlpEncoder.encode(new RlpList(signed.subList(0, 11)))));
            assertEquals(BigInteger.ZERO, ((RlpString) signed.get(11)).asPositiveBigInteger());
            // Index 11 is the version, 12 is v, and 13 and 14 are r and s. The signature is over
            // Keccak-256 of the unsigned bytes.
            assertEquals(QKC.substring(2, 42), signer(Hash.sha3(Numeric.hexStringToByteArray(unsigned)), ((RlpString) signed.get(12)).getBytes()[0],
                    ((RlpString) signed.get(13)).asPositiveBigInteger(), ((RlpString) signed.get(14)).asPositiveBigInteger()));
        } finally {
            AppConfig.qkcUrl = qkcUrl;
            node.shutdown();
        }
    }

    /** A QKC request for several transactions names their hashes in a "hashs" list; the cold phone signs each. */
    @Test
    public void aColdQkcRequestWithAHashListIsSignedHashByHash() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        byte[][] hashes = {Hash.sha3("first".getBytes()), Hash.sha3("second".getBytes())};
        // The request is built by hand with two arbitrary hashes and no single "hash" field.
        JSONObject request = new JSONObject().put("coinType", 99999999).put("from", QKC).put("salt", "a salt")
                .put("hashs", new JSONArray().put(Numeric.toHexString(hashes[0])).put(Numeric.toHexString(hashes[1])));

        String signature = coldPhoneSigns(wallet, request.toString());
        // The signature QR holds Base64 of a JSON object; flag 0 is Base64.DEFAULT.
        JSONArray signed = new JSONObject(new String(android.util.Base64.decode(signature, 0))).getJSONArray("signedHashs");
        assertEquals(2, signed.length());
        for (int i = 0; i < 2; i++) {
            byte[] rsv = Numeric.hexStringToByteArray(signed.getString(i));
            // Each entry is 65 bytes: r is bytes 0 to 31, s is bytes 32 to 63, and byte 64 is the
            // recovery id, so 27 is added to get v.
            assertEquals(QKC.substring(2, 42), signer(hashes[i], (byte) (rsv[64] + 27),
                    new BigInteger(1, Arrays.copyOf(rsv, 32)), new BigInteger(1, Arrays.copyOfRange(rsv, 32, 64))));
        }
    }

    /** TRON: the request names the transaction by the Base58 SHA-256 of its raw data, the signature is added to the protobuf. */
    @Test
    public void aColdSignedTrxTransferIsSentFromTheColdAccount() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        TestWallets.selectAccount(wallet, TRX);
        wallet.setCurrentAddress(TRX);
        // a TransferContract of 1.5 TRX to OTHER, as the node builds it (raw_data is after the first 3 bytes)
        String unsigned = "0a85010a021a2b2208010203040506070840e0d4bdbbc82e5a67080112630a2d747970652e676f6f676c65617069732e636f6d"
                + "2f70726f746f636f6c2e5472616e73666572436f6e747261637412320a1541c8599111f29c1e1e061265b4af93ea1f274ad78a12"
                + "15412c7536e3605d9c16a7a3d7b1898e529396a65c2318e0c65b708080babbc82e";
        // Bytes 3 up to 136 are kept, 133 bytes.
        byte[] raw = Arrays.copyOfRange(Numeric.hexStringToByteArray(unsigned), 3, 136);
        // The SHA-256 of these bytes is what the cold phone must sign, and its Base58 form
        // replaces the request's hash.
        byte[] txId = Hash.sha256(raw);
        // as TransactionCreateActivity.openSignMessage shows a TRX request
        JSONObject request = new JSONObject(TransactionViewModel.coldRequest(195, TRX, unsigned)).put("hash", Base58.encode(txId));

        String signature = coldPhoneSigns(wallet, request.toString());
        Intent send = watchingPhoneScans(3, request.getString("salt"), unsigned, signature);

        TransactionParser signed = TransactionParser.parseFrom(Numeric.hexStringToByteArray(send.getStringExtra("key_signed_tx")));
        // The raw data in the signed protobuf must be byte-for-byte the raw data that was hashed.
        assertArrayEquals(raw, signed.getRawData().toByteArray());
        byte[] rsv = signed.getSignatureList().get(0).toByteArray();
        // Here byte 64 is used as v as is, unlike the hash-list case, which adds 27.
        String signer = signer(txId, rsv[64], new BigInteger(1, Arrays.copyOf(rsv, 32)), new BigInteger(1, Arrays.copyOfRange(rsv, 32, 64)));
        // The recovered 20-byte address, prefixed with 0x41 and Base58Check-encoded, must give the
        // TRX account.
        assertEquals(TRX, Base58.encodeChecked(0x41, Numeric.hexStringToByteArray(signer)));
    }

    /** A page's TRX message: the watching phone's request (DAppViewModel) names its Keccak-256 in hex. */
    @Test
    public void aColdSignedTrxMessageRecoversToTheColdAccount() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic("pass1234");
        TestWallets.selectAccount(wallet, TRX);
        wallet.setCurrentAddress(TRX);
        AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
        // The watching side of the message flow is a DAppViewModel from the app's own graph.
        DAppViewModel watching = graph.new StoreWebViewSubcomponentImpl(new DappModule(), null).createViewModelFactory().create(DAppViewModel.class);
        byte[] message = "Some data".getBytes();
        watching.watchTrxMessage(TRX, new Message<>(Numeric.toHexString(message), 1));
        shadowOf(Looper.getMainLooper()).idle();

        // After the looper is idled, trxWatchResult holds the request JSON that the watching phone
        // shows as a QR.
        String signature = coldPhoneSigns(wallet, watching.trxWatchResult.getValue());
        byte[] rsv = Numeric.hexStringToByteArray(new JSONObject(new String(android.util.Base64.decode(signature, 0))).getString("signedHash"));
        // The recovered key is checked against Keccak-256 of the plain message bytes.
        String signer = signer(Hash.sha3(message), rsv[64], new BigInteger(1, Arrays.copyOf(rsv, 32)), new BigInteger(1, Arrays.copyOfRange(rsv, 32, 64)));
        assertEquals(TRX, Base58.encodeChecked(0x41, Numeric.hexStringToByteArray(signer)));
    }

    @Test
    public void aSignatureForAnotherRequestIsRefused() throws Exception {
        JSONObject signature = new JSONObject().put("salt", "other request").put("signedHash", "00");
        // NO_WRAP keeps the Base64 on one line, as a scanned QR string would be.
        String scanned = android.util.Base64.encodeToString(signature.toString().getBytes(), android.util.Base64.NO_WRAP);
        // A salt that does not match the watching phone's request starts no send screen and shows
        // the invalid-request toast instead.
        assertNull(watchingPhoneScans(2, "this request", "0x", scanned));
        assertEquals(app.getString(R.string.cold_sign_invalid_request), ShadowToast.getTextOfLatestToast());
    }
}
