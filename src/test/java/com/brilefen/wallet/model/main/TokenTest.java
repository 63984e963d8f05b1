/*
 * Tests adding and viewing tokens with one MockWebServer answering as three backends: an Ethereum
 * JSON-RPC node, a TRON node under /trx/ and an Etherscan-style explorer under /etherscan/.
 * startNode points AppConfig's node and explorer URLs at the server; the fields captured when the
 * instance is built hold the earlier URLs, and stopNode restores them, shuts the server and closes
 * the database. Tests open AddTokenActivity through the main screen's add-token entry, type a
 * contract and press the bottom button once to look it up and again to store it. They then build
 * MainActivity or OtherTokenDetailActivity to read balances and transfers built from the canned
 * answers. The isToken flag turns the node's contract answers off for the failure case.
 */
package com.brilefen.wallet.model.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.transaction.OtherTokenDetailActivity;
import com.selmedex.qpocket.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint8;

import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.AppConfig;
import unnamed.TestWallets;
import unnamed.TokenDao;

/**
 * Tokens: adding one by its contract (the lookup on the account's node, the stored token, a failed
 * lookup), and its detail screen with the transactions the explorer lists.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    /**
     * USDC and USDT are the contracts the server answers for, ETH and TRX the accounts holding
     * them, and OTHER only the counterparty of explorer transfers.
     */
    static final String USDC = "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48";
    static final String ETH = "0x9858effd232b4033e47d90003d41ec34ecaeda94";
    static final String OTHER = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";
    static final String TRX = "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH";
    static final String USDT = "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t";

    /**
     * JUnit builds a new instance per test, so every test gets its own server.
     */
    MockWebServer server = new MockWebServer();
    /**
     * Read when the instance is built, before startNode overwrites AppConfig, so stopNode can put
     * the earlier URLs back.
     */
    String ethUrl = AppConfig.ethUrl;
    String etherscanUrl = AppConfig.etherscanUrl;
    String etherscanCnUrl = AppConfig.etherscanCnUrl;
    String trxUrl = AppConfig.trxUrl;
    QWWallet wallet;
    /**
     * Cleared by the failure test before it opens the add screen.
     */
    boolean isToken = true;

    /** An Ethereum node answering eth_call for name(), symbol() and decimals() of one contract. */
    @Before
    public void startNode() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // GET requests go to the explorer; POSTs are node calls carrying a JSON body.
                    if ("GET".equals(request.getMethod())) {
                        return explorer(request);
                    }
                    JSONObject body = new JSONObject(request.getBody().readUtf8());
                    // TRON calls are told apart by path, so they skip the JSON-RPC handling below.
                    if (request.getPath().startsWith("/trx/")) {
                        return tron(body);
                    }
                    // call is null when the first param is not an object, as with eth_getBalance's
                    // address string; it is only read after the method has been checked to be
                    // eth_call.
                    JSONObject call = body.getJSONArray("params").optJSONObject(0);
                    // Any method other than eth_getBalance and the matched eth_call gets the empty
                    // result 0x.
                    String result = "eth_getBalance".equals(body.getString("method")) ? "0x1bc16d674ec80000" : "0x"; // 2 ETH
                    // With isToken false every call to the contract gets 0x, which the add screen
                    // treats as no token.
                    if ("eth_call".equals(body.getString("method")) && USDC.equalsIgnoreCase(call.getString("to")) && isToken) {
                        String data = call.getString("data");
                        // The leading selector picks the answer: the first three give the name,
                        // the symbol and 6 decimals. The fourth matches only with the ETH account
                        // left-padded by 24 zero hex digits as its argument, and gives 42,500,000,
                        // which at 6 decimals is 42.5.
                        result = data.startsWith("0x06fdde03") ? abi(new Utf8String("USD Coin"))
                                : data.startsWith("0x95d89b41") ? abi(new Utf8String("USDC"))
                                : data.startsWith("0x313ce567") ? abi(new Uint8(6))
                                : data.startsWith("0x70a08231000000000000000000000000" + ETH.substring(2)) ? abi(new Uint256(42_500_000)) : "0x";
                    }
                    // The reply echoes the request's id, the field JSON-RPC clients use to match a
                    // reply to its request.
                    return new MockResponse().setBody(new JSONObject().put("jsonrpc", "2.0")
                            .put("id", body.get("id")).put("result", result).toString());
                } catch (Exception e) {
                    // Any parse error or missing field answers 500 rather than throwing out of the
                    // dispatcher.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        AppConfig.ethUrl = server.url("/").toString();
        // Both explorer URLs share one prefix, so explorer() sees /etherscan/api whichever one the
        // app uses.
        AppConfig.etherscanUrl = AppConfig.etherscanCnUrl = server.url("/etherscan/").toString();
        AppConfig.trxUrl = server.url("/trx/").toString();
    }

    /** The TRON node's constant call of one TRC20 contract: name, symbol, decimals, balanceOf the TRX account. */
    static MockResponse tron(JSONObject body) throws Exception {
        String function = body.optString("function_selector");
        // decodeChecked drops the checksum, and bytes 1 to 20 skip the leading prefix byte and
        // keep the 20-byte account, written as 40 hex digits to compare with the end of the call's
        // parameter.
        String holder = org.web3j.utils.Numeric.toHexStringNoPrefix(java.util.Arrays.copyOfRange(org.bitcoinj.core.Base58.decodeChecked(TRX), 1, 21));
        // Only the USDT contract answers. Its balanceOf needs the TRX account at the end of the
        // parameter and gives 25,000,000, which is 25 at 6 decimals; every other case yields null.
        org.web3j.abi.datatypes.Type<?> value = !USDT.equals(body.optString("contract_address")) ? null
                : "name()".equals(function) ? new Utf8String("Tether USD") : "symbol()".equals(function) ? new Utf8String("USDT")
                : "decimals()".equals(function) ? new Uint8(6)
                : "balanceOf(address)".equals(function) && body.getString("parameter").endsWith(holder) ? new Uint256(25_000_000) : null;
        // null becomes an empty object; otherwise the ABI words without 0x go into constant_result
        // next to result.result set to true.
        return new MockResponse().setBody(value == null ? "{}" : new JSONObject().put("result", new JSONObject().put("result", true))
                .put("constant_result", new JSONArray().put(abi(value).substring(2))).toString());
    }

    /** Etherscan's tokentx list of the account for the token: one transfer out, one in. */
    static MockResponse explorer(RecordedRequest request) throws Exception {
        okhttp3.HttpUrl url = request.getRequestUrl();
        JSONArray result = new JSONArray();
        // tokentx answers only for USDC and the ETH account, both matched ignoring case. Page 1
        // holds a newer send of 1,500,000 (1.5 USDC) and an older receive, page 2 one older
        // receive, and any other page is empty.
        if ("/etherscan/api".equals(url.encodedPath()) && "tokentx".equals(url.queryParameter("action"))
                && USDC.equalsIgnoreCase(url.queryParameter("contractaddress")) && ETH.equalsIgnoreCase(url.queryParameter("address"))) {
            if ("1".equals(url.queryParameter("page"))) {
                result.put(transfer("0x" + repeat("a"), ETH, OTHER, "1500000", "1600000100"));
                result.put(transfer("0x" + repeat("b"), OTHER, ETH, "2000000", "1600000000"));
            } else if ("2".equals(url.queryParameter("page"))) {
                result.put(transfer("0x" + repeat("c"), OTHER, ETH, "700000", "1500000000"));
            }
        } else if ("txlist".equals(url.queryParameter("action")) && "1".equals(url.queryParameter("page"))) {
            result.put(transfer("0x" + repeat("e"), OTHER, ETH, "1000000000000000000", "1600000200").put("isError", "0").put("txreceipt_status", "1"));
        }
        // Every answer, an empty list included, reports status 1 and message OK.
        return new MockResponse().setBody(new JSONObject().put("status", "1").put("message", "OK").put("result", result).toString());
    }

    static String repeat(String digit) {
        // Builds 64 NUL characters and replaces each with the digit, so 0x plus the result is a
        // 32-byte hash of one repeated digit.
        return new String(new char[64]).replace("\0", digit);
    }

    static JSONObject transfer(String hash, String from, String to, String value, String time) throws Exception {
        // Fills the fields a tokentx or txlist row carries; only hash, from, to, value and
        // timeStamp vary between calls.
        return new JSONObject().put("blockNumber", "10900000").put("timeStamp", time).put("hash", hash)
                .put("nonce", "7").put("blockHash", "0x" + repeat("d")).put("from", from).put("contractAddress", USDC)
                .put("to", to).put("value", value).put("tokenName", "USD Coin").put("tokenSymbol", "USDC")
                .put("tokenDecimal", "6").put("transactionIndex", "3").put("gas", "60000").put("gasPrice", "20000000000")
                .put("gasUsed", "50000").put("cumulativeGasUsed", "900000").put("input", "deprecated").put("confirmations", "12");
    }

    static String abi(org.web3j.abi.datatypes.Type<?> value) {
        // The constructor encoder given one value yields the same ABI words a call returns for
        // that single result; 0x is prefixed as an eth_call result carries it.
        return "0x" + FunctionEncoder.encodeConstructor(Collections.singletonList(value));
    }

    @After
    public void stopNode() throws Exception {
        // Puts back the URLs read when the instance was built, so static AppConfig does not carry
        // this server into later tests.
        AppConfig.ethUrl = ethUrl;
        AppConfig.etherscanUrl = etherscanUrl;
        AppConfig.etherscanCnUrl = etherscanCnUrl;
        AppConfig.trxUrl = trxUrl;
        server.shutdown();
        TestWallets.closeDatabase();
    }

    AddTokenActivity openOnEthAccount() {
        return openAddToken(ETH, USDC);
    }

    AddTokenActivity openAddToken(String account, String contract) {
        // Each call imports the wallet anew and keeps it in the field for tests that build intents
        // from it.
        wallet = TestWallets.importMnemonic("pass1234");
        TestWallets.selectAccount(wallet, account);
        wallet.setCurrentAddress(account);
        // the assets tab's add-token entry opens the screen on the current wallet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent started by the add-token entry is taken from the shadow and opened as the add
        // screen.
        main.findViewById(R.id.tv_add_token).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddTokenActivity activity = Robolectric.buildActivity(AddTokenActivity.class, intent).setup().get();
        activity.addressInput.setText(contract);
        // The first bottom click looks the contract up; the idle lets the node's answers arrive
        // before the activity is returned, and a second click then stores the token.
        activity.findViewById(R.id.bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aTokenLookedUpByContractIsAddedToTheEthAccount() {
        AddTokenActivity activity = openOnEthAccount();
        assertEquals(View.VISIBLE, activity.tokenInfoLayout.getVisibility());
        assertEquals("USD Coin", activity.tokenName.getText().toString());
        assertEquals("USDC", activity.tokenSymbol.getText().toString());
        assertEquals("6", activity.tokenDecimals.getText().toString());

        // The second bottom click stores the token and finishes with RESULT_OK carrying the
        // lowercase contract.
        activity.findViewById(R.id.bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(USDC, shadowOf(activity).getResultIntent().getStringExtra("key_token_address"));
        QWToken stored = new TokenDao(RuntimeEnvironment.getApplication()).findByAddress(USDC);
        assertEquals("USDC", stored.getSymbol());
        // ETH accounts list the tokens of type 2
        boolean listed = false;
        // Marks listed if any type 2 token has the USDC address.
        for (QWToken token : new TokenDao(RuntimeEnvironment.getApplication()).getTokensByType(2)) {
            listed |= USDC.equals(token.getAddress());
        }
        assertTrue(listed);
    }

    @Test
    public void aContractThatIsNoTokenShowsTheErrorAndStoresNothing() {
        // Cleared before opening so the lookup already meets the 0x answers.
        isToken = false;
        AddTokenActivity activity = openOnEthAccount();
        // A failed lookup hides both the token details and the progress bar and shows the ETH
        // error toast.
        assertEquals(View.GONE, activity.tokenInfoLayout.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(activity.getString(R.string.add_token_invalid_eth), ShadowToast.getTextOfLatestToast());
        assertNull(new TokenDao(RuntimeEnvironment.getApplication()).findByAddress(USDC));
    }

    /** The balance sync that the main screen runs reads the added token's balance from its contract. */
    @Test
    public void theAddedTokensBalanceComesFromTheNode() {
        // openOnEthAccount leaves the lookup shown; this click stores USDC before the new
        // MainActivity runs its balance sync.
        openOnEthAccount().findViewById(R.id.bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.brilefen.wallet.api.db.table.QWBalance usdc = null;
        // Keeps the last row whose token symbol is USDC.
        for (com.brilefen.wallet.api.db.table.QWBalance row : main.assetAdapter.getData()) {
            usdc = "USDC".equals(row.getQWToken().getSymbol()) ? row : usdc;
        }
        assertEquals("0x2887fa0", usdc.getBalance()); // 42.5 USDC on the assets tab

        main.openAsset(usdc); // the row's balance goes along to the token's detail
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("0x2887fa0", ((com.brilefen.wallet.api.db.table.QWBalance) intent.getParcelableExtra("key_balance")).getBalance());
        OtherTokenDetailActivity detail = Robolectric.buildActivity(OtherTokenDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 42,500,000 at 6 decimals is shown as 42.5.
        assertEquals("42.5", detail.balanceText.getText().toString());
    }

    /** On a TRX account the lookup and the balance sync ask the TRON node's constant call of the TRC20 contract. */
    @Test
    public void aTronTokenIsLookedUpAndItsBalanceReadOnTheTronNode() {
        AddTokenActivity activity = openAddToken(TRX, USDT);
        // The three fields joined show the TRON node's name, symbol and decimals for USDT.
        assertEquals("Tether USD / USDT / 6", activity.tokenName.getText() + " / " + activity.tokenSymbol.getText() + " / " + activity.tokenDecimals.getText());
        activity.findViewById(R.id.bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, new TokenDao(RuntimeEnvironment.getApplication()).findByAddress(USDT).getType()); // a TRX token

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String usdt = null;
        // Keeps the balance of the last row whose token symbol is USDT.
        for (com.brilefen.wallet.api.db.table.QWBalance row : main.assetAdapter.getData()) {
            usdt = "USDT".equals(row.getQWToken().getSymbol()) ? row.getBalance() : usdt;
        }
        assertEquals("0x17d7840", usdt); // 25 USDT
    }

    /** The ETH row of the assets tab opens the coin's detail, which lists the account's transactions from the explorer. */
    @Test
    public void theEthDetailListsTheAccountsTransactions() {
        wallet = TestWallets.importMnemonic("pass1234");
        TestWallets.selectAccount(wallet, ETH);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No token has been added in this test, so row 0 is taken as the coin's own row.
        main.openAsset(main.assetAdapter.getItem(0));
        OtherTokenDetailActivity detail = Robolectric.buildActivity(OtherTokenDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only txlist has rows for the coin, so the page holds one transaction, the hash of
        // repeated e digits.
        List<QWTransaction> list = detail.viewModel.transactionPage().getValue().getTransactions();
        assertEquals(1, list.size());
        assertEquals("0x" + repeat("e"), list.get(0).getTxId());
        assertEquals(View.VISIBLE, detail.viewPager.getVisibility());
    }

    /** Opens the added token from the account's list: its transfers come from the explorer, and receiving names its network. */
    @Test
    public void theAddedTokenShowsItsTransfersAndReceivesOnItsNetwork() {
        AddTokenActivity add = openOnEthAccount();
        add.findViewById(R.id.bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QWToken token = new TokenDao(RuntimeEnvironment.getApplication()).findByAddress(USDC);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherTokenDetailActivity.class)
                .putExtra("key_wallet", wallet).putExtra("key_token", token);
        OtherTokenDetailActivity detail = Robolectric.buildActivity(OtherTokenDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<QWTransaction> list = detail.viewModel.tokenTransactions().getValue();
        assertEquals("42.5", detail.balanceText.getText().toString()); // the balance is asked of the node with the list
        assertEquals(2, list.size());
        // Page 1 keeps the explorer's order; the a transfer comes from the ETH account, so it is a
        // send of 1,500,000, stored as hex 0x16e360.
        assertEquals("0x" + repeat("a"), list.get(0).getTxId());
        assertEquals("send", list.get(0).getDirection());
        assertEquals("0x16e360", list.get(0).getAmount());
        assertEquals("receive", list.get(1).getDirection());
        assertEquals(View.VISIBLE, detail.viewPager.getVisibility());
        assertEquals(View.GONE, detail.emptyView.getVisibility());
        // scrolling to the end loads the next page
        detail.fetchTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        List<QWTransaction> more = detail.viewModel.transactionPage().getValue().getTransactions();
        // Page 2's single receive is appended after the first two.
        assertEquals(3, more.size());
        assertEquals("0x" + repeat("c"), more.get(2).getTxId());

        // The copy button opens the receive screen for this token, carrying the contract and
        // AppConfig.chainId as its network id; the -1 default only shows if that extra is absent.
        detail.findViewById(R.id.copy_button).performClick();
        Intent receive = shadowOf(detail).getNextStartedActivity();
        assertEquals(WalletBitmapAddressActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals(USDC, receive.getStringExtra("key_token_address"));
        assertEquals(AppConfig.chainId, receive.getIntExtra("key_token_network_id", -1));
    }
}
