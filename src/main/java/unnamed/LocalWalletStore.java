/*
 * Turns the wallet's stored tokens, balances and transactions into list items, and makes read-only
 * contract calls to fill them. Each public Single or Observable wraps a blocking body in
 * fromCallable, so the database and network work runs only on subscription, on the caller's
 * scheduler. The two static call overloads are the only route to the nodes here: the type-based
 * one picks the Ethereum, QuarkChain or TRON path, and the URL-based one posts a JSON-RPC call and
 * returns its hex result. Fetched balances are written to BalanceRepository before the stored rows
 * are read back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWPublicScale;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.j256.ormlite.dao.Dao;
import com.selmedex.qpocket.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.Utils;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint128;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint64;
import org.web3j.abi.datatypes.generated.Uint8;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The wallet's stored tokens, balances and transactions as list items, plus read-only contract
 * calls: token details (name, symbol, decimals), token balances (balanceOf) and the QuarkChain
 * native-token gas reserves (GeneralNativeTokenManager: gasReserves and gasReserveBalance).
 */
public class LocalWalletStore {
    /**
     * Number of tokens listTokensPage returns per page.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Content type of every JSON-RPC body posted by call(url, method, to, data).
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** The stored record first; a later database change is seen on the next subscription. */
    public Observable<TokenWrapper> observeTokenRecords(Context context, QWAccount account, QWToken token) {
        return Observable.fromCallable(() -> record(context, account, token, false));
    }

    public Single<TokenWrapper> getLocalTokenRecord(Context context, QWAccount account, QWToken token) {
        return Single.fromCallable(() -> record(context, account, token, false));
    }

    /** Like getLocalTokenRecord, with a QuarkChain balance summed over all chains and shards. */
    public Single<TokenWrapper> loadTokenRecord(Context context, QWAccount account, QWToken token) {
        return Single.fromCallable(() -> record(context, account, token, true));
    }

    /**
     * Starts from the single stored balance; with allShards on a QuarkChain account, every stored
     * row for the token is summed instead. For rows holding 16 and 32, the first row's object gets
     * the sum 48 as hex and is wrapped. With no rows, the single lookup is kept as is, possibly
     * null.
     */
    public TokenWrapper record(Context context, QWAccount account, QWToken token, boolean allShards) {
        BalanceRepository balances = new BalanceRepository(context);
        QWBalance balance = balances.findBalance(account, token);
        if (allShards && account.isQKC()) {
            List<QWBalance> all = balances.findBalances(account, token);
            if (all != null && !all.isEmpty()) {
                BigInteger sum = BigInteger.ZERO;
                for (QWBalance b : all) {
                    sum = sum.add(HexUtils.toBigInteger(b.getBalance()));
                }
                balance = all.get(0);
                balance.setBalance(HexUtils.toHexString(sum));
            }
        }
        return new TokenWrapper(token, balance);
    }

    /**
     * The account's balances of the token, one per chain and shard for QuarkChain. A contract
     * token's (ERC20, QRC20, TRC20) balanceOf is read from the account's node and stored first.
     */
    public Single<QWBalance[]> loadTokenBalances(Context context, QWAccount account, QWToken token) {
        return Single.fromCallable(() -> {
            // A token address of at least 40 hex digits after stripping is treated as a contract.
            // A native coin takes neither branch, and only its stored rows are returned.
            if ((account.isEth() || account.isQKC()) && HexUtils.strip(token.getAddress()).length() >= 40) {
                // substring(0, 40) keeps the 20-byte recipient, so a longer QuarkChain address is
                // queried by its recipient alone.
                String data = FunctionEncoder.encode(new Function("balanceOf", Collections.singletonList(
                        new Address(HexUtils.strip(account.getAddress()).substring(0, 40))), Collections.emptyList()));
                // Ethereum uses eth_call on the Ethereum node; QuarkChain uses its own call method
                // on the QuarkChain node.
                String balance = call(account.isEth() ? AppConfig.ethUrl : AppConfig.qkcUrl, account.isEth() ? "eth_call" : "call", token.getAddress(), data);
                // Parsing and re-encoding normalises the hex before it is stored. A failed call
                // throws before this line, so nothing is stored and the Single errors.
                new BalanceRepository(context).updateBalance(account, token, HexUtils.toHexString(HexUtils.toBigInteger(balance)));
            } else if (account.isTRX() && AddressFormatValidator.isTrxAddress(token.getAddress())) {
                // The decoded TRON account bytes are turned to hex and their first two characters
                // dropped before they become the balanceOf argument.
                String balance = call(2, token.getAddress(), new Function("balanceOf", Collections.singletonList(new Address(
                        HexUtils.bytesToHex(AddressFormatValidator.decodeTrxAddress(account.getAddress())).substring(2))), Collections.emptyList()));
                new BalanceRepository(context).updateBalance(account, token, HexUtils.toHexString(HexUtils.toBigInteger(balance)));
            }
            List<QWBalance> list = new BalanceRepository(context).findBalances(account, token);
            // No stored rows give an empty array rather than null.
            return list == null ? new QWBalance[0] : list.toArray(new QWBalance[0]);
        });
    }

    /** The stored balance (hex) of the token for the account with that address, "0x0" if none. */
    public Single<String> getTokenBalanceLocal(Context context, String address, QWToken token) {
        return Single.fromCallable(() -> {
            QWAccount account = new AccountLoader(context).findByAddress(address);
            QWBalance balance = account == null ? null : new BalanceRepository(context).findBalance(account, token);
            // A missing account, a missing row and an empty stored value all give "0x0".
            return balance == null || TextUtils.isEmpty(balance.getBalance()) ? "0x0" : balance.getBalance();
        });
    }

    public Single<Boolean> checkTokenExists(Context context, QWToken token) {
        return Single.fromCallable(() -> new TokenDao(context).findByAddress(token.getAddress()) != null);
    }

    /** The tokens of the account's chain, PAGE_SIZE from offset. */
    public Single<List<QWToken>> listTokensPage(Context context, QWAccount account, int offset) {
        return Single.fromCallable(() -> {
            List<QWToken> all = new TokenDao(context).getTokensByType(account.getType());
            // An offset at or past the end gives an empty list; for example, 45 tokens with offset
            // 40 give items 40 to 44.
            if (all == null || offset >= all.size()) {
                return new ArrayList<QWToken>();
            }
            // Copying the sublist detaches the result from the DAO's list. A negative offset is
            // clamped to 0 while the end stays offset + PAGE_SIZE, so offset -5 gives the first 15
            // tokens.
            return new ArrayList<>(all.subList(Math.max(0, offset), Math.min(all.size(), offset + PAGE_SIZE)));
        });
    }

    /** Tokens of the account's chain whose symbol, name or address contains the query. */
    public Single<List<QWToken>> searchTokens(QWAccount account, String query) {
        return Single.fromCallable(() -> {
            List<QWToken> found = new ArrayList<>();
            List<QWToken> all = new TokenDao(MainApplication.getInstance()).getTokensByType(account.getType());
            // The query is trimmed and lower-cased, and contains() lower-cases each field, so
            // matching ignores case. An empty query matches every token with any non-null symbol,
            // name or address.
            String q = query == null ? "" : query.trim().toLowerCase();
            if (all != null) {
                for (QWToken token : all) {
                    if (contains(token.getSymbol(), q) || contains(token.getName(), q) || contains(token.getAddress(), q)) {
                        found.add(token);
                    }
                }
            }
            return found;
        });
    }

    public static boolean contains(String text, String q) {
        return text != null && text.toLowerCase().contains(q);
    }

    /**
     * The public sales of LeanCloud's PublicSale list, stored with their tokens; page is the chain
     * type (1 QuarkChain, 2 Ethereum), 0 for all.
     */
    public Observable<List<QWPublicScale>> observePublicScales(Context context, int page, boolean refresh) {
        return Observable.fromCallable(() -> {
            Dao<QWPublicScale, Integer> dao = DatabaseHelper.getHelper(context).getDao(QWPublicScale.class);
            // The remote list is fetched before the local table is cleared, so a failed fetch
            // throws and leaves the stored sales in place.
            List<AVObject> sales = new AVQuery<>("PublicSale").find();
            // Every subscription deletes all stored sales and rebuilds them from the fetched list.
            dao.deleteBuilder().delete();
            for (AVObject sale : sales) {
                TokenDao tokenDao = new TokenDao(context);
                QWToken token = tokenDao.findByAddress(sale.getString("address"));
                // A token not yet stored is built from the sale's fields and inserted, so later
                // lookups by that address find it.
                if (token == null) {
                    token = new QWToken();
                    token.setAddress(sale.getString("address"));
                    token.setSymbol(sale.getString("symbol"));
                    token.setName(sale.getString("name"));
                    token.setDecimals(sale.getString("decimals"));
                    token.setType(sale.getInt("type"));
                    token.setChainId(sale.getInt("chainId"));
                    token.setIsNative(sale.getInt("isNative"));
                    token.setIconPath(sale.getString("iconPath"));
                    token.setDescriptionCn(sale.getString("descriptionCn"));
                    token.setDescriptionEn(sale.getString("descriptionEn"));
                    tokenDao.insert(token);
                }
                QWPublicScale scale = new QWPublicScale();
                scale.setToken(token);
                scale.setBuyRate(sale.getString("buyRate"));
                scale.setAvailability(sale.getString("availability"));
                scale.setStartTime(sale.getLong("startTime"));
                scale.setEndTime(sale.getLong("endTime"));
                dao.create(scale);
            }
            List<QWPublicScale> all = dao.queryForAll();
            List<QWPublicScale> out = new ArrayList<>();
            for (QWPublicScale scale : all) {
                // Sales without a token pass every filter; the others need their token type to
                // equal page.
                if (page == 0 || scale.getToken() == null || scale.getToken().getType() == page) {
                    out.add(scale);
                }
            }
            return out;
        });
    }

    /** The balance item of the account's own coin, then its stored transactions, newest first. */
    public ArrayList<TokenWrapper> getLocalTransactions(Context context, QWAccount account) {
        ArrayList<TokenWrapper> items = new ArrayList<>();
        // The balance item comes first, ahead of the transactions.
        items.add(WalletItemFactory.createBalanceItem(context, account, true));
        items.addAll(transactionItems(context, account));
        return items;
    }

    /** The account's transactions as stored after the sync that precedes this call. */
    public ArrayList<TokenWrapper> fetchRemoteTransactions(ObservableEmitter<ArrayList<TokenWrapper>> e, Context context,
                                                           QWAccount account, boolean showModal) {
        // A disposed emitter gives null instead of a list, so callers see null rather than an
        // empty list.
        if (e.isDisposed()) {
            return null;
        }
        return transactionItems(context, account);
    }

    public ArrayList<TokenWrapper> transactionItems(Context context, QWAccount account) {
        ArrayList<TokenWrapper> items = new ArrayList<>();
        // Only transactions of the account's main token are listed.
        QWToken token = WalletItemFactory.mainToken(new TokenDao(context), account);
        try {
            Dao<QWTransaction, Integer> dao = DatabaseHelper.getHelper(context).getDao(QWTransaction.class);
            // A descending timestamp puts the newest first; rows must match both the account id
            // and the token id.
            List<QWTransaction> list = dao.queryBuilder().orderBy("timestamp", false).where()
                    .eq("account_id", account.getId()).and().eq("token_id", token.id).query();
            for (QWTransaction t : list) {
                items.add(new TokenWrapper(t));
            }
        } catch (SQLException ex) {
            // A database error is printed, and an empty list is returned instead of an error.
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * The token at a contract address: the stored one, else name, symbol and decimals read from
     * the contract (the add-token screen's address type: 3 Ethereum, 2 TRON, else QuarkChain) and stored
     * with the token's type (1 QKC, 2 ETH, 3 TRX) and the network it was read from.
     */
    public Single<QWToken> loadTokenByAddress(Context context, String address, int type) {
        return Single.fromCallable(() -> {
            TokenDao tokenDao = new TokenDao(context);
            QWToken stored = tokenDao.findByAddress(address);
            // A stored token is returned without any network call.
            if (stored != null) {
                return stored;
            }
            // Three separate calls read name, symbol and decimals; a JSON-RPC error in any of them
            // throws and fails the Single.
            String name = decodeString(call(type, address,
                    new Function("name", Collections.emptyList(), Collections.singletonList(new TypeReference<Utf8String>() {}))));
            String symbol = decodeString(call(type, address,
                    new Function("symbol", Collections.emptyList(), Collections.singletonList(new TypeReference<Utf8String>() {}))));
            List<Type> decimals = FunctionReturnDecoder.decode(call(type, address,
                    new Function("decimals", Collections.emptyList(), Collections.singletonList(new TypeReference<Uint8>() {}))),
                    Utils.convert(Collections.singletonList(new TypeReference<Uint8>() {})));
            // An empty symbol or no decoded decimals means the address is rejected as a token
            // contract.
            if (TextUtils.isEmpty(symbol) || decimals.isEmpty()) {
                throw new IllegalArgumentException("not a token contract: " + address);
            }
            QWToken token = new QWToken();
            token.setAddress(address);
            token.setName(name);
            token.setSymbol(symbol);
            // The uint8 decimals, for example 18, are kept as the string "18".
            token.setDecimals(String.valueOf(((BigInteger) decimals.get(0).getValue()).intValue()));
            // Maps the add-token screen's numbering onto the token type: 3 (Ethereum) becomes 2, 2
            // (TRON) becomes 3, and any other value, such as 1, stays.
            token.setType(type == 3 ? 2 : type == 2 ? 3 : type);
            // Ethereum tokens take AppConfig.chainId; TRON and QuarkChain tokens take
            // AppConfig.networkId.
            token.setChainId(type == 3 ? (int) AppConfig.chainId : AppConfig.networkId.intValue());
            return token;
        });
    }

    public static String decodeString(String result) {
        List<Type> values = FunctionReturnDecoder.decode(result,
                Utils.convert(Collections.singletonList(new TypeReference<Utf8String>() {})));
        // An empty result such as "0x" decodes to no values and gives "".
        return values.isEmpty() ? "" : values.get(0).getValue().toString();
    }

    /** gasReserves(tokenId) of the native token manager at contractAddress: admin and refund rate (percent / 100). */
    public ReserveInfo getReserveInfo(Context context, BigInteger tokenId, String contractAddress) throws Exception {
        // The token id is encoded as uint128, the argument type gasReserves takes.
        String data = FunctionEncoder.encode(new Function("gasReserves",
                Collections.singletonList(new Uint128(tokenId)), Collections.emptyList()));
        // The result is decoded as address, uint64, uint128, uint128; only the first two values
        // are used.
        List<Type> values = FunctionReturnDecoder.decode(call(AppConfig.qkcUrl, "call", contractAddress, data),
                Utils.convert(Arrays.asList(new TypeReference<Address>() {}, new TypeReference<Uint64>() {},
                        new TypeReference<Uint128>() {}, new TypeReference<Uint128>() {})));
        if (values.size() < 2) {
            return null;
        }
        // The uint64 refund is moved two decimal places, so 150 becomes 1.50.
        BigInteger refund = (BigInteger) values.get(1).getValue();
        return new ReserveInfo(values.get(0).toString(), new BigDecimal(refund).movePointLeft(2));
    }

    /** gasReserveBalance(tokenId, reserveAddress) in QKC (18 decimals). */
    public BigDecimal getReserveBalance(Context context, String reserveAddress, BigInteger tokenId, String contractAddress) throws Exception {
        // The reserve address is cut to its first 40 hex digits, the 20-byte recipient, for the
        // address argument.
        String data = FunctionEncoder.encode(new Function("gasReserveBalance",
                Arrays.asList(new Uint128(tokenId), new Address(HexUtils.strip(reserveAddress).substring(0, 40))),
                Collections.emptyList()));
        List<Type> values = FunctionReturnDecoder.decode(call(AppConfig.qkcUrl, "call", contractAddress, data),
                Utils.convert(Collections.singletonList(new TypeReference<Uint256>() {})));
        if (values.isEmpty()) {
            return null;
        }
        // The uint256 in 18-decimal units is scaled down, so 1500000000000000000 gives 1.5.
        return new BigDecimal((BigInteger) values.get(0).getValue()).movePointLeft(18);
    }

    /**
     * A read-only call of the function on the contract by the add-token screen's address type: the
     * TRON node's constant contract call for 2 (the contract as its own caller), else over JSON-RPC.
     */
    public static String call(int type, String contract, Function function) throws Exception {
        // web3j encodes the call as "0x", the four-byte selector as eight hex digits, then the
        // arguments.
        String data = FunctionEncoder.encode(function);
        if (type != 2) {
            return call(type == 3 ? AppConfig.ethUrl : AppConfig.qkcUrl, type == 3 ? "eth_call" : "call", contract, data);
        }
        // The TRON call needs the function signature, built here from the input types, for example
        // balanceOf(address).
        String[] types = new String[function.getInputParameters().size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = function.getInputParameters().get(i).getTypeAsString();
        }
        // substring(10) drops "0x" and the selector, leaving only the encoded arguments. "0x" is
        // put back on the result so it decodes like a JSON-RPC result.
        return "0x" + new TronGridClient().constantCall(contract, contract,
                function.getName() + "(" + TextUtils.join(",", types) + ")", data.substring(10));
    }

    /** A read-only contract call over JSON-RPC; the result as "0x" hex. */
    public static String call(String url, String method, String to, String data) throws Exception {
        // The call object carries only to and data, and params asks for it to run against the
        // latest block.
        JSONObject tx = new JSONObject().put("to", to).put("data", data);
        JSONObject body = new JSONObject()
                .put("jsonrpc", "2.0")
                .put("id", 1)
                .put("method", method)
                .put("params", new JSONArray().put(tx).put("latest"));
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            // A missing body is read as an empty object, which gives "0x" below.
            JSONObject json = new JSONObject(response.body() == null ? "{}" : response.body().string());
            // A JSON-RPC error object is thrown as an IllegalStateException carrying its text, so
            // the caller's Single fails.
            if (json.has("error")) {
                throw new IllegalStateException(json.get("error").toString());
            }
            return json.optString("result", "0x");
        }
    }
}
