/*
 * Talks to a TRON node and a TRON explorer over HTTP JSON, and signs transactions locally with
 * web3j key pairs. Most operations share one path. A POST gets an unsigned transaction from the
 * node; rawData takes its raw_data_hex, and sign hashes that with SHA-256 and signs the digest.
 * encode wraps the raw data and signature as a Transaction message, and broadcast sends the hex
 * and returns the txid. Each public Rx method runs its blocking work inside a callable, most of
 * them on Schedulers.io, so failures reach subscribers as errors. The only state kept is the Gson
 * instance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxAllTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxTransaction;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.bitcoinj.core.Base58;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Sign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Arrays;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The TRON client: the node's HTTP API (TronGrid style, POST wallet/..., base58 addresses) at
 * AppConfig.trxUrl and the explorer's lists (TronScan style, GET api/...) at AppConfig.trxScanUrl.
 * Transactions travel as hex of the Transaction message: raw_data (field 1), signatures (field 2).
 * TRX amounts are in TRX, token amounts in the token's smallest unit.
 */
public class TronGridClient implements TrxRpcClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One TRX is 1,000,000 sun; sun() multiplies by this to give the node's integer amounts.
     */
    private static final BigDecimal SUN_PER_TRX = BigDecimal.valueOf(1000000L);
    /** Most sun a TRC20 transfer may burn for energy. */
    private static final long FEE_LIMIT = 10000000L;
    /** Bytes the node adds to a transaction's size for its result when charging bandwidth. */
    private static final int RESULT_SIZE = 64;
    /** TRON's broadcast response codes, by number. */
    private static final String[] RESPONSE_CODES = {"SUCCESS", "SIGERROR", "CONTRACT_VALIDATE_ERROR", "CONTRACT_EXE_ERROR",
            "BANDWITH_ERROR", "DUP_TRANSACTION_ERROR", "TAPOS_ERROR", "TOO_BIG_TRANSACTION_ERROR",
            "TRANSACTION_EXPIRATION_ERROR", "SERVER_BUSY", "NO_CONNECTION", "NOT_ENOUGH_EFFECTIVE_CONNECTION"};

    /**
     * Gson is thread-safe, so this one instance serves every callable at once.
     */
    private final Gson gson = new Gson();

    public TronGridClient() {
    }

    // ---- HTTP

    public JsonObject post(String path, JsonObject body) throws IOException {
        // This sets visible to true on the caller's own body object, so addresses are sent and
        // returned in base58.
        body.addProperty("visible", true);
        Request request = new Request.Builder()
                .url(AppConfig.trxUrl + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        JsonObject json = execute(request);
        // The node can answer HTTP 200 with an Error field, which becomes an IOException naming
        // the path.
        if (json.has("Error")) {
            throw new IOException("TRON " + path + ": " + json.get("Error").getAsString());
        }
        return json;
    }

    public JsonObject execute(Request request) throws IOException {
        // try-with-resources closes the response on every path, including when an exception is
        // thrown.
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("TRON " + request.url() + ": HTTP " + response.code());
            }
            JsonObject json = gson.fromJson(response.body().string(), JsonObject.class);
            // Gson returns null for an empty body. An empty object is used instead, so later has()
            // checks simply find nothing.
            return json == null ? new JsonObject() : json;
        }
    }

    /** The "data" list of an explorer query. */
    public <T> T scan(String path, Class<T> type) throws IOException {
        JsonObject json = execute(new Request.Builder().url(AppConfig.trxScanUrl + path).build());
        // A missing data key parses as an empty JSON array, so array types come back with length
        // zero rather than null.
        return gson.fromJson(json.has("data") ? json.get("data") : new JsonArray(), type);
    }

    public static long getLong(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        // A missing or JSON-null value counts as 0, so an empty response reads as all zeros.
        return value == null || value.isJsonNull() ? 0L : value.getAsLong();
    }

    public static JsonObject body(String name, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(name, value);
        return body;
    }

    public static long sun(double trx) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 becomes exactly
        // 100000 sun. longValue drops any fraction of a sun, so 1.0000005 TRX gives 1000000.
        return BigDecimal.valueOf(trx).multiply(SUN_PER_TRX).longValue();
    }

    // ---- accounts

    /** The account as the Account message (Telemetry): balance, frozen list, bandwidth use, energy stake. */
    public Telemetry fetchAccount(String address) throws IOException {
        JsonObject json = post("wallet/getaccount", body("address", address));
        Telemetry account = new Telemetry();
        // Set only when the address decodes; otherwise data_ keeps its default.
        byte[] addressBytes = AddressFormatValidator.decodeTrxAddress(address);
        if (addressBytes != null) {
            account.data_ = ByteString.copyFrom(addressBytes);
        }
        account.startTime_ = getLong(json, "balance");
        account.requestCount_ = getLong(json, "net_usage");
        account.sampleCount_ = getLong(json, "free_net_usage");
        if (json.has("frozen")) {
            // The list is sized to the frozen array, then filled with one Range per entry.
            account.spans_ = account.spans_.mutableCopyWithCapacity(json.getAsJsonArray("frozen").size());
            for (JsonElement frozen : json.getAsJsonArray("frozen")) {
                account.spans_.add(frozen(frozen.getAsJsonObject()));
            }
        }
        if (json.has("account_resource")) {
            JsonObject resource = json.getAsJsonObject("account_resource");
            Telemetry.Config config = new Telemetry.Config();
            config.limit_ = getLong(resource, "energy_usage");
            if (resource.has("frozen_balance_for_energy")) {
                config.rule_ = frozen(resource.getAsJsonObject("frozen_balance_for_energy"));
            }
            account.config_ = config;
        }
        return account;
    }

    public static Telemetry.Range frozen(JsonObject json) {
        Telemetry.Range range = new Telemetry.Range();
        range.min_ = getLong(json, "frozen_balance");
        range.max_ = getLong(json, "expire_time");
        return range;
    }

    @Override
    public Single<Telemetry> getAccount(Context context, QWAccount account) {
        return Single.fromCallable(() -> fetchAccount(account.getAddress())).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Telemetry> observeAccount(String address) {
        return Observable.fromCallable(() -> fetchAccount(address)).subscribeOn(Schedulers.io());
    }

    /** Broadcasts a signed transaction (hex) a page had signed; gives its id. */
    @Override
    public Single<String> fetchAccountBalance(String signedHex) {
        return Single.fromCallable(() -> broadcast(signedHex)).subscribeOn(Schedulers.io());
    }

    /** The id (hash to sign) of a page's transaction, for a watch wallet. */
    @Override
    public Single<String> fetchAccountInfo(Context context, String payload) {
        // Reads txID from the given JSON without contacting the node. A missing txID makes get
        // return null, getAsString throws, and the Single fails.
        return Single.fromCallable(() -> gson.fromJson(payload, JsonObject.class).get("txID").getAsString());
    }

    /** How much of the resource the account has left today (bandwidth points or energy). */
    @Override
    public Single<String> fetchAccountDetail(Context context, String address, TrxCallback resource) {
        return Single.fromCallable(() -> {
            JsonObject json = post("wallet/getaccountresource", body("address", address));
            // Energy left is EnergyLimit minus EnergyUsed. Bandwidth adds the free and staked
            // parts. For example, freeNetLimit 5000, freeNetUsed 1200, NetLimit 300 and NetUsed
            // 100 gives 3800 + 200 = 4000; absent keys count as 0.
            long left = resource == TrxCallback.ENERGY
                    ? getLong(json, "EnergyLimit") - getLong(json, "EnergyUsed")
                    : getLong(json, "freeNetLimit") - getLong(json, "freeNetUsed") + getLong(json, "NetLimit") - getLong(json, "NetUsed");
            return String.valueOf(left);
        }).subscribeOn(Schedulers.io());
    }

    /** The voting reward (sun) the address can withdraw. */
    @Override
    public Single<String> fetchReward(Context context, String address, String value, String extra) {
        return Single.fromCallable(() -> String.valueOf(getLong(post("wallet/getReward", body("address", address)), "reward")))
                .subscribeOn(Schedulers.io());
    }

    // ---- building, signing, broadcasting

    /** An unsigned transfer from owner: TRX, a TRC10 token (numeric id) or a TRC20 token (contract address). */
    public JsonObject transfer(String owner, String to, double amount, String token) throws IOException {
        JsonObject body = body("owner_address", owner);
        // An empty token or the native token makes a plain TRX transfer in sun. A token that is
        // itself a TRON address is called as a TRC20 contract. Any other token is sent as a TRC10
        // asset.
        if (TextUtils.isEmpty(token) || AddressFormatValidator.isNativeToken(token)) {
            body.addProperty("to_address", to);
            body.addProperty("amount", sun(amount));
            return post("wallet/createtransaction", body);
        }
        if (AddressFormatValidator.isTrxAddress(token)) {
            // Decoded first, so a bad recipient fails before any node call is made.
            byte[] recipient = AddressFormatValidator.decodeTrxAddress(to);
            if (recipient == null) {
                throw new IOException("not a TRON address: " + to);
            }
            body.addProperty("contract_address", token);
            body.addProperty("function_selector", "transfer(address,uint256)");
            // ABI parameters are the recipient's 20 bytes (the decoded address without its first
            // byte) and the amount, each left-padded to 64 hex digits. toBigInteger drops the
            // fraction, so 2.9 sends 2 units.
            body.addProperty("parameter", HexUtils.toPaddedHex(new java.math.BigInteger(1, Arrays.copyOfRange(recipient, 1, 21)), 64)
                    + HexUtils.toPaddedHex(BigDecimal.valueOf(amount).toBigInteger(), 64));
            body.addProperty("fee_limit", FEE_LIMIT);
            body.addProperty("call_value", 0);
            JsonObject json = post("wallet/triggersmartcontract", body);
            // Without a transaction object the call produced nothing to sign, so the whole answer
            // goes into the error.
            if (!json.has("transaction")) {
                throw new IOException("TRON triggersmartcontract: " + json);
            }
            return json.getAsJsonObject("transaction");
        }
        body.addProperty("to_address", to);
        body.addProperty("asset_name", token);
        // TRC10 amounts are whole units; longValue truncates any fraction.
        body.addProperty("amount", BigDecimal.valueOf(amount).longValue());
        return post("wallet/transferasset", body);
    }

    /** A read-only call (the node's constant contract call) of the function with its ABI-encoded parameter; the result as hex. */
    public String constantCall(String owner, String contract, String function, String parameter) throws IOException {
        JsonObject body = body("owner_address", owner);
        body.addProperty("contract_address", contract);
        body.addProperty("function_selector", function);
        body.addProperty("parameter", parameter);
        JsonObject json = post("wallet/triggerconstantcontract", body);
        if (!json.has("constant_result")) {
            throw new IOException("TRON triggerconstantcontract: " + json);
        }
        // Only the first result is returned, and an empty constant_result array makes get(0)
        // throw.
        return json.getAsJsonArray("constant_result").get(0).getAsString();
    }

    public JsonObject freeze(String owner, double amount, long duration, TrxCallback resource) throws IOException {
        JsonObject body = body("owner_address", owner);
        body.addProperty("frozen_balance", sun(amount));
        body.addProperty("frozen_duration", duration);
        body.addProperty("resource", resource.name());
        return post("wallet/freezebalance", body);
    }

    public JsonObject unfreeze(String owner, TrxCallback resource) throws IOException {
        JsonObject body = body("owner_address", owner);
        body.addProperty("resource", resource.name());
        return post("wallet/unfreezebalance", body);
    }

    public static byte[] rawData(JsonObject transaction) {
        // The bytes to sign are taken from raw_data_hex, not rebuilt from the raw_data JSON. A
        // missing key throws.
        return HexUtils.hexToBytes(transaction.get("raw_data_hex").getAsString());
    }

    /** The Transaction message: raw data and, when given, a signature. */
    public static byte[] encode(byte[] rawData, byte[] signature) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodedOutputStream coded = CodedOutputStream.newInstance(out);
        // Field 1 is written even when the raw data is empty.
        coded.writeByteArray(1, rawData);
        if (signature != null) {
            coded.writeByteArray(2, signature);
        }
        coded.flush();
        return out.toByteArray();
    }

    public static String unsignedHex(JsonObject transaction) throws IOException {
        return HexUtils.bytesToHex(encode(rawData(transaction), null));
    }

    /** Bandwidth points the transaction takes once signed. */
    public static int bandwidth(JsonObject transaction) throws IOException {
        // A 65-byte zero signature sizes the signed message, adding 1 tag byte, 1 length byte and
        // 65 bytes. With 200 bytes of raw data: 1 + 2 + 200 = 203, plus 67 = 270, plus RESULT_SIZE
        // gives 334.
        return encode(rawData(transaction), new byte[65]).length + RESULT_SIZE;
    }

    /** { transaction id, signed transaction hex }: the id is sha256 of the raw data, signed r, s, v (27/28). */
    public static String[] sign(ECKeyPair key, byte[] rawData) throws IOException {
        // The id is the SHA-256 of the raw data, and that digest is signed as it is: false tells
        // web3j not to hash it again.
        byte[] id = Hash.sha256(rawData);
        byte[] signature = HexUtils.hexToBytes(QkcAccountSource.toHex(Sign.signMessage(id, key, false)));
        // Index 0 is the id in hex and index 1 the signed transaction hex, which is what callers
        // broadcast.
        return new String[]{HexUtils.bytesToHex(id), HexUtils.bytesToHex(encode(rawData, signature))};
    }

    public static String ownerOf(ECKeyPair key) {
        return TrxAccountSource.trxAddress(key);
    }

    /** The node's answer to a signed transaction: {"result": true, "txid": ...} or a code and message. */
    public JsonObject broadcastJson(String signedHex) throws IOException {
        // Returns the node's answer without checking it; broadcast and responseCode interpret the
        // result.
        return post("wallet/broadcasthex", body("transaction", HexUtils.strip(signedHex)));
    }

    public String broadcast(String signedHex) throws IOException {
        JsonObject json = broadcastJson(signedHex);
        // A missing or false result fails with the whole answer in the message; only success reads
        // txid.
        if (!json.has("result") || !json.get("result").getAsBoolean()) {
            throw new IOException("TRON broadcast: " + json);
        }
        return json.get("txid").getAsString();
    }

    public static int responseCode(JsonObject json) {
        if (json.has("result") && json.get("result").getAsBoolean()) {
            return 0;
        }
        // A code's position in RESPONSE_CODES is its number, so DUP_TRANSACTION_ERROR gives 5. A
        // missing or unlisted code gives 20.
        int code = json.has("code") ? Arrays.asList(RESPONSE_CODES).indexOf(json.get("code").getAsString()) : -1;
        return code < 0 ? 20 : code;
    }

    /** Bandwidth of a transfer from the hex address (41...) to value, or else of value's unfreeze of the resource. */
    @Override
    public Single<Integer> fetchStatus(String from, String value, TrxCallback resource) {
        return Single.fromCallable(() -> {
            String hex = HexUtils.strip(from);
            // 42 hex digits starting with 41 are a 21-byte address with its prefix byte.
            // substring(2) drops that byte, and Base58.encodeChecked adds TRON_PREFIX and a
            // checksum.
            if (hex.length() == 42 && hex.startsWith("41")) {
                String owner = Base58.encodeChecked(AddressFormatValidator.TRON_PREFIX, HexUtils.hexToBytes(hex.substring(2)));
                // A 1 TRX transfer to value is built only to measure its size; it is never signed
                // or sent.
                return bandwidth(transfer(owner, value, 1, ""));
            }
            // Otherwise value is taken as the owner address of the unfreeze.
            return bandwidth(unfreeze(value, resource));
        }).subscribeOn(Schedulers.io());
    }

    /** Bandwidth of the freeze of amount TRX from address. */
    @Override
    public Single<Integer> submitProposal(String walletKey, String address, double amount, long duration, TrxCallback resource) {
        return Single.fromCallable(() -> bandwidth(freeze(address, amount, duration, resource))).subscribeOn(Schedulers.io());
    }

    /** An unsigned vote of count votes from account for the witness, as hex. */
    @Override
    public Single<String> fetchVoteResult(Context context, String witness, String account, String count) {
        return Single.fromCallable(() -> {
            JsonObject vote = body("vote_address", witness);
            // trim tolerates surrounding spaces, but a non-number throws NumberFormatException and
            // fails the Single.
            vote.addProperty("vote_count", Long.parseLong(count.trim()));
            JsonArray votes = new JsonArray();
            votes.add(vote);
            JsonObject body = body("owner_address", account);
            body.add("votes", votes);
            return unsignedHex(post("wallet/votewitnessaccount", body));
        }).subscribeOn(Schedulers.io());
    }

    /** Withdraws the owner's rewards, signed with the private key; gives the transaction id. */
    @Override
    public Single<String> fetchWithdraw(Context context, String privateKey, String owner, TrxCallback resource) {
        // The node builds the withdrawal, which is then signed locally and broadcast; index 1 is
        // the signed hex.
        return Single.fromCallable(() -> broadcast(sign(QkcAccountSource.keyPairOf(privateKey),
                rawData(post("wallet/withdrawbalance", body("owner_address", owner))))[1])).subscribeOn(Schedulers.io());
    }

    /** Signs an unsigned transaction (hex, as createTransaction gives it) with the private key. */
    @Override
    public Single<String[]> fetchStringArray(Context context, String privateKey, String owner, String unsignedHex) {
        return Single.fromCallable(() -> {
            CodedInputStream input = CodedInputStream.newInstance(HexUtils.hexToBytes(unsignedHex));
            byte[] rawData = null;
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the raw_data bytes. A later
                // raw_data replaces an earlier one, and other fields are skipped.
                if (tag == 10) {
                    rawData = input.readBytes().toByteArray();
                } else {
                    input.skipField(tag);
                }
            }
            if (rawData == null) {
                throw new IOException("no raw data in " + unsignedHex);
            }
            return sign(QkcAccountSource.keyPairOf(privateKey), rawData);
        });
    }

    /** Signs a page's transaction (tronWeb JSON) with the account's key; rawTx is the JSON with its signature. */
    @Override
    public Single<TransactionResult> fetchTransactionDetail(Context context, String address, String password, String payload) {
        // defer makes exceptions from parsing and the id check arrive at subscribers as errors.
        return Single.defer(() -> {
            JsonObject transaction = gson.fromJson(payload, JsonObject.class);
            String txId = transaction.get("txID").getAsString();
            String rawId = HexUtils.bytesToHex(Hash.sha256(rawData(transaction)));
            // The page's txID must equal the SHA-256 of its raw_data_hex, compared after
            // HexUtils.strip and ignoring case, so the id signed is the one its raw data produces.
            if (!HexUtils.strip(txId).equalsIgnoreCase(HexUtils.strip(rawId))) {
                throw new IOException("transaction id does not match its raw data");
            }
            // The account is found by address and the password passed with it to TrxAccountSource.
            // The returned signature is added as a one-element signature array.
            return new TrxAccountSource(context).signTransaction(new AccountLoader(context).findByAddress(address), password, txId)
                    .map(signature -> {
                        JsonArray signatures = new JsonArray();
                        signatures.add(signature);
                        transaction.add("signature", signatures);
                        TransactionResult result = new TransactionResult();
                        result.setHash(txId);
                        result.setRawTx(transaction.toString());
                        return result;
                    });
        }).subscribeOn(Schedulers.io());
    }

    /** Sends amount to recipient (TRX, or the token) from the key's account; gives TRON's response code (0 = sent). */
    @Override
    public Single<Integer> sendTransfer(Context context, byte[] privateKey, String recipient, String token, double amount) {
        return Single.fromCallable(() -> {
            ECKeyPair key = ECKeyPair.create(privateKey);
            // The owner is derived from the key. A refused broadcast gives a nonzero code rather
            // than an error, though HTTP or node Error failures still fail the Single.
            return responseCode(broadcastJson(sign(key, rawData(transfer(ownerOf(key), recipient, amount, token)))[1]));
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Integer> sendTokenTransfer(Context context, byte[] privateKey, String recipient, String token, double amount) {
        // TRX and token transfers share one path, and transfer picks the kind from token.
        return sendTransfer(context, privateKey, recipient, token, amount);
    }

    /** { transaction id, signed hex } of a transfer from the sender. */
    @Override
    public Single<String[]> signTransfer(Context context, String token, String privateKey, String from, String to, double amount) {
        // from is used exactly as given here, not derived from the key.
        return Single.fromCallable(() -> sign(QkcAccountSource.keyPairOf(privateKey), rawData(transfer(from, to, amount, token))))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String[]> signTokenTransfer(Context context, String token, String privateKey, String from, String to, double amount) {
        return signTransfer(context, token, privateKey, from, to, amount);
    }

    /** Signs and broadcasts a transfer to recipient (TRX, or the token) from the key's account; gives its id. */
    @Override
    public Single<String> broadcastTransfer(Context context, String privateKey, String recipient, String token, double amount) {
        return Single.fromCallable(() -> {
            ECKeyPair key = QkcAccountSource.keyPairOf(privateKey);
            return broadcast(sign(key, rawData(transfer(ownerOf(key), recipient, amount, token)))[1]);
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> broadcastTokenTransfer(Context context, String privateKey, String recipient, String token, double amount) {
        return broadcastTransfer(context, privateKey, recipient, token, amount);
    }

    /** Freezes amount TRX of owner for the resource, signed with the private key; gives the transaction id. */
    @Override
    public Single<String> submitFreeze(Context context, String owner, String privateKey, double amount, long duration, TrxCallback resource) {
        return Single.fromCallable(() -> broadcast(sign(QkcAccountSource.keyPairOf(privateKey),
                rawData(freeze(owner, amount, duration, resource)))[1])).subscribeOn(Schedulers.io());
    }

    /** Unfreezes the resource of the key's account; gives the transaction id. */
    @Override
    public Single<String> submitUnfreeze(Context context, String privateKey, double amount, long duration, TrxCallback resource) {
        return Single.fromCallable(() -> {
            ECKeyPair key = QkcAccountSource.keyPairOf(privateKey);
            return broadcast(sign(key, rawData(unfreeze(ownerOf(key), resource)))[1]);
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> createTransaction(Context context, String from, String to, double amount, String contract) {
        return Single.fromCallable(() -> unsignedHex(transfer(from, to, amount, contract))).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> createFreeze(Context context, String address, double amount, TrxCallback resource) {
        // The freeze is created with a fixed frozen_duration of 3.
        return Single.fromCallable(() -> unsignedHex(freeze(address, amount, 3L, resource))).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> createUnfreeze(Context context, String address, TrxCallback resource) {
        return Single.fromCallable(() -> unsignedHex(unfreeze(address, resource))).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> broadcastHex(Context context, String signedHex) {
        return Single.fromCallable(() -> broadcast(signedHex)).subscribeOn(Schedulers.io());
    }

    // ---- history

    /** Id, fee (sun), block and time of a transaction, from the node's transaction info. */
    @Override
    public Single<TrxTransaction> getTransaction(Context context, String txId) {
        return Single.fromCallable(() -> {
            // Until the node has info for the id, fee and block read as 0 and confirmed stays
            // false.
            JsonObject json = post("wallet/gettransactioninfobyid", body("value", txId));
            TrxTransaction transaction = new TrxTransaction();
            transaction.transactionHash = txId;
            transaction.cost = String.valueOf(getLong(json, "fee"));
            transaction.block = String.valueOf(getLong(json, "blockNumber"));
            transaction.timestamp = String.valueOf(getLong(json, "blockTimeStamp"));
            transaction.confirmed = json.has("blockNumber");
            return transaction;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<TrxAllTransaction[]> getTransactions(Context context, String address, int start, int limit) {
        // Sorted newest first, with start as the offset and limit as the page size.
        return Single.fromCallable(() -> scan(String.format("api/transaction?sort=-timestamp&limit=%d&start=%d&address=%s",
                limit, start, address), TrxAllTransaction[].class)).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<TrxTransaction[]> getTokenTransactions(Context context, String address, String tokenName, int start, int limit) {
        // Only the token name is URL-encoded before going into the query.
        return Single.fromCallable(() -> scan(String.format("api/transfer?sort=-timestamp&limit=%d&start=%d&address=%s&token=%s",
                limit, start, address, URLEncoder.encode(tokenName, "UTF-8")), TrxTransaction[].class)).subscribeOn(Schedulers.io());
    }
}
