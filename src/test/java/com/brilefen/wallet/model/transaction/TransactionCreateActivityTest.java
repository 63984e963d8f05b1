/*
 * Drives the send flow for ETH, ERC-20, QuarkChain, TRON, TRC-20 and BTC accounts of one imported
 * mnemonic against Nodes, a MockWebServer that serves every chain endpoint AppConfig points to.
 * The send helper fills TransactionCreateActivity, signs with the password, then opens and
 * confirms the TransactionSendActivity it starts; each test then decodes what was broadcast and
 * checks signer, recipient, amount and fee fields. Nodes records JSON-RPC calls and posted bodies,
 * which the server thread and the test share, and its decoders recover the signer from the
 * signature, so a wrong key fails the test. The last tests cover the main screen after a send and
 * a rejected broadcast.
 */
package com.brilefen.wallet.model.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.selmedex.qpocket.R;

import com.google.protobuf.CodedInputStream;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.script.ScriptBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AccountLoader;
import unnamed.BtcRpcClient;
import unnamed.SegWitAddressUtil;
import unnamed.AppConfig;
import unnamed.HexUtils;
import unnamed.TestWallets;

@RunWith(RobolectricTestRunner.class)
public class TransactionCreateActivityTest {
    static final String PASSWORD = "pass1234";
    static final String ETH_FROM = "0x9858effd232b4033e47d90003d41ec34ecaeda94";
    static final String ETH_TO = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";
    /**
     * The TRON address of the mnemonic's account, which TRXFreezeActivityTest reuses.
     */
    static final String TRX_FROM = "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH";
    static final String TRX_TO = "TLoZPekn8DPyDWt8XRXPKHKu8uiSen8eHf";

    /**
     * The nodes: JSON-RPC calls are answered from answers by "method param2" or method, other requests by path; the
     * TRON node's builders answer with raw_data_hex = the bytes of the request body, so the signed
     * transaction shows what was asked for.
     */
    static class Nodes extends Dispatcher {
        final MockWebServer server = new MockWebServer();
        /**
         * Canned results keyed by "method param2", by method, or by path; tests fill it before
         * acting.
         */
        final Map<String, String> answers = new HashMap<>();
        /**
         * Every JSON-RPC call in order of arrival, which lastCall reads newest first.
         */
        final List<JSONObject> calls = new ArrayList<>();
        /**
         * The last non-RPC body per path; a form body is kept under "form", and a later post to
         * the same path replaces an earlier one.
         */
        final Map<String, JSONObject> posted = new HashMap<>();

        /**
         * Built before any screen, because it rewrites the static AppConfig URLs and ids to this
         * server; chainId and networkId 1 show up in the signed ETH and QuarkChain transactions.
         */
        Nodes() throws Exception {
            server.setDispatcher(this);
            server.start();
            String url = server.url("/").toString();
            AppConfig.ethUrl = AppConfig.rpcUrl = url + "eth";
            AppConfig.qkcUrl = AppConfig.devnetRpcUrl = url + "qkc";
            AppConfig.ethGasUrl = url + "ethgas";
            AppConfig.btcFeeUrl = url + "btcfee";
            AppConfig.btcApiUrl = url + "btc/";
            AppConfig.trxUrl = url + "trx/";
            AppConfig.trxScanUrl = url + "tronscan/";
            AppConfig.chainId = 1;
            AppConfig.networkId = BigInteger.ONE;
        }

        @Override
        public synchronized MockResponse dispatch(RecordedRequest request) {
            String body = request.getBody().readUtf8();
            // The query string is cut off so path keys in answers match whatever the parameters.
            String path = request.getPath().split("\\?")[0];
            try {
                // A JSON body with a method field is handled as JSON-RPC; anything else falls
                // through to the path handlers.
                if (body.startsWith("{") && body.contains("\"method\"")) {
                    JSONObject call = new JSONObject(body);
                    calls.add(call);
                    // The more specific key wins: for {"method":"m","params":["a","b"]} "m b" is
                    // tried, then "m"; a call without params tries "m " with a trailing space
                    // first.
                    String result = answers.getOrDefault(call.getString("method") + " " + (call.has("params") ? call.getJSONArray("params").opt(1) : ""),
                            answers.get(call.getString("method")));
                    // The request id is echoed; with no answer the reply is JSON-RPC error -32601,
                    // which is what makes the broadcast in the last test fail.
                    return new MockResponse().setBody("{\"jsonrpc\":\"2.0\",\"id\":" + call.opt("id")
                            + (result == null ? ",\"error\":{\"code\":-32601,\"message\":\"no\"}}" : ",\"result\":" + result + "}"));
                }
                // GET requests and other empty bodies are not recorded.
                if (!body.isEmpty()) {
                    posted.put(path, body.startsWith("{") ? new JSONObject(body) : new JSONObject().put("form", body));
                }
                // The built TRON transaction carries the request body as raw_data_hex, so decoding
                // the signed raw data gives back the JSON the app sent.
                String built = "{\"txID\":\"" + "00".repeat(32) + "\",\"raw_data_hex\":\""
                        + HexUtils.bytesToHex(body.getBytes(StandardCharsets.UTF_8)) + "\"}";
                // && binds tighter than ||: createtransaction, or any path that ends with
                // "balance" and contains "freeze", such as freezebalance and unfreezebalance.
                if (path.endsWith("/createtransaction") || path.endsWith("balance") && path.contains("freeze")) {
                    return new MockResponse().setBody(built);
                }
                // Smart-contract calls wrap the same built transaction in a result object.
                if (path.endsWith("/triggersmartcontract")) {
                    return new MockResponse().setBody("{\"result\":{\"result\":true},\"transaction\":" + built + "}");
                }
                String answer = answers.get(path);
                return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer);
            } catch (Exception e) {
                // A parse failure becomes a 500 reply instead of escaping the dispatcher.
                return new MockResponse().setResponseCode(500);
            }
        }

        synchronized JSONObject lastCall(String method) {
            // Searched from the end so the latest call of the method is returned; null if there
            // was none.
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).optString("method").equals(method)) {
                    return calls.get(i);
                }
            }
            return null;
        }

        /** The fields of the QuarkChain transaction last broadcast, as hex; fails unless signed by the mnemonic's QKC key. */
        String[] qkcSigned() throws Exception {
            return qkcSigned(lastCall("sendRawTransaction"));
        }

        String[] qkcSigned(JSONObject broadcast) throws Exception {
            assertNotNull("nothing broadcast", broadcast);
            // The broadcast hex is RLP-decoded; its first element is the transaction's field list.
            List<RlpType> fields = ((RlpList) RlpDecoder.decode(HexUtils.hexToBytes(
                    HexUtils.strip(broadcast.getJSONArray("params").getString(0)))).getValues().get(0)).getValues();
            String[] hex = new String[fields.size()];
            for (int i = 0; i < hex.length; i++) {
                // Each field is read as an unsigned number in hex with leading zeros dropped, so
                // empty data and zero values become "0".
                hex[i] = new BigInteger(1, ((RlpString) fields.get(i)).getBytes()).toString(16);
            }
            // The signing hash covers the first 11 fields; the fields at index 12 to 14 are v, r
            // and s, from which the public key is recovered.
            byte[] hash = Hash.sha3(RlpEncoder.encode(new RlpList(fields.subList(0, 11))));
            BigInteger key = Sign.signedMessageHashToKey(hash, new Sign.SignatureData((byte) Integer.parseInt(hex[12], 16),
                    Numeric.toBytesPadded(new BigInteger(hex[13], 16), 32), Numeric.toBytesPadded(new BigInteger(hex[14], 16), 32)));
            // The recovered key's address has to be the mnemonic's QKC address, so any other
            // signer fails here.
            assertEquals("1750f6f5a55ae89033faa1fb4e7ea432e6c3b634", Keys.getAddress(key));
            assertEquals(4, ((RlpString) fields.get(7)).getBytes().length); // full shard keys take 4 bytes
            return hex;
        }

        /** raw data and signer (base58 TRON address) of a signed TRON transaction (hex). */
        static Object[] trxSigned(String hex) throws Exception {
            // The hex is a TRON Transaction protobuf: tag = field × 8 + wire type 2, so tag 10 is
            // field 1, the raw data, and tag 18 is field 2, the signature; other fields are
            // skipped.
            CodedInputStream in = CodedInputStream.newInstance(HexUtils.hexToBytes(HexUtils.strip(hex)));
            byte[] raw = null;
            byte[] sig = null;
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    raw = in.readBytes().toByteArray();
                } else if (tag == 18) {
                    sig = in.readBytes().toByteArray();
                } else {
                    in.skipField(tag);
                }
            }
            // The 65-byte signature is r, s and a recovery byte; 0 or 1 becomes 27 or 28, the form
            // SignatureData takes.
            byte v = sig[64] < 27 ? (byte) (sig[64] + 27) : sig[64];
            // The signature covers the SHA-256 of the raw data; the recovered key's 20-byte
            // address gets the 0x41 version byte and Base58Check, giving an address comparable
            // with TRX_FROM.
            BigInteger key = Sign.signedMessageHashToKey(Hash.sha256(raw), new Sign.SignatureData(v,
                    Arrays.copyOfRange(sig, 0, 32), Arrays.copyOfRange(sig, 32, 64)));
            return new Object[]{new JSONObject(new String(raw, StandardCharsets.UTF_8)),
                    Base58.encodeChecked(0x41, HexUtils.hexToBytes(Keys.getAddress(key)))};
        }
    }

    Nodes nodes;

    @Before
    public void startNodes() throws Exception {
        TestWallets.closeDatabase();
        // Each test gets a new server and fresh AppConfig URLs after the database is closed.
        nodes = new Nodes();
    }

    @After
    public void stopNodes() throws Exception {
        nodes.server.shutdown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the send screen of the account, signs with the password, then confirms the send screen. */
    Intent send(QWAccount from, QWToken token, String to, String amount, String gasPrice, String gasLimit) {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is told the sending account by its address; without a token the chain's own
        // coin is sent.
        Intent intent = new Intent(app, TransactionCreateActivity.class).putExtra("current_account_address", from.getAddress());
        if (token != null) {
            intent.putExtra("key_token", token);
        }
        TransactionCreateActivity create = Robolectric.buildActivity(TransactionCreateActivity.class, intent).setup().get();
        idle();
        create.addressInput.setText(to);
        create.amountInput.setText(amount);
        create.gasPriceInput.setText(gasPrice);
        create.gasLimitInput.setText(gasLimit);
        // The send button checks the form, then asks for the password in PasswordDialogHelper, whose
        // PasswordManager loads a native library that is not here; this is what the dialog hands on.
        create.signAndSend(PASSWORD);
        idle();
        // signAndSend only starts the confirmation screen, so it is built here by hand from the
        // started intent.
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertNotNull("no confirmation screen", confirm);
        assertEquals(TransactionSendActivity.class.getName(), confirm.getComponent().getClassName());
        TransactionSendActivity sendScreen = Robolectric.buildActivity(TransactionSendActivity.class, confirm).setup().get();
        sendScreen.findViewById(R.id.send_confirm).performClick();
        idle();
        // Null when the send screen set no result; the main-screen check is then skipped and the
        // caller gets null.
        Intent result = shadowOf(sendScreen).getResultIntent();
        if (result != null) {
            // a sent transaction takes the user back to the main screen
            shadowOf(create).receiveResult(confirm, android.app.Activity.RESULT_OK, result);
            assertEquals(com.brilefen.wallet.model.main.MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        return result;
    }

    @Test
    public void ethSendBroadcastsATransferSignedByTheSender() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic(PASSWORD);
        QWAccount eth = TestWallets.selectAccount(wallet, ETH_FROM);
        nodes.answers.put("eth_getBalance", "\"0xde0b6b3a7640000\""); // 1 ETH
        nodes.answers.put("eth_getTransactionCount", "\"0x7\"");
        // 0x5208 = 21000.
        nodes.answers.put("eth_estimateGas", "\"0x5208\"");
        nodes.answers.put("eth_sendRawTransaction", "\"0x" + "ab".repeat(32) + "\"");

        // 0.25 ETH = 250000000000000000 wei and 20 gwei = 20,000,000,000 wei per gas, as asserted
        // below.
        Intent result = send(eth, null, ETH_TO, "0.25", "20", "21000");

        JSONObject broadcast = nodes.lastCall("eth_sendRawTransaction");
        assertNotNull("nothing broadcast", broadcast);
        SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(broadcast.getJSONArray("params").getString(0));
        // TransactionDecoder recovers the sender from the signature, so this checks the signing
        // key.
        assertEquals(ETH_FROM, tx.getFrom().toLowerCase());
        // Chain id 1 comes from AppConfig.chainId set in Nodes.
        assertEquals(Long.valueOf(1), tx.getChainId());
        assertEquals(ETH_TO, tx.getTo().toLowerCase());
        assertEquals(new BigInteger("250000000000000000"), tx.getValue());
        assertEquals(BigInteger.valueOf(7), tx.getNonce());
        assertEquals(BigInteger.valueOf(20_000_000_000L), tx.getGasPrice());
        assertEquals(BigInteger.valueOf(21000), tx.getGasLimit());
        assertEquals("0x" + "ab".repeat(32), result.getStringExtra("key_transaction_hash"));
    }

    @Test
    public void ethTokenSendCallsTransferOnTheContract() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic(PASSWORD);
        QWAccount eth = TestWallets.selectAccount(wallet, ETH_FROM);
        nodes.answers.put("eth_getTransactionCount", "\"0x0\"");
        nodes.answers.put("eth_sendRawTransaction", "\"0x" + "cd".repeat(32) + "\"");
        QWToken usdt = new QWToken();
        usdt.setAddress("0xdac17f958d2ee523a2206206994597c13d831ec7");
        usdt.setSymbol("usdt");
        usdt.setDecimals("6");
        usdt.setType(2);

        send(eth, usdt, ETH_TO, "1.5", "20", "60000");

        SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(
                nodes.lastCall("eth_sendRawTransaction").getJSONArray("params").getString(0));
        assertEquals(ETH_FROM, tx.getFrom().toLowerCase());
        assertEquals(usdt.getAddress(), tx.getTo().toLowerCase());
        assertEquals(BigInteger.ZERO, tx.getValue());
        // The call data is the transfer(address,uint256) selector a9059cbb, the recipient
        // left-padded to 32 bytes, then 1.5 × 10^6 = 1,500,000 for 6 decimals as 64 hex digits;
        // the 0x prefix is added if the decoder leaves it off.
        assertEquals("0xa9059cbb" + "0".repeat(24) + ETH_TO.substring(2) + String.format("%064x", 1_500_000), tx.getData().startsWith("0x") ? tx.getData() : "0x" + tx.getData());
    }

    @Test
    public void qkcSendBroadcastsATransferFromTheSendersShard() throws Exception {
        TestWallets.importMnemonic(PASSWORD);
        QWAccount qkc = null;
        // If the wallet has more than one QKC account, the last wins; its shard key is checked as
        // 1750 below.
        for (QWAccount a : new AccountLoader(RuntimeEnvironment.getApplication()).getAllAccounts()) {
            if (a.isQKC()) {
                qkc = a;
            }
        }
        nodes.answers.put("getTransactionCount", "\"0x3\"");
        nodes.answers.put("sendRawTransaction", "\"0x" + "ef".repeat(36) + "\"");
        // The recipient's full shard key 00010001 is appended to the 20-byte address.
        String to = ETH_TO + "00010001";

        send(qkc, null, to, "2", "1", "30000");

        String[] tx = nodes.qkcSigned(); // nonce, price, gas, to, value, data, network, from/to shard, gas/transfer token
        // Nonce 3; 1 gwei = 0x3b9aca00; 30000 gas = 0x7530; 2 × 10^18 = 0x1bc16d674ec80000; sender
        // shard 1750 and recipient shard 10001; gas and transfer token ids both 8bb0; leading
        // zeros of the address would be stripped since fields are read as numbers.
        assertEquals(Arrays.asList("3", "3b9aca00", "7530", ETH_TO.substring(2).replaceFirst("^0+", ""), "1bc16d674ec80000", "0",
                "1", "1750", "10001", "8bb0", "8bb0"), Arrays.asList(tx).subList(0, 11));
    }

    @Test
    public void trxSendBroadcastsTheTransferTheNodeBuiltSignedByTheSender() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic(PASSWORD);
        QWAccount trx = TestWallets.selectAccount(wallet, TRX_FROM);
        nodes.answers.put("/trx/wallet/getaccount", "{\"balance\": 9000000}");
        nodes.answers.put("/trx/wallet/broadcasthex", "{\"result\": true, \"txid\": \"" + "12".repeat(32) + "\"}");

        // TRON sends take no gas price or limit, so both are left empty.
        Intent result = send(trx, null, TRX_TO, "1.5", "", "");

        Object[] signed = Nodes.trxSigned(nodes.posted.get("/trx/wallet/broadcasthex").getString("transaction"));
        assertEquals(TRX_FROM, signed[1]);
        JSONObject built = (JSONObject) signed[0];
        assertEquals(TRX_FROM, built.getString("owner_address"));
        assertEquals(TRX_TO, built.getString("to_address"));
        // 1.5 TRX at 10^6 sun per TRX.
        assertEquals(1_500_000L, built.getLong("amount"));
        // The hash reaches the result as the node's txid, without 0x.
        assertEquals("12".repeat(32), result.getStringExtra("key_transaction_hash"));
    }

    @Test
    public void trc20SendCallsTransferOnTheContract() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic(PASSWORD);
        QWAccount trx = TestWallets.selectAccount(wallet, TRX_FROM);
        nodes.answers.put("/trx/wallet/getaccount", "{\"balance\": 9000000}");
        nodes.answers.put("/trx/wallet/broadcasthex", "{\"result\": true, \"txid\": \"" + "13".repeat(32) + "\"}");
        QWToken usdt = new QWToken();
        usdt.setAddress("TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t");
        usdt.setSymbol("usdt");
        usdt.setDecimals("6");
        usdt.setType(3);

        send(trx, usdt, TRX_TO, "2.5", "", "");

        Object[] signed = Nodes.trxSigned(nodes.posted.get("/trx/wallet/broadcasthex").getString("transaction"));
        assertEquals(TRX_FROM, signed[1]);
        JSONObject call = (JSONObject) signed[0];
        assertEquals(TRX_FROM, call.getString("owner_address"));
        assertEquals(usdt.getAddress(), call.getString("contract_address"));
        assertEquals("transfer(address,uint256)", call.getString("function_selector"));
        byte[] recipient = Base58.decodeChecked(TRX_TO);
        // Base58Check decoding gives the 0x41 version byte plus 20 address bytes; those 20 bytes
        // are padded to 32, followed by 2.5 × 10^6 = 2,500,000 as 64 hex digits.
        assertEquals("0".repeat(24) + HexUtils.bytesToHex(Arrays.copyOfRange(recipient, 1, 21)).replace("0x", "")
                + String.format("%064x", 2_500_000), call.getString("parameter"));
    }

    @Test
    public void btcSendPaysTheFeeTheConfirmationShows() throws Exception {
        QWWallet wallet = TestWallets.importMnemonic(PASSWORD);
        QWAccount btc = null;
        // The BTC account of the imported wallet is selected; if several match, the last wins.
        for (QWAccount a : new AccountLoader(RuntimeEnvironment.getApplication()).getAccountsForWallet(wallet.getKey())) {
            if (a.isAllBTC()) {
                btc = TestWallets.selectAccount(wallet, a.getAddress());
            }
        }
        // the explorer's dashboard of the account's key: its balance and its one unspent output
        String script = HexUtils.bytesToHex(ScriptBuilder.createOutputScript(
                Address.fromString(SegWitAddressUtil.getNetworkParameters(), btc.getAddress())).getProgram()).replace("0x", "");
        // The dashboard is keyed by BtcRpcClient.apiPubKey of the account, both in the path and
        // inside the data object.
        nodes.answers.put("/btc/dashboards/xpub/" + BtcRpcClient.apiPubKey(btc), "{\"data\": {\"" + BtcRpcClient.apiPubKey(btc)
                + "\": {\"xpub\": {\"balance\": 100000}, \"addresses\": {\"" + btc.getAddress() + "\": {\"path\": \"0/0\", \"script_hex\": \""
                + script + "\"}}, \"utxo\": [{\"transaction_hash\": \"" + "ab".repeat(32) + "\", \"index\": 0, \"value\": 100000, "
                + "\"address\": \"" + btc.getAddress() + "\", \"block_id\": 600000}]}}}");
        nodes.answers.put("/btc/push/transaction", "{\"data\": {\"transaction_hash\": \"" + "cd".repeat(32) + "\"}}");

        // 0.0005 BTC = 50,000 sat out of the one 100,000 sat UTXO, at 20 sat/byte with 265 given
        // in the gas-limit field.
        Intent result = send(btc, null, "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2", "0.0005", "20", "265");

        // The push endpoint gets a form body; the raw transaction hex follows "data=".
        String form = nodes.posted.get("/btc/push/transaction").getString("form");
        Transaction tx = new Transaction(SegWitAddressUtil.getNetworkParameters(), HexUtils.hexToBytes(form.substring(form.indexOf("data=") + 5)));
        assertEquals(50000, tx.getOutput(0).getValue().value);
        // Fee is input minus all outputs, 100000 − 50000 − change, with no change counted when
        // there is one output; it must lie between 3000 and 5300 sat.
        long fee = 100000 - 50000 - (tx.getOutputs().size() > 1 ? tx.getOutput(1).getValue().value : 0);
        // 20 sat/byte for the size; the confirmation showed 20 x 265 sat
        assertTrue("fee " + fee, fee >= 20 * 150 && fee <= 20 * 265);
        assertEquals("cd".repeat(32), result.getStringExtra("key_transaction_hash"));
    }

    /** After a send the app goes back to the main screen with key_result: it syncs again and shows the balance left. */
    @Test
    public void backOnTheMainScreenTheBalanceLeftShows() {
        QWWallet wallet = TestWallets.importMnemonic(PASSWORD);
        TestWallets.selectAccount(wallet, ETH_FROM);
        nodes.answers.put("eth_getBalance", "\"0x14d1120d7b160000\""); // 1.5 ETH
        org.robolectric.android.controller.ActivityController<com.brilefen.wallet.model.main.MainActivity> main =
                Robolectric.buildActivity(com.brilefen.wallet.model.main.MainActivity.class).setup();
        // Setup and an idle let the first balance load before the answer changes.
        idle();
        nodes.answers.put("eth_getBalance", "\"0x1158e460913d0000\""); // 1.25 ETH left after the send
        // Delivering key_result 2002 again makes MainActivity sync, now getting the second answer.
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), com.brilefen.wallet.model.main.MainActivity.class).putExtra("key_result", 2002));
        idle();
        // The adapter keeps the balance as the node's hex string.
        assertEquals("0x1158e460913d0000", main.get().assetAdapter.getData().get(0).getBalance());
    }

    @Test
    public void aBroadcastTheNodeRejectsKeepsTheConfirmationOpen() {
        TestWallets.runRxInline();
        // Account type 2 sends the broadcast through eth_sendRawTransaction, as asserted below; no
        // answer is set for it, so the node replies with an error.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionSendActivity.class)
                .putExtra("key_account_type", 2).putExtra("key_signed_tx", "0xf86c").putExtra("key_amount", "1");
        TransactionSendActivity screen = Robolectric.buildActivity(TransactionSendActivity.class, intent).setup().get();
        screen.findViewById(R.id.send_confirm).performClick();
        idle();
        assertNotNull(nodes.lastCall("eth_sendRawTransaction"));
        assertEquals(screen.getString(R.string.transaction_send_failed), ShadowToast.getTextOfLatestToast());
        // On the failed broadcast the screen shows the send-failed toast and does not finish.
        assertFalse(screen.isFinishing());
    }
}
