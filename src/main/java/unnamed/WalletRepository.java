/*
 * Routes wallet work for four chains, QuarkChain through qkcApi and Ethereum, TRON and Bitcoin
 * through their own clients, plus a local store, mostly by forwarding calls and wrapping results
 * in RxJava Single or Observable. Methods that branch on the account test isEth, isTRX and the
 * Bitcoin checks in turn, and treat anything else as QuarkChain. Helpers that call a client's
 * build-hash or sign-raw method first fetch a transaction count and pass it as the last argument,
 * so those two requests run in that order. History loaders map remote pages into QWTransaction or
 * QWTokenTransaction rows, and many leave the next-page cursor in the static AppConfig.nextPage,
 * some also under an AppPrefs key. Balance syncs write to the database while holding the qkcApi
 * object's monitor, which makes concurrent syncs write one at a time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dapp.wallet.Transaction;
import com.dapp.wallet.TypedData;
import com.google.gson.Gson;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWPublicScale;
import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTokenTransaction;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.api.db.table.UTXO;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactions;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxAllTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxTransaction;
import com.brilefen.wallet.model.transaction.bean.BTCGas;
import com.brilefen.wallet.model.transaction.bean.EthGas;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.TransactionOutput;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no mutable state of its own: all five collaborators arrive through the constructor and are
 * final. State that lasts across calls lives in AppConfig.nextPage, AppPrefs and the database.
 */
public class WalletRepository {

    /**
     * Reads and writes the local database: token records and balances, reserve info for refund
     * rates, and the cached transaction list used by the transaction stream.
     */
    public final LocalWalletStore localStore;
    /**
     * Besides QuarkChain calls, this client serves the Ethereum-style transaction count, hash
     * building and raw broadcast. Its object is also the lock that syncAccountBalances holds while
     * writing balances.
     */
    public final QkcRpcClient qkcApi;
    public final BtcRpcClient btcApi;
    public final EthRpcClient ethApi;
    public final TrxRpcClient trxApi;

    public WalletRepository(QkcRpcClient qkcApi, LocalWalletStore localStore, EthRpcClient ethApi, TrxRpcClient trxApi, BtcRpcClient btcApi) {
        this.qkcApi = qkcApi;
        this.localStore = localStore;
        this.ethApi = ethApi;
        this.trxApi = trxApi;
        this.btcApi = btcApi;
    }

    /**
     * Ordinary sync: false goes to syncAccountBalances as isInitialSync, which only the Bitcoin
     * branch reads.
     */
    public Single<Boolean> syncAccount(Context context, QWAccount account) {
        return syncAccountBalances(context, account, false);
    }

    /** Syncs the balances of every stored account and gives how many of them synced; then their coins' prices are stored. */
    public Single<Integer> syncBalances(Context context) {
        // onErrorReturnItem turns one account's failure into false, so a single bad account
        // neither ends the stream nor is counted. With three accounts where one errors, the count
        // is 2. The price fetch runs only after every account has finished.
        return Observable.fromIterable(new AccountLoader(context).getAllAccounts())
                .flatMapSingle(account -> syncAccount(context, account).onErrorReturnItem(false))
                .filter(synced -> synced)
                .count()
                .map(Long::intValue)
                .doOnSuccess(synced -> LoginViewModel.fetchWalletPrices(context));
    }

    public Single<String> fetchRemoteRecord(String accountId, String remoteUrl, String data) {
        return qkcApi.fetchRemoteRecord(accountId, remoteUrl, data);
    }

    public Single<String[]> fetchBalanceRaw(String accountId, String remoteUrl, String address) {
        // The result is a two-slot array: index 0 is always the empty string and index 1 holds the
        // client's reply.
        return qkcApi.fetchBalanceRaw(accountId, remoteUrl, address)
                .map((value) -> new String[]{"", value});
    }

    public Single<String[]> fetchAllForList(String accountId, String remoteUrl, ArrayList<String> elements) {
        // Runs one blocking fetch per element, in list order, on whatever thread subscribes. The
        // first failure ends the Single with that error and discards the earlier results.
        return Single.fromCallable(() -> {
            // The array is two longer than the list, and those last two slots are never filled, so
            // they stay null. Three elements give a length of 5, with indices 3 and 4 null.
            String[] retList = new String[elements.size() + 2];
            for (int i = 0; i < elements.size(); i++) {
                String approvalAddress = elements.get(i);
                String retString = qkcApi.fetchBalanceRaw(accountId, remoteUrl, approvalAddress).blockingGet();
                retList[i] = retString;
            }

            return retList;
        });
    }

    public Single<String[]> fetchStringPair(String host, String path, String info) {
        // Same two-slot shape as fetchBalanceRaw, with an empty string at index 0, so callers read
        // the value at index 1.
        return qkcApi.fetchStringPair(host, path, info)
                .map((value) -> new String[]{"", value});
    }

    public Single<String> signTypedDataArray(String address, TypedData[] dataList) {
        return qkcApi.signTypedDataArray(address, dataList);
    }

    public Single<String> requestSignatureRemote(String accountId, String remoteUrl, String hash, String extra) {
        return qkcApi.requestSignatureRemote(accountId, remoteUrl, hash, extra);
    }

    public Single<String> fetchTrxReward(Context context, String key, String value, String extra) {
        return trxApi.fetchReward(context, key, value, extra);
    }

    public Single<Integer> fetchTrxStatus(String credentials, String value, TrxCallback callback) {
        return trxApi.fetchStatus(credentials, value, callback);
    }

    public Single<String> fetchTrxAccountBalance(String value) {
        return trxApi.fetchAccountBalance(value);
    }

    public Observable<TokenWrapper> observeTokenRecords(Context context, QWAccount account, QWToken accountToken) {
        return localStore.observeTokenRecords(context, account, accountToken);
    }

    public Single<String> fetchTrxAccountInfo(Context context, String addr) {
        return trxApi.fetchAccountInfo(context, addr);
    }

    /**
     * Takes the TRON start time as the balance. The number goes through its decimal text into a
     * BigInteger and is stored in hex, so 255 becomes the hex digits ff. Returns the same info
     * object it changed.
     */
    public static AddressInfo withTrxBalance(AddressInfo info, Telemetry telemetry) throws Exception {
        info.setBalance(HexUtils.toHexString(new BigInteger(telemetry.getStartTime() + "")));
        return info;
    }

    public Single<String> fetchRawStatus(String auth, String hash) {
        return qkcApi.fetchRawStatus(auth, hash);
    }

    /**
     * Stores the given balance in hex on the same object and returns that object, so the method
     * fits directly into a map step.
     */
    public static AddressInfo withEncodedBalance(AddressInfo info, BigInteger encodedBalance) throws Exception {
        info.setBalance(HexUtils.toHexString(encodedBalance));
        return info;
    }

    public Single<List<QWToken>> listTokensPage(Context context, QWAccount account, int offset) {
        return localStore.listTokensPage(context, account, offset);
    }

    /**
     * syncAccountBalances calls this once per stored token and blocks on each call while it holds
     * the qkcApi lock.
     */
    public Single<QWBalance[]> loadTokenBalances(Context context, QWAccount account, QWToken token) {
        return localStore.loadTokenBalances(context, account, token);
    }

    /**
     * Pairs the i-th public key with the i-th signature from the JSON text and sends one raw
     * transaction per pair through qkcApi, blocking for each. The last pair's reply is returned
     * only if every pair produced a non-empty reply without throwing; otherwise the result is the
     * empty string.
     */
    public Single<String> verifySignatures(JSONArray pubKeys, String sigInput) {
        return Single.fromCallable(() -> {
            boolean isValid = false;

            JSONArray signatures = new JSONArray(sigInput);
            int sigKeySize = pubKeys.length();
            // A count mismatch returns the empty string before anything is sent. Two empty arrays
            // pass this check, skip the loop and also yield the empty string.
            if (sigKeySize != signatures.length()) {
                return "";
            }

            String result = "";
            boolean isAllValid = true;
            // A failing pair does not stop the loop, so later pairs are still sent even though the
            // final answer will be empty.
            for (int i = 0; i < sigKeySize; i++) {
                String signature = signatures.getString(i);
                String pubKey = pubKeys.getString(i);

                try {
                    byte[] pubKeyBytes = HexUtils.hexToBytes(pubKey);
                    // A zero chain id makes recoverSignature take its recovery-id-plus-27 branch.
                    BigInteger signedAddress = HexUtils.toBigInteger("0x0");
                    SignatureCodec.Signature sig = recoverSignature(pubKeyBytes, signedAddress);
                    byte[] encoded = SignatureEncoder.encode(MessageDigestUtil.decode(signature), BigInteger.ZERO, sig);
                    String encodedSignature = HexUtils.bytesToHex(encoded);

                    result = qkcApi.sendRawTransaction(encodedSignature).blockingGet();
                } catch (Exception e) {
                    e.printStackTrace();
                    isAllValid = false;
                }

                // result is not cleared between pairs, so after an exception this check sees the
                // previous pair's reply. isAllValid is already false in that case, so the outcome
                // does not change.
                if (TextUtils.isEmpty(result)) {
                    isAllValid = false;
                }
            }

            if (isAllValid) {
                isValid = true;
            }

            if (isValid) {
                return result;
            } else {
                return "";
            }
        });
    }

    /**
     * Builds the prefixed message digest without using any key. The decoded bytes are appended to
     * the header, whose number is the byte count in decimal, and the Keccak-256 of the whole is
     * returned as hex. A 4-byte input gives a header ending in 4; a 32-byte input gives one ending
     * in 32.
     */
    public Single<String> signEthereumMessage(String str) {
        return Single.fromCallable(() -> {
            byte[] tmp = HexUtils.parseHexBytes(str);
            // The length counts the decoded bytes, not the hex text. The 0x19 lead byte and the
            // header are encoded as UTF-8.
            byte[] prefix = ("\u0019Ethereum Signed Message:\n" + tmp.length).getBytes(StandardCharsets.UTF_8);
            byte[] complete = new byte[prefix.length + tmp.length];
            System.arraycopy(prefix, 0, complete, 0, prefix.length);
            System.arraycopy(tmp, 0, complete, prefix.length, tmp.length);

            // Hash.sha3 on a byte array returns the raw 32-byte Keccak-256 digest.
            byte[] digest = org.web3j.crypto.Hash.sha3(complete);
            return HexUtils.bytesToHex(digest);
        });
    }

    /**
     * Builds one signing hash per request, in request order. hashNormals holds each hash and hashs
     * holds its Hash.sha3 (hex of the Keccak-256), at the same index.
     */
    public Single<String> buildBatchHashJson(String pubKey, ArrayList<TransferRequest> requests, BigInteger gasTokenId) {
        // Each request's hash comes from a blocking call, one request after another, so the JSON
        // arrays keep request order. An error in any request fails the whole Single.
        return Single.fromCallable(() -> {
            JSONObject rawJson = new JSONObject();
            // Uses the same coinType value as signQkcCrossShardJson; the Ethereum-transaction JSON
            // builders here use 60 instead.
            rawJson.put("coinType", 99999999);
            // from is the key exactly as passed in, while each hash below uses that key's
            // shard-specific form.
            rawJson.put("from", pubKey);
            // A fresh random salt on every call means two calls with the same requests produce
            // different JSON.
            rawJson.put("salt", UUID.randomUUID().toString());

            JSONArray normalHashList = new JSONArray();
            JSONArray balance = new JSONArray();

            for (TransferRequest request : requests) {
                QWBalance transaction = request.balance;
                // Derives the address for the chain and shard of this request's balance, so
                // requests on different shards query different transaction counts.
                String sanitizedPublicKey = HexUtils.toShardAddress(pubKey, transaction.getChain().getChain(), transaction.getQWShard().getShard());

                BigInteger gasLimit = request.gasLimit;
                BigInteger gasPrice = request.gasPrice;
                BigInteger nonce = request.nonce;
                // tokenId is the field that loadTransferRefundRate fills with the token's address
                // when the reserve has a positive balance.
                BigInteger gasToken = HexUtils.toBigInteger(request.tokenId);

                // Arguments bind by position. gasLimit, gasPrice, pubKey and nonce fill
                // signQkcCrossShard's second to fifth slots, an empty string fills the sixth, and
                // then come AppConfig.networkId, the batch-wide gasTokenId and this request's
                // token id.
                String addressSignatureHash = signQkcCrossShard(sanitizedPublicKey, gasLimit, gasPrice, pubKey, nonce, "", AppConfig.networkId, gasTokenId, gasToken).blockingGet();
                normalHashList.put(addressSignatureHash);
                String txHash = org.web3j.crypto.Hash.sha3(addressSignatureHash);

                balance.put(txHash);
            }

            rawJson.put("hashNormals", normalHashList);
            rawJson.put("hashs", balance);

            return rawJson.toString();
        });
    }

    public final Single<String> signQkcCrossShard(String sanitizedPublicKey, BigInteger data, BigInteger toAddress, String signingKey, BigInteger amount, String transaction, BigInteger qkcToken, BigInteger networkId, BigInteger transferToken) {

        // The transaction count for the given address is requested first and passed as the last
        // argument of the hash build. If the count call fails, no hash request is made.
        return qkcApi.getQkcTransactionCount(sanitizedPublicKey)
                .flatMap(nonce -> qkcApi.buildQkcTransactionHash(sanitizedPublicKey, data, toAddress, signingKey, amount, transaction, qkcToken, networkId, transferToken, nonce));
    }

    public Single<String> signQkcCrossShardJson(String originalPubkey, BigInteger data, BigInteger amount, String to, BigInteger gasToken, String transferTokenId, BigInteger gasTokenId, BigInteger network, BigInteger toFullShardKey) {
        // Wraps the single hash in the same JSON envelope as buildBatchHashJson, but under one
        // hash key, with from run through AddressFormatter.
        return signQkcCrossShard(originalPubkey, data, amount, to, gasToken, transferTokenId, gasTokenId, network, toFullShardKey).map((addressHash) -> {

            JSONObject rawJson = new JSONObject();
            rawJson.put("coinType", 99999999);
            rawJson.put("from", AddressFormatter.formatAddress(originalPubkey));
            rawJson.put("hash", addressHash);
            rawJson.put("salt", UUID.randomUUID().toString());

            return rawJson.toString();
        });
    }

    public Single<String> signTypedDataRemote(String address, String dataIn, TypedData[] dataList) {
        return qkcApi.signTypedDataRemote(address, dataIn, dataList);
    }

    public Single<BigInteger[]> fetchUtxoSummary(BigInteger amount, long fee, BigInteger fullAmount, String btcAddress, String PublicKey, String network) {
        return qkcApi.fetchUtxoSummary(amount, fee, fullAmount, btcAddress, PublicKey, network);
    }

    public Single<BTCGas> fetchBtcGasFees() {
        // The HTTP call is synchronous and runs on whatever thread subscribes; no scheduler is set
        // here.
        return Single.fromCallable(() -> {
            Request request = new Request.Builder()
                    .url(AppConfig.btcFeeUrl)
                    .build();

            Response response = HttpClientProvider.getClient().newCall(request).execute();
            // A null return from fromCallable reaches the subscriber as an error, because an
            // RxJava 2 Single cannot carry null.
            if (response.body() != null) {
                String result = response.body().string();
                return new Gson().fromJson(result, BTCGas.class);
            } else {
                return null;
            }
        });
    }

    public Single<String[]> signBtcTransaction(Context context, String account, TransactionBean fee) {
        return btcApi.signTransaction(context, account, fee);
    }

    public Single<Integer> sendTrxTransfer(Context context, byte[] privateKey, String from, String to, double amount) {
        // The branch is chosen by to. An empty value, or one that
        // AddressFormatValidator.isNativeToken accepts, takes the plain transfer; anything else
        // takes the token transfer.
        if (TextUtils.isEmpty(to) || AddressFormatValidator.isNativeToken(to)) {
            return trxApi.sendTransfer(context, privateKey, from, to, amount);
        } else {
            return trxApi.sendTokenTransfer(context, privateKey, from, to, amount);
        }
    }

    public Single<BigInteger> refreshNetworkInfo(Context context) {
        // The chain tables are rebuilt only when the node reports a chain size or shard-size list
        // that differs from what AppPrefs holds, and the new values are saved first. In every case
        // the Single emits AppConfig.networkId, never anything from the reply.
        return qkcApi.getNetworkInfo().map(result -> {
            String cachedChainNumber = AppPrefs.getChainSize(context);
            List<String> cachedShardSizes = AppPrefs.getShardSizes(context);
            // Chain sizes are compared as strings, so "0x8" and "0x08" count as different. A null
            // shard list from the node never counts as a change by itself.
            if (!TextUtils.equals(cachedChainNumber, result.getChainSize()) || shardSizesChanged(cachedShardSizes, result.getShardSizes())) {
                AppPrefs.setChainSize(context, result.getChainSize());
                AppPrefs.setShardSizes(context, result.getShardSizes());
                ChainDao cDao = new ChainDao(context);
                // The hex chain size becomes a count, so "0x8" gives initChains(8).
                int parsedChains = HexUtils.toBigInteger(result.getChainSize()).intValue();
                cDao.initChains(parsedChains);

                ShardDao sDao = new ShardDao(context);
                // One shard count is used for all chains: the largest size in the list, so
                // ["0x1","0x4","0x2"] gives initShards(4).
                int parsedShards = maxShardSize(result.getShardSizes());
                sDao.initShards(parsedShards);
            }
            return AppConfig.networkId;
        });
    }

    public final int maxShardSize(List<String> shards) {
        // Starts at 1, so a null or empty list, or one whose sizes are all 1 or less, gives 1.
        int maxShards = 1;
        if (shards != null && !shards.isEmpty()) {
            for (String shard : shards) {
                // Each entry is parsed as hex, and intValue keeps only the low 32 bits of a larger
                // number.
                int proposedShard = HexUtils.toBigInteger(shard).intValue();
                if (proposedShard > maxShards) {
                    maxShards = proposedShard;
                }
            }
        }
        return maxShards;
    }

    /**
     * Compares the shard-size lists entry by entry and in order, so ["0x1","0x2"] against
     * ["0x2","0x1"] is a change. A null current list is never a change; a null cached list with a
     * non-null current one always is, and so are different lengths.
     */
    public final boolean shardSizesChanged(List<String> cached, List<String> current) {
        if (current == null) {
            return false;
        }
        if (cached == null) {
            return true;
        }
        if (current.size() != cached.size()) {
            return true;
        }
        int size = cached.size();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.equals(cached.get(i), current.get(i))) {
                return true;
            }
        }
        return false;
    }

    public Single<String[]> sendTrxTokenTransfer(Context context, String contract, String privateKey, String from, double amount, String to) {
        // Same routing test on to as sendTrxTransfer, choosing between signTransfer and
        // signTokenTransfer.
        if (TextUtils.isEmpty(to) || AddressFormatValidator.isNativeToken(to)) {
            return trxApi.signTransfer(context, contract, privateKey, from, to, amount);
        } else {
            return trxApi.signTokenTransfer(context, contract, privateKey, from, to, amount);
        }
    }

    public Observable<List<QWPublicTokenTransaction>> observePublicTokenTransactions(Context context, String address, boolean forceLoadAll) {
        // Emits at most one list and then completes. An unknown token gives an empty list. An
        // address that is neither QuarkChain nor Ethereum, when the remote path is reached,
        // completes with no item.
        return Observable.create(e -> {
            TokenDao tDao = new TokenDao(context);

            QWToken token = tDao.findByAddress(address);
            if (token == null) {
                e.onNext(new ArrayList<>());
                e.onComplete();
                return;
            }

            TokenTransactionDao ttDao = new TokenTransactionDao(context);
            // With forceLoadAll, stored rows win: a non-empty local list is emitted as is. An
            // empty one is emitted when offline, but when online control falls through to the
            // remote fetch below. Without forceLoadAll, the remote fetch always runs.
            if (forceLoadAll) {
                List<QWPublicTokenTransaction> localData = ttDao.findByToken(token);
                if (localData == null || localData.isEmpty()) {
                    if (NetworkUtils.isConnected(context)) {
                        //get from server
                    } else {
                        e.onNext(localData);
                        e.onComplete();
                        return;
                    }
                } else {
                    e.onNext(localData);
                    e.onComplete();
                    return;
                }
            }

            if (AddressValidator.isQkcAddress(address)) {
                // The first page starts at cursor "0x" with limit "0xa", which is ten rows. The
                // rows are saved, and the emitted list is the full stored set re-read for the
                // token, not only this page.
                QKCGetTransactions.TransactionData tc = this.qkcApi.getTokenTransactions(address, "0x", "0xa")
                        .blockingGet();
                ttDao.saveQkcTransactions(token, tc.getTxList());

                // The server's next cursor is kept both per address in AppPrefs and in the static
                // AppConfig.nextPage, which loadMorePublicTokenTransactions later advances.
                AppPrefs.setNextPage(context, address, tc.getNext());
                AppConfig.nextPage = tc.getNext();

                List<QWPublicTokenTransaction> ret = ttDao.findByToken(token);
                e.onNext(ret);
            } else if (AddressValidator.isEthAddress(address)) {

                // Ethereum pages are numbered from 1 with ten rows each, so the next cursor is
                // fixed at "0x2".
                EthTransaction[] ethTransactions = this.ethApi.getTransactions(context, address, 1, 10).blockingGet();
                ttDao.saveEthTransactions(token, ethTransactions);

                AppConfig.nextPage = "0x2";
                AppPrefs.setNextPage(context, address, "0x2");

                List<QWPublicTokenTransaction> ret = ttDao.findByToken(token);

                e.onNext(ret);
            }
            e.onComplete();
        });
    }

    /**
     * Computes the same prefixed Keccak-256 digest as signEthereumMessage, step for step, so both
     * return equal hex for equal input.
     */
    public Single<String> signEthereumMessageDigest(String str) {
        return Single.fromCallable(() -> {
            byte[] tmp = HexUtils.parseHexBytes(str);
            byte[] prefix = ("\u0019Ethereum Signed Message:\n" + tmp.length).getBytes(StandardCharsets.UTF_8);
            byte[] complete = new byte[prefix.length + tmp.length];
            System.arraycopy(prefix, 0, complete, 0, prefix.length);
            System.arraycopy(tmp, 0, complete, prefix.length, tmp.length);
            byte[] digest = org.web3j.crypto.Hash.sha3(complete);
            return HexUtils.bytesToHex(digest);
        });
    }

    public static AddressInfo setEncodedAmount(AddressInfo info, BigInteger amount) throws Exception {
        info.setBalance(HexUtils.toHexString(amount));
        return info;
    }

    public Single<List<QWPublicTokenTransaction>> loadMorePublicTokenTransactions(Context context, String address, String start) {
        // Maps one further page straight into entities without saving them, and moves
        // AppConfig.nextPage on. An unknown token, or an address of neither kind, gives an empty
        // list and leaves the cursor alone.
        return Single.fromCallable(() -> {
            TokenDao tDao = new TokenDao(context);
            QWToken token = tDao.findByAddress(address);
            if (token == null) {
                return new ArrayList<QWPublicTokenTransaction>();
            }
            if (AddressValidator.isQkcAddress(address)) {

                QKCGetTransactions.TransactionData tc = this.qkcApi.getTokenTransactions(address, start, "0xa")
                        .blockingGet();
                List<QWPublicTokenTransaction> returnList = new ArrayList<>();

                if (tc.getTxList() != null && !tc.getTxList().isEmpty()) {
                    for (com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction transaction : tc.getTxList()) {
                        QWPublicTokenTransaction cTransaction = new QWPublicTokenTransaction();
                        cTransaction.setTxId(transaction.getTxId());
                        cTransaction.setAmount(transaction.getValue());
                        cTransaction.setFrom(transaction.getFromAddress());
                        cTransaction.setTo(transaction.getToAddress());
                        cTransaction.setBlock(transaction.getBlockHeight());
                        cTransaction.setTimestamp(transaction.getTimestamp());
                        cTransaction.setGasTokenId(transaction.getGasTokenId());
                        cTransaction.setGasTokenStr(transaction.getGasTokenStr());
                        cTransaction.setStatus(String.valueOf(transaction.isSuccess()));

                        // The test is a literal string compare, so only the exact text "0x0" is
                        // "send"; any other amount text, "0x00" included, is "buy".
                        if (!"0x0".equals(cTransaction.getAmount())) {
                            cTransaction.setDirection("buy");
                        } else {
                            cTransaction.setDirection("send");
                        }

                        cTransaction.setToken(token);
                        returnList.add(cTransaction);
                    }
                }
                AppConfig.nextPage = tc.getNext();
                return returnList;

            } else if (AddressValidator.isEthAddress(address)) {

                // start is read as a hex page number, so "0x3" fetches page 3 of ten rows.
                EthTransaction[] ethTransactions = this.ethApi.getTransactions(context, address, HexUtils.toBigInteger(start).intValue(), 10).blockingGet();

                List<QWPublicTokenTransaction> returnList = new ArrayList<>();

                for (EthTransaction transaction : ethTransactions) {
                    QWPublicTokenTransaction cTransaction = new QWPublicTokenTransaction();
                    cTransaction.setTxId(transaction.getHash());
                    // The Ethereum fields arrive as decimal text; each is parsed and stored in
                    // hex. The cost is gasUsed times gasPrice, so 21000 at a price of 2 gives hex
                    // of 42000.
                    cTransaction.setAmount(HexUtils.toHexString(new BigInteger(transaction.getValue())));
                    cTransaction.setFrom(transaction.getFrom());
                    cTransaction.setTo(transaction.getTo());
                    cTransaction.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlockNumber())));
                    cTransaction.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimeStamp())));
                    cTransaction.setCost(HexUtils.toHexString(new BigInteger(transaction.getGasUsed()).multiply(new BigInteger(transaction.getGasPrice()))));
                    // Status is true only when the isError field is exactly "0".
                    cTransaction.setStatus(String.valueOf("0".equals(transaction.getIsError())));

                    if (!"0x0".equals(cTransaction.getAmount())) {
                        cTransaction.setDirection("buy");
                    } else {
                        cTransaction.setDirection("send");
                    }

                    cTransaction.setToken(token);

                    returnList.add(cTransaction);
                }

                // The next cursor is start plus one, so after "0x3" it is hex of 4.
                AppConfig.nextPage = HexUtils.toHexString(HexUtils.toBigInteger(start).add(BigInteger.ONE));
                return returnList;

            }
            return new ArrayList<QWPublicTokenTransaction>();
        });
    }

    public Single<TokenWrapper> getLocalTokenRecord(Context context, QWAccount account, QWToken token) {
        return localStore.getLocalTokenRecord(context, account, token);
    }

    public Single<Boolean> checkTokenExists(Context context, QWToken token) {
        return localStore.checkTokenExists(context, token);
    }

    public Single<String> getTokenBalanceLocal(Context context, String address, QWToken token) {
        return localStore.getTokenBalanceLocal(context, address, token);
    }

    public Single<QWToken> loadTokenByAddress(Context context, String address, int position) {
        return localStore.loadTokenByAddress(context, address, position);
    }

    public Single<TokenWrapper> loadTokenRecord(Context context, QWAccount account, QWToken token) {
        return localStore.loadTokenRecord(context, account, token);
    }

    public Single<List<QWToken>> searchTokens(QWAccount account, String query) {
        return localStore.searchTokens(account, query);
    }

    public Observable<List<QWPublicScale>> observePublicScales(Context context, int page, boolean refresh) {
        return localStore.observePublicScales(context, page, refresh);
    }

    public Single<QWToken> loadTokenDetails(Context context, QWToken tokenToLoad, String selectedAddress) {
        return loadRefundRate(context, tokenToLoad, selectedAddress, null);
    }

    public Single<QWToken> loadRefundRate(Context context, QWToken tokenToLoad, String selectedAddress, String customShard) {
        // Fills in the token's refund percentage and reserve balance by changing the passed object
        // itself, which is also the object emitted.
        return Single.fromCallable(() -> {
            // The token whose address is "0x8bb0" skips the reserve lookup and always gets a
            // refund percentage of 1.
            if (TextUtils.equals(tokenToLoad.getAddress(), "0x8bb0")) {
                QWToken qkcTokenLocal = tokenToLoad;
                qkcTokenLocal.setRefundPercentage(BigDecimal.ONE);
                return qkcTokenLocal;
            }

            BigInteger tokenId = HexUtils.toBigInteger(tokenToLoad.getAddress());

            BigInteger shardKey;
            // A non-empty customShard overrides the chain derived from selectedAddress.
            // loadTokenDetails passes null, so on that path the chain is always derived.
            if (!TextUtils.isEmpty(customShard)) {
                shardKey = HexUtils.toBigInteger(customShard);
            } else {
                shardKey = AddressFormatter.getChain(context, selectedAddress);
            }

            // The contract address is a fixed prefix, then the shard key padded by toPaddedHex to
            // width 4, then four zeros, so tokens on different chains read different contracts.
            String contractAddress = "0x514B430000000000000000000000000000000003" + HexUtils.toPaddedHex(shardKey, 4) + "0000";

            ReserveInfo info = localStore.getReserveInfo(context, tokenId, contractAddress);
            // No reserve record, a zero reserve address, or a missing or non-positive reserve
            // balance all end in null, which RxJava 2 delivers as an error rather than as an item.
            if (info == null || "0x0000000000000000000000000000000000000000".equals(HexUtils.normalizeAddress(info.getReserveAddress()))) {
                return null;
            }

            String reserveAddress = info.getReserveAddress();
            BigDecimal exchangeRate = info.getRefundRate();
            BigDecimal reserveBalance = localStore.getReserveBalance(context, reserveAddress, tokenId, contractAddress);
            if (reserveBalance == null) {
                return null;
            } else if (reserveBalance.compareTo(BigDecimal.ZERO) <= 0) {
                return null;
            }

            QWToken qkcToken = tokenToLoad;
            qkcToken.setRefundPercentage(exchangeRate);
            qkcToken.setReserveTokenBalance(reserveBalance);
            return qkcToken;
        }).subscribeOn(Schedulers.newThread());
    }

    public Observable<TransferRequest> loadTransferRefundRate(Context context, TransferRequest request) {
        // Emits the request exactly once and completes, unless the emitter is already disposed at
        // the start. Any exception is printed and swallowed, so the transfer goes on with no
        // refund data.
        return Observable.create(emitter -> {
            if (emitter.isDisposed()) {
                return;
            }
            try {
                QWBalance balance = request.balance;
                String address = balance.getQWToken().getAddress();
                BigInteger tokenId = HexUtils.toBigInteger(address);
                // Built like loadRefundRate's contract address, but the shard key is the balance's
                // chain number read as hex.
                String contractAddress = "0x514B430000000000000000000000000000000003"
                        + HexUtils.toPaddedHex(HexUtils.toBigInteger(balance.getChain().getChain()), 4) + "0000";
                ReserveInfo info = localStore.getReserveInfo(context, tokenId, contractAddress);
                if (info == null || "0x0000000000000000000000000000000000000000".equals(HexUtils.normalizeAddress(info.getReserveAddress()))) {
                    emitter.onNext(request);
                    emitter.onComplete();
                    return;
                }
                BigDecimal reserveBalance = localStore.getReserveBalance(context, info.getReserveAddress(), tokenId, contractAddress);
                // The three refund fields are set together, and only for a positive reserve
                // balance. tokenId then feeds the gas token in buildBatchHashJson and
                // filterUnsentBalances.
                if (reserveBalance != null && reserveBalance.compareTo(BigDecimal.ZERO) > 0) {
                    request.tokenId = address;
                    request.refundPercentage = info.getRefundRate();
                    request.reserveBalance = reserveBalance;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onNext(request);
            emitter.onComplete();
        });
    }

    public Single<QWAccount> refreshQkcAccount(Context context, QWAccount account) {
        // Two pages for token "0x8bb0" are requested together, one from cursor "0x" and one from
        // cursor "0x00", both with limit "0xa". If either request fails, nothing is saved.
        return Single.zip(
                fetchQkcTransactionData(account, "0x8bb0", "0x", "0xa"),
                fetchQkcTransactionData(account, "0x8bb0", "0x00", "0xa"),
                (confirmed, pending) -> {

                    ArrayList<com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction> fullList = new ArrayList<>();
                    // Rows from the second call are flagged pending and placed first, so the saved
                    // list puts them ahead of the first call's rows.
                    if (pending.getTxList() != null && !pending.getTxList().isEmpty()) {
                        for (com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction transaction : pending.getTxList()) {
                            transaction.setPending(true);
                            fullList.add(transaction);
                        }
                    }

                    if (confirmed.getTxList() != null) {
                        fullList.addAll(confirmed.getTxList());
                    }

                    String shard = AppPrefs.getShard(context, account.getShardAddress());
                    String heightString = AppPrefs.getChain(context, account.getAddress());

                    TransactionDao tDao = new TransactionDao(context);
                    tDao.saveShardTransactions(context, account, shard, heightString, fullList);

                    // Only the first call's next cursor is kept, both in AppPrefs under the shard
                    // address and in AppConfig.nextPage.
                    AppPrefs.setNextPage(context, account.getShardAddress(), confirmed.getNext());
                    AppConfig.nextPage = confirmed.getNext();

                    // The account is re-read from the database, so the caller gets the stored row
                    // after the save.
                    return new AccountLoader(context).findByAddress(account.getAddress());
                }).subscribeOn(Schedulers.newThread());
    }

    public Single<String> sendTrxTokenMove(Context context, String key, String from, double amount, String to) {
        if (TextUtils.isEmpty(to) || AddressFormatValidator.isNativeToken(to)) {
            return trxApi.broadcastTransfer(context, key, from, to, amount);
        } else {
            return trxApi.broadcastTokenTransfer(context, key, from, to, amount);
        }
    }

    public Single<String> calculateBtcFee(List<UTXO> utxos, String btcAddress, BigInteger amount, long gasPrice) {
        // Produces only a fee estimate in hex; nothing is signed or sent.
        return Single.fromCallable(() -> {
            ArrayList<UTXO> utxoList = new ArrayList<>();
            for (UTXO trx : utxos) {
                // UTXOs with block id -1 are left out of coin selection.
                if (trx.getBlockId() != -1) {
                    utxoList.add(trx);
                }
            }

            NetworkParameters params = SegWitAddressUtil.getNetworkParameters();
            // amount.longValue keeps only the low 64 bits of a larger amount.
            Coin value = Coin.valueOf(amount.longValue());

            Address address = Address.fromString(params, btcAddress);
            // The output and the change both use btcAddress; for the fee, only the size of the
            // chosen inputs and outputs matters.
            Address changeAddress = Address.fromString(params, btcAddress);

            TransactionOutput output = new TransactionOutput(params, null, value, address);

            List<TransactionOutput> outputs = Collections.singletonList(output);

            // buildTransaction picks the inputs and may add a change output; that output is
            // counted below only when it is returned.
            TxBuildResult plan = SegWitAddressUtil.buildTransaction(value, gasPrice, changeAddress, utxoList,
                    new ArrayList<>(), outputs);

            ArrayList<TransactionOutput> txOutputs = new ArrayList<>();

            txOutputs.add(output);

            if (plan.changeOutput != null) {
                txOutputs.add(plan.changeOutput);
            }

            // The fee is the estimated size times gasPrice: a size of 225 at 10 gives 2250,
            // returned as the hex digits 8ca.
            long fee = SegWitAddressUtil.estimateTxSize(plan.selection.utxos, txOutputs) * gasPrice;

            return HexUtils.toHexString(new BigInteger(fee + ""));
        }).subscribeOn(Schedulers.io());
    }

    public Single<String[]> buildBtcTransaction(Context context, String privateKey, List<UTXO> utxos, String toAddress, String changeAddress, BigInteger amount, BigInteger gasPrice) {
        return btcApi.buildTransaction(context, privateKey, utxos, toAddress, changeAddress, amount, gasPrice);
    }

    public Single<BtcSignResult> prepareBtcSpend(Context context, List<UTXO> utxos, String address, String destinationAddress, BigInteger gasPrice, BigInteger amount) {
        return btcApi.prepareSpend(context, utxos, address, destinationAddress, gasPrice, amount);
    }

    public Single<String> fetchTrxAccountDetail(Context context, String account, final TrxCallback callback) {
        return trxApi.fetchAccountDetail(context, account, callback);
    }

    public Observable<AddressInfo> fetchReceiptByChain(Context context, String selectedCoin, AddressInfo info) {
        // selectedCoin is matched as the exact text "60", "195" or "0", and each match is routed
        // to its chain's balance call and mapper on a new thread. Any other value returns null, so
        // callers must check the result before subscribing.
        if (TextUtils.equals(selectedCoin, "60")) { //eth address
            return ethApi.getBalance2(info.getAddress())
                    .map(new BalanceMapper(info))
                    .subscribeOn(Schedulers.newThread());
        } else if (TextUtils.equals(selectedCoin, "195")) {
            return trxApi.observeAccount(info.getAddress())
                    .map(new TrxBalanceMapper(info))
                    .subscribeOn(Schedulers.newThread());
        } else if (TextUtils.equals(selectedCoin, "0")) {
            return btcApi.getBalance(context, info.getAddress())
                    .map(new BtcBalanceMapper(info))
                    .subscribeOn(Schedulers.newThread());
        }
        return null;
    }

    public Single<String> fetchBtcBalance(Context context, String address) {
        return btcApi.fetchBalance(context, address);
    }

    public Single<String> submitTrxFreeze(Context context, String contract, String key, double amount, TrxCallback callback) {
        // Passes a fixed 3 as the fifth argument, as submitTrxUnfreeze and submitTrxProposal also
        // do.
        return trxApi.submitFreeze(context, contract, key, amount, 3L, callback);
    }

    public Single<String> signTransactionJson(String address, Transaction rawTransaction) {
        // value goes into nonce (zero when absent), gasPrice goes into gasLimit, and gasLimit goes
        // through its decimal text into chainId. A non-empty hex payload becomes bytes; otherwise
        // the bytes are null.
        String recipientAddress = rawTransaction.recipient.toString();

        BigInteger nonce;
        if (rawTransaction.value == null) {
            nonce = BigInteger.ZERO;
        } else {
            nonce = rawTransaction.value;
        }
        BigInteger gasLimit = rawTransaction.gasPrice;
        BigInteger chainId = new BigInteger(rawTransaction.gasLimit + "");

        byte[] amount;
        if (TextUtils.isEmpty(rawTransaction.payload)) {
            amount = null;
        } else {
            amount = HexUtils.hexToBytes(rawTransaction.payload);
        }

        // The transaction count is fetched first and passed as the last argument. The resulting
        // hash is wrapped with coinType 60, the formatted sender and a fresh random salt.
        return this.qkcApi.getTransactionCount(address)
                .flatMap(pair -> qkcApi.buildTransactionHash(address, recipientAddress, nonce, gasLimit, chainId, amount, pair))
                .map((addressHash) -> {
                    JSONObject rawJson = new JSONObject();
                    rawJson.put("coinType", 60);
                    rawJson.put("from", AddressFormatter.formatAddress(address));
                    rawJson.put("hash", addressHash);
                    rawJson.put("salt", UUID.randomUUID().toString());

                    return rawJson.toString();
                });
    }

    public Single<String> createTrxTransaction(Context context, String from, String to, double amount, String contract) {
        return trxApi.createTransaction(context, from, to, amount, contract);
    }

    public Single<String> createTrxFreeze(Context context, String address, double amount, TrxCallback resource) {
        return trxApi.createFreeze(context, address, amount, resource);
    }

    public Single<String> createTrxUnfreeze(Context context, String address, TrxCallback resource) {
        return trxApi.createUnfreeze(context, address, resource);
    }

    public Single<String> broadcastTrxTransaction(Context context, String signedHex) {
        return trxApi.broadcastHex(context, signedHex);
    }

    public Single<String> submitTrxUnfreeze(Context context, String key, double amount, TrxCallback callback) {
        return trxApi.submitUnfreeze(context, key, amount, 3L, callback);
    }

    public Single<String> fetchTrxVoteResult(Context context, String key, String account, String callback) {
        return trxApi.fetchVoteResult(context, key, account, callback);
    }

    public Single<Boolean> syncAccountBalances(Context context, QWAccount account, boolean isInitialSync) {
        // Each branch fetches the balance remotely first and only then writes, inside one
        // fromCallable on a new thread. The Single emits true once the writes finish; a fetch or
        // write error fails it instead.
        if (account.isEth()) {
            return ethApi.getAccountBalance(account)
                    .flatMap((balance) -> Single.fromCallable(() -> {
                        // Writes hold the qkcApi object's monitor, so syncs running in parallel,
                        // as syncBalances starts them, write one at a time. Each token balance
                        // load blocks while the lock is held.
                        synchronized (qkcApi) {
                            BalanceRepository bDao = new BalanceRepository(context);
                            bDao.updateEthBalance(context, account, balance);
                            // Every token stored for this account type gets its balance loaded,
                            // one after another.
                            for (QWToken token : new TokenDao(context).getTokensByType(account.getType())) {
                                loadTokenBalances(context, account, token).blockingGet();
                            }
                        }
                        return true;
                    })).subscribeOn(Schedulers.newThread());
        } else if (account.isTRX()) {
            return trxApi.getAccount(context, account)
                    .flatMap((balance) -> Single.fromCallable(() -> {
                        synchronized (qkcApi) {
                            BalanceRepository bDao = new BalanceRepository(context);
                            // The TRON balance is taken from getStartTime and passed through its
                            // decimal text into a BigInteger, as withTrxBalance also does.
                            bDao.updateTrxBalance(context, account, new BigInteger(balance.getStartTime() + ""));
                            AccountSyncNotifier.saveAccount(context, account.getAddress(), balance);
                            for (QWToken token : new TokenDao(context).getTokensByType(account.getType())) {
                                loadTokenBalances(context, account, token).blockingGet();
                            }
                        }
                        return true;
                    })).subscribeOn(Schedulers.newThread());
        } else if (account.isBTC() || account.isBTCSegWit()) {
            // Only this branch reads isInitialSync, and it loads no token balances.
            return btcApi.getAccountBalance(context, account, isInitialSync)
                    .flatMap((balance) -> Single.fromCallable(() -> {
                        synchronized (qkcApi) {
                            BalanceRepository bDao = new BalanceRepository(context);
                            bDao.updateBtcBalance(context, account, balance);
                        }
                        return true;
                    })).subscribeOn(Schedulers.newThread());
        } else {
            // Any account not matched above is treated as QuarkChain and queried by its shard
            // address.
            return this.qkcApi.getAccountData(account.getShardAddress())
                    .flatMap((balances) -> Single.fromCallable(() -> {
                        synchronized (qkcApi) {
                            BalanceRepository bDao = new BalanceRepository(context);
                            bDao.updateAccountData(context, account, balances);
                            for (QWToken token : new TokenDao(context).getTokensByType(account.getType())) {
                                loadTokenBalances(context, account, token).blockingGet();
                            }
                        }
                        return true;
                    })).subscribeOn(Schedulers.newThread());
        }
    }

    public Single<String> sendRawTransaction(String raw) {
        return qkcApi.sendRawTransaction(raw);
    }

    /**
     * Signs a page's hex message with the TRON account's key: the Keccak-256 of the bare message
     * bytes, as the watch flow hashes it. Emits r, s, v as "0x" hex.
     */
    public Single<String> signTrxMessage(Context context, String address, String password, String message) {
        // The hash is computed when this method is called, not at subscription, so a bad hex
        // message throws here instead of failing the Single.
        return signTrxHash(context, address, password, org.web3j.crypto.Hash.sha3(HexUtils.hexToBytes(message)));
    }

    /** Same, with the TRON message header before the message bytes. */
    public Single<String> signTrxPersonalMessage(Context context, String address, String password, String message) {
        // The header always ends in 32, whatever the message length.
        byte[] header = "\u0019TRON Signed Message:\n32".getBytes(StandardCharsets.UTF_8);
        byte[] body = HexUtils.hexToBytes(message);
        byte[] full = new byte[header.length + body.length];
        System.arraycopy(header, 0, full, 0, header.length);
        System.arraycopy(body, 0, full, header.length, body.length);
        return signTrxHash(context, address, password, org.web3j.crypto.Hash.sha3(full));
    }

    public Single<String> signTrxHash(Context context, String address, String password, byte[] hash) {
        // defer puts the account lookup and the signing off until subscription, and each
        // subscriber triggers a new signing.
        return Single.defer(() -> new TrxAccountSource(context)
                .signTransaction(new AccountLoader(context).findByAddress(address), password, HexUtils.encode(hash)));
    }

    /** Broadcasts a signed Ethereum transaction; emits its hash. */
    public Single<String> sendEthRawTransaction(String raw) {
        return qkcApi.sendEthRawTransaction(raw);
    }

    public Single<String> fetchAddressInfo(String address) {
        return qkcApi.fetchAddressInfo(address);
    }

    public Single<String> fetchQkcNonce(String nonce, String number, BigInteger shardKey) {
        return qkcApi.fetchQkcNonce(nonce, number, shardKey);
    }

    public Single<String> queryContract(String address, String contract, String data, BigInteger value) {
        return qkcApi.queryContract(address, contract, data, value);
    }

    public Single<String> fetchRemoteString(String info, String remoteUrl, String raw) {
        return qkcApi.fetchRemoteString(info, remoteUrl, raw);
    }

    public Single<String> sendQkcTransfer(Context context, String account, String to, BigInteger amount, String gasToken, String transferToken) {
        return qkcApi.sendQkcTransfer(context, account, to, amount, gasToken, transferToken);
    }

    public Single<String> sendQkcTokenTransfer(Context context, String account, String from, String to, BigInteger amount, String gasToken, String transferToken) {
        return qkcApi.sendQkcTokenTransfer(context, account, from, to, amount, gasToken, transferToken);
    }

    public Single<String> encodeMessage(String message) {
        return Single.fromCallable(() -> {
            try {
                // Hex input comes back as prefixed hex of its decoded bytes. Text such as "hi" is
                // not hex, so its bytes are used instead, giving the prefixed digits 6869;
                // Android's default charset here is UTF-8.
                return HexUtils.toPrefixedHex(HexUtils.parseHexBytes(message));
            } catch (Exception e) {
                // not hex: encode the raw text bytes instead
                return HexUtils.toPrefixedHex(message.getBytes());
            }
        });
    }

    public Single<ArrayList<TransferRequest>> filterUnsentBalances(String address, String privateKey, ArrayList<TransferRequest> transfers, String to, BigInteger amount) {
        // Tries to sign and broadcast one transfer per request, in order and blocking on each, and
        // returns only the requests that failed. An empty list means every transfer was sent. With
        // three requests where the second fails, the result holds just the second.
        return Single.fromCallable(() -> {
            ArrayList<TransferRequest> returnMessage = new ArrayList<>();
            for (TransferRequest request : transfers) {
                QWBalance transaction = request.balance;
                String sanitizedAddress = HexUtils.toShardAddress(address, transaction.getChain().getChain(), transaction.getQWShard().getShard());

                BigInteger gasLimit = request.gasLimit;
                BigInteger gasPrice = request.gasPrice;
                BigInteger nonce = request.nonce;
                BigInteger gasToken = HexUtils.toBigInteger(request.tokenId);

                String txResult;
                String[] rawTransactions;
                try {
                    // The shard-specific address goes in first, and it is the address signQkcBatch
                    // requests a transaction count for.
                    rawTransactions = signQkcBatch(sanitizedAddress, to, gasLimit, gasPrice, privateKey, nonce, "", AppConfig.networkId, amount, gasToken)
                            .blockingGet();

                    // The reply must be a two-element array; element 1 is what gets broadcast, and
                    // any other shape counts as a failure.
                    if (rawTransactions == null || rawTransactions.length != 2) {
                        txResult = "";
                    } else {
                        txResult = sendRawTransaction(rawTransactions[1]).blockingGet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    txResult = "";
                }

                // An empty reply from the broadcast, or any exception along the way, keeps the
                // request in the returned list.
                if ("".equals(txResult)) {
                    returnMessage.add(request);
                }
            }

            return returnMessage;
        });
    }

    public Single<String[]> signQkcBatch(String privateKey, String to, BigInteger amount, BigInteger gasLimit, String address, BigInteger nonce, String transferId, BigInteger gasPrice, BigInteger gasToken, BigInteger fromShard) {
        // The transaction count for the first argument is fetched first and passed last to
        // signQkcRawTransaction.
        return qkcApi.getQkcTransactionCount(privateKey)
                .flatMap(otherNonce -> qkcApi.signQkcRawTransaction(privateKey, to, amount, gasLimit, address, nonce, transferId, gasPrice, gasToken, fromShard, otherNonce));
    }

    public Single<EthGas> fetchEthGasPrices() {
        // Same synchronous fetch and Gson parse as fetchBtcGasFees, against AppConfig.ethGasUrl; a
        // missing body becomes an error.
        return Single.fromCallable(() -> {
            Request request = new Request.Builder()
                    .url(AppConfig.ethGasUrl)
                    .build();

            Response response = HttpClientProvider.getClient().newCall(request).execute();
            if (response.body() != null) {
                String result = response.body().string();
                return new Gson().fromJson(result, EthGas.class);
            } else {
                return null;
            }
        });
    }

    public Single<String> estimateTransactionFee(Context context, String txId, boolean isTrx, String fromAddress, String toAddress) {
        // For TRON, the cost is read from the transaction as decimal text and returned in hex.
        // Otherwise the fee is QuarkChain gas: receipt gasUsed times the transaction's gasPrice,
        // summed over two receipts when the transfer crosses chains or shards.
        if (isTrx) {
            return trxApi.getTransaction(context, txId).map(transaction -> {
                String cost = transaction.getCost();

                return HexUtils.toHexString(new BigInteger(cost));
            });
        } else {
            BigInteger fromChainId = AddressFormatter.getChain(context, fromAddress);
            BigInteger fromShardId = AddressFormatter.getShard(context, fromAddress, fromChainId);

            BigInteger toChainId = AddressFormatter.getChain(context, toAddress);
            BigInteger toShardId = AddressFormatter.getShard(context, toAddress, toChainId);

            // Addresses on the same chain and shard need one receipt; a difference in either chain
            // or shard takes the two-receipt path.
            if (!fromChainId.equals(toChainId) || !fromShardId.equals(toShardId)) {
                // cross-shard: the receipt on the destination shard ends with the recipient's last 8 hex digits
                String toShardSuffix = toAddress.substring(toAddress.length() - 8);
                // A txId ending in 0000abcd, sent to an address ending in 12345678, gives a
                // destination id ending in 12345678, with the rest unchanged.
                String crossShardTxId = txId.substring(0, txId.length() - 8) + toShardSuffix;
                return Single.zip(
                        qkcApi.getTransactionDetail(txId),
                        qkcApi.getTransactionReceipt(txId),
                        qkcApi.getTransactionReceipt(crossShardTxId),
                        (detail, receipt, crossShardReceipt) -> {

                            // Both receipts are priced at the origin's gasPrice: with gasPrice 2
                            // and gasUsed 21000 and 9000, the fee is 60000, returned in hex. If
                            // any of the three calls fails, the Single fails.
                            BigInteger gasPrice = HexUtils.toBigInteger(detail.getGasPrice());
                            return HexUtils.toHexString(HexUtils.toBigInteger(receipt.getGasUsed()).multiply(gasPrice)
                                    .add(HexUtils.toBigInteger(crossShardReceipt.getGasUsed()).multiply(gasPrice)));
                        });
            } else {
                return Single.zip(
                        qkcApi.getTransactionDetail(txId),
                        qkcApi.getTransactionReceipt(txId),
                        (detail, receipt) -> HexUtils.toHexString(HexUtils.toBigInteger(receipt.getGasUsed()).multiply(HexUtils.toBigInteger(detail.getGasPrice()))));
            }
        }
    }

    public Single<TransactionResult> fetchTrxTransactionDetail(Context context, String trxId, String coin, String transactionId) {
        return trxApi.fetchTransactionDetail(context, trxId, coin, transactionId);
    }

    public Single<String[]> fetchTrxStringArray(Context context, String key, String value, String extra) {
        return trxApi.fetchStringArray(context, key, value, extra);
    }

    public Single<String> fetchChainInfo(String auth) {
        return qkcApi.fetchChainInfo(auth);
    }

    public Single<Integer> submitTrxProposal(String key, String credentials, double value, TrxCallback callback) {
        return trxApi.submitProposal(key, credentials, value, 3L, callback);
    }

    public Single<String> fetchTrxWithdraw(Context context, String key, String value, TrxCallback callback) {
        return trxApi.fetchWithdraw(context, key, value, callback);
    }

    public Single<TransactionResult> broadcastTransaction(String info, String remoteUrl, Transaction data) {
        // Reads the fields as signTransactionJson does: value becomes nonce (zero when absent) and
        // the hex payload becomes bytes or null. gasPrice is passed as gasValue and gasLimit as
        // networkId.
        String recipientAddress = data.recipient.toString();

        BigInteger nonce;
        if (data.value == null) {
            nonce = BigInteger.ZERO;
        } else {
            nonce = data.value;
        }

        byte[] payload;
        if (TextUtils.isEmpty(data.payload)) {
            payload = null;
        } else {
            payload = HexUtils.hexToBytes(data.payload);
        }

        BigInteger gasValue = data.gasPrice;
        long networkId = data.gasLimit;

        return this.qkcApi.broadcastTransaction(info, remoteUrl, gasValue, networkId, recipientAddress, nonce, payload);
    }

    public Single<String[]> signQkcTransaction(String privateKey, String rawAddress, BigInteger amount, BigInteger gasLimit, String primaryToken, BigInteger nonce, byte[] recipientAddress) {
        // Fetches the transaction count first; it goes in as the last argument, after the caller's
        // own nonce.
        return qkcApi.getTransactionCount(privateKey)
                .flatMap(nonce2 ->
                        qkcApi.signRawTransaction(privateKey, primaryToken, nonce, amount, gasLimit, recipientAddress, rawAddress, nonce2)
                );
    }

    public Single<QWAccount> refreshAccountHistory(Context context, QWAccount account) {
        // Loads the first history page for the account's chain, saves it, records the next cursor
        // and re-reads the account. QuarkChain accounts go to refreshQkcAccount instead.
        if (account.isEth()) {

            return ethApi.getTransactions(context, account.getAddress(), 1, 10)
                    .map(transactions -> {
                        new TransactionDao(context).saveEthTransactions(context, account, transactions);

                        AppPrefs.setNextPage(context, account.getAddress(), "0x2");
                        AppConfig.nextPage = "0x2";

                        return new AccountLoader(context).findByAddress(account.getAddress());
                    }).subscribeOn(Schedulers.newThread());
        } else if (account.isTRX()) {
            return trxApi.getTransactions(context, account.getAddress(), 0, 10)
                    .map(transactions -> {
                        new TransactionDao(context).saveTrxTransactions(context, account, transactions);

                        // TRON and Bitcoin cursors are offsets: ten fetched rows give
                        // Integer.toHexString(10), which is "a", with no 0x prefix.
                        AppPrefs.setNextPage(context, account.getAddress(), Integer.toHexString(transactions.length));
                        AppConfig.nextPage = Integer.toHexString(transactions.length);

                        return new AccountLoader(context).findByAddress(account.getAddress());
                    }).subscribeOn(Schedulers.newThread());
        } else if (account.isAllBTC()) {
            return btcApi.getTransactions(context, account, 0L)
                    .map(transactions -> {
                        new TransactionDao(context).saveBtcTransactions(context, account, transactions);

                        AppPrefs.setNextPage(context, account.getAddress(), Integer.toHexString(transactions.length));
                        AppConfig.nextPage = Integer.toHexString(transactions.length);

                        return new AccountLoader(context).findByAddress(account.getAddress());
                    }).subscribeOn(Schedulers.newThread());

        } else {
            return this.refreshQkcAccount(context, account);
        }
    }

    public final Single<QKCGetTransactions.TransactionData> fetchQkcTransactionData(QWAccount account, String token, String start, String limit) {
        // token selects whose history is read; callers here pass "0x8bb0" or a token's address.
        // Each call gets its own new thread, so the zipped pairs run side by side.
        return qkcApi.getTransactionList(account.getShardAddress(), token, start, limit)
                .subscribeOn(Schedulers.newThread());
    }

    public Single<QWAccount> refreshAccountTransactions(Context context, QWAccount account) {
        // Fetches the full Bitcoin history rather than a page, saves it, and sets the offset
        // cursor to the number of rows fetched.
        return btcApi.getAllTransactions(context, account).map(transactions -> {

            new TransactionDao(context).saveBtcTransactions(context, account, transactions);

            AppPrefs.setNextPage(context, account.getAddress(), Integer.toHexString(transactions.length));
            AppConfig.nextPage = Integer.toHexString(transactions.length);

            return new AccountLoader(context).findByAddress(account.getAddress());
        }).subscribeOn(Schedulers.newThread());
    }

    public Single<ArrayList<QWTransaction>> loadAccountTransactions(Context context, QWAccount account, String start) {
        // Maps one further page into entities without saving the transactions; only missing token,
        // chain or shard rows are inserted. start is a page number for Ethereum, an offset for
        // TRON and Bitcoin, and the server's cursor for QuarkChain.
        if (account.isEth()) {

            // The page is start read as hex, and the next cursor becomes that page plus one.
            return ethApi.getTransactions(context, account.getAddress(), HexUtils.toBigInteger(start).intValue(), 10)
                    .map((transactions) -> {
                        ArrayList<QWTransaction> returnList = new ArrayList<>();

                        TokenDao tDao = new TokenDao(context);
                        QWToken token = tDao.findBySymbol("ETH");
                        if (token == null) {
                            token = TokenDao.createEthToken();
                            tDao.insert(token);
                        }

                        for (EthTransaction transaction : transactions) {
                            QWTransaction cTransaction = new QWTransaction();
                            cTransaction.setTxId(transaction.getHash());
                            cTransaction.setAmount(HexUtils.toHexString(new BigInteger(transaction.getValue())));
                            cTransaction.setFrom(transaction.getFrom());
                            cTransaction.setTo(transaction.getTo());
                            cTransaction.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlockNumber())));
                            cTransaction.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimeStamp())));
                            cTransaction.setCost(HexUtils.toHexString(new BigInteger(transaction.getGasUsed()).multiply(new BigInteger(transaction.getGasPrice()))));
                            cTransaction.setStatus(String.valueOf("0".equals(transaction.getIsError())));
                            // Ethereum rows take their direction against the shard address, while
                            // the TRON rows below use the plain address.
                            cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getShardAddress()));

                            cTransaction.setToken(token);
                            cTransaction.setAccount(account);

                            returnList.add(cTransaction);
                        }

                        AppConfig.nextPage = HexUtils.toHexString(HexUtils.toBigInteger(start).add(BigInteger.ONE));
                        return returnList;
                    });

        } else if (account.isTRX()) {
            // Offset-based: start "0x14" (20) with 10 rows returned sets the cursor to
            // Integer.toHexString(30), which is "1e".
            return trxApi.getTransactions(context, account.getAddress(), HexUtils.toBigInteger(start).intValue(), 10)
                    .map(transactions -> {

                        ArrayList<QWTransaction> returnList = new ArrayList<>();

                        TokenDao tDao = new TokenDao(context);
                        QWToken token = tDao.findBySymbol("TRX");
                        if (token == null) {
                            token = TokenDao.createTrxToken();
                            tDao.insert(token);
                        }

                        for (TrxAllTransaction transaction : transactions) {
                            QWTransaction cTransaction = new QWTransaction();
                            cTransaction.setTxId(transaction.getHash());
                            // An empty amount is stored as "0x0", and an empty recipient falls
                            // back to the owner, so such rows show the owner on both sides.
                            if (TextUtils.isEmpty(transaction.getAmount())) {
                                cTransaction.setAmount("0x0");
                            } else {
                                cTransaction.setAmount(HexUtils.toHexString(new BigInteger(transaction.getAmount())));
                            }
                            cTransaction.setFrom(transaction.getOwnerAddress());
                            if (TextUtils.isEmpty(transaction.getToAddress())) {
                                cTransaction.setTo(transaction.getOwnerAddress());
                            } else {
                                cTransaction.setTo(transaction.getToAddress());
                            }
                            cTransaction.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlock())));
                            cTransaction.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimestamp())));
                            cTransaction.setStatus(String.valueOf(transaction.isConfirmed()));

                            // Contract types 3 and 4 become "vote", 11 becomes "freeze", 12
                            // "unfreeze" and 31 "contract". Types 1 and 2, and every other type,
                            // take the direction computed from the account address.
                            switch (transaction.getContractType()) {
                                case 1:
                                    cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getAddress()));
                                    break;
                                case 2:
                                    cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getAddress()));
                                    break;
                                case 3:
                                case 4:
                                    cTransaction.setDirection("vote");
                                    break;
                                case 11:
                                    cTransaction.setDirection("freeze");
                                    break;
                                case 12:
                                    cTransaction.setDirection("unfreeze");
                                    break;
                                case 31:
                                    cTransaction.setDirection("contract");
                                    break;
                                default:
                                    cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getAddress()));
                            }

                            cTransaction.setToken(token);
                            cTransaction.setAccount(account);

                            returnList.add(cTransaction);
                        }

                        AppConfig.nextPage = Integer.toHexString(HexUtils.toBigInteger(start).intValue() + transactions.length);
                        return returnList;

                    });

        } else if (account.isAllBTC()) {
            // Bitcoin rows already arrive as QWTransaction, so only the token and the account are
            // attached.
            return this.btcApi.getTransactions(context, account, HexUtils.toBigInteger(start).longValue())
                    .map(newTransactions -> {

                        ArrayList<QWTransaction> transactions = new ArrayList<>();

                        TokenDao tDao = new TokenDao(context);
                        QWToken token = tDao.findBySymbol("BTC");
                        if (token == null) {
                            token = TokenDao.createBtcToken();
                            tDao.insert(token);
                        }

                        for (QWTransaction transaction : newTransactions) {
                            transaction.setToken(token);

                            transaction.setAccount(account);

                            transactions.add(transaction);
                        }

                        // Offset-based like TRON: the cursor is intValue of start plus the number
                        // of rows returned.
                        AppConfig.nextPage = Integer.toHexString(HexUtils.toBigInteger(start).intValue() + newTransactions.length);
                        return transactions;
                    });
        } else {
            return fetchQkcTransactionData(account, "0x8bb0", start, "0xa")
                    .flatMap((data) -> Single.fromCallable(() -> {
                        ArrayList<QWTransaction> returnList = new ArrayList<>();
                        // An empty page creates no token, chain or shard rows and returns an empty
                        // list, but the cursor below still moves to the server's next value.
                        if (data.getTxList() != null && !data.getTxList().isEmpty()) {
                            TokenDao tDao = new TokenDao(context);
                            QWToken token = tDao.findByAddress("0x8bb0");
                            if (token == null) {
                                token = TokenDao.createQkcToken();
                                tDao.insert(token);
                            }

                            // Chain and shard keys come from AppPrefs, not from the reply. Missing
                            // rows are inserted so every mapped row can point at them.
                            String shard = AppPrefs.getChain(context, account.getAddress());
                            ChainDao cDao = new ChainDao(context);
                            QWChain chain = cDao.findByChain(shard);
                            if (chain == null) {
                                chain = new QWChain(shard);
                                cDao.insert(chain);
                            }

                            String shardKey = AppPrefs.getShard(context, account.getShardAddress());
                            ShardDao sDao = new ShardDao(context);
                            QWShard qShard = sDao.findByShard(shardKey);
                            if (qShard == null) {
                                qShard = new QWShard(shardKey);
                                sDao.insert(qShard);
                            }

                            for (com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction transaction : data.getTxList()) {
                                QWTransaction cTransaction = new QWTransaction();
                                cTransaction.setTxId(transaction.getTxId());
                                cTransaction.setAmount(transaction.getValue());
                                cTransaction.setFrom(transaction.getFromAddress());
                                cTransaction.setTo(transaction.getToAddress());
                                cTransaction.setBlock(transaction.getBlockHeight());
                                cTransaction.setTimestamp(transaction.getTimestamp());
                                cTransaction.setTransferTokenId(transaction.getTransferTokenId());
                                cTransaction.setTransferTokenStr(transaction.getTransferTokenStr());
                                cTransaction.setGasTokenId(transaction.getGasTokenId());
                                cTransaction.setGasTokenStr(transaction.getGasTokenStr());
                                cTransaction.setStatus(String.valueOf(transaction.isSuccess()));
                                cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getShardAddress()));

                                cTransaction.setChain(chain);
                                cTransaction.setShard(qShard);
                                cTransaction.setToken(token);
                                cTransaction.setAccount(account);

                                returnList.add(cTransaction);
                            }
                        }

                        AppConfig.nextPage = data.getNext();
                        return returnList;

                    }));

        }
    }

    public Single<List<QWTransaction>> loadTransactionPage(Context context, QWAccount account, QWToken token, int dataCount) {
        // Fetches a page, saves it, stores the next cursor under the account address plus the
        // token address, and returns every stored row for that token, not just the new page. Only
        // TRON, Ethereum and native QuarkChain tokens are handled; any other account or token
        // gives null.
        if (account.isTRX()) {
            return trxApi.getTokenTransactions(context, account.getAddress(),
                    token.getName(), dataCount, 10)
                    .map(transactions -> {

                        TokenTransactionLoader ttDao = new TokenTransactionLoader(context);
                        ttDao.saveTrxTransactions(context, account, token.getAddress(), transactions);

                        // The TRON cursor is the row count of this page alone, so 10 rows give "a"
                        // whatever dataCount was.
                        AppConfig.nextPage = Integer.toHexString(transactions.length);

                        AppPrefs.setNextPage(context, account.getAddress() + token.getAddress(), AppConfig.nextPage);

                        List<QWTokenTransaction> localData = ttDao.findTransactions(context, account, token.getAddress());

                        return toTransactionList(localData);

                    }).subscribeOn(Schedulers.newThread());

        } else if (account.isEth()) {
            return ethApi.getTokenTransactions(context, account.getAddress(), token.getAddress(), dataCount, 10)
                    .map(transactions -> {

                        TokenTransactionLoader ttDao = new TokenTransactionLoader(context);
                        ttDao.saveEthTransactions(context, account, token.getAddress(), transactions);

                        // Evaluated left to right, so dataCount + 1 is added before the string
                        // join: dataCount 1 gives 2, stored in hex.
                        AppConfig.nextPage = HexUtils.toHexString(new BigInteger(dataCount + 1 + ""));

                        AppPrefs.setNextPage(context, account.getAddress() + token.getAddress(), AppConfig.nextPage);

                        List<QWTokenTransaction> localData = ttDao.findTransactions(context, account, token.getAddress());

                        return toTransactionList(localData);

                    }).subscribeOn(Schedulers.newThread());
        } else {
            if (account.isQKC()) {
                if (token.isNative()) {
                    // Same two-call merge as refreshQkcAccount, keyed by this token: second-call
                    // rows are flagged pending and put first, and only the first call's cursor is
                    // stored.
                    return Single.zip(
                            fetchQkcTransactionData(account, token.getAddress(), "0x", "0xa"),
                            fetchQkcTransactionData(account, token.getAddress(), "0x00", "0xa"),
                            (confirmed, pending) -> {

                                ArrayList<com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction> fullList = new ArrayList<>();
                                if (pending.getTxList() != null && !pending.getTxList().isEmpty()) {
                                    for (com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction transaction : pending.getTxList()) {
                                        transaction.setPending(true);
                                        fullList.add(transaction);
                                    }
                                }

                                if (confirmed.getTxList() != null) {
                                    fullList.addAll(confirmed.getTxList());
                                }

                                String heightString = AppPrefs.getChain(context, account.getAddress());
                                String shard = AppPrefs.getShard(context, account.getShardAddress());

                                TokenTransactionLoader ttDao = new TokenTransactionLoader(context);
                                ttDao.saveQkcTransactions(context, account, token.getAddress(), heightString, shard, fullList);

                                AppPrefs.setNextPage(context, account.getShardAddress() + token.getAddress(), confirmed.getNext());
                                AppConfig.nextPage = confirmed.getNext();

                                List<QWTokenTransaction> localData = ttDao.findTransactions(context, account, token.getAddress());

                                return toTransactionList(localData);
                            }).subscribeOn(Schedulers.newThread());
                }
            }
        }
        return null;
    }

    public Single<List<QWTransaction>> loadMoreTokenTransactions(Context context, QWAccount account, QWToken token, String start) {
        // Reads one further page and maps it without saving. Returns null for anything but TRON,
        // Ethereum or a native QuarkChain token.
        if (account.isTRX()) {
            int page = HexUtils.toBigInteger(start).intValue();
            return trxApi.getTokenTransactions(context, account.getAddress(), token.getName(), page, 10)
                    .map(transactions -> {
                        List<QWTokenTransaction> returnList = new ArrayList<>();
                        for (TrxTransaction transaction : transactions) {
                            QWTokenTransaction cTransaction = new QWTokenTransaction();
                            cTransaction.setTxId(transaction.getTransactionHash());
                            cTransaction.setAmount(HexUtils.toHexString(new BigInteger(transaction.getAmount())));
                            cTransaction.setFrom(transaction.getTransferFromAddress());
                            cTransaction.setTo(transaction.getTransferToAddress());
                            cTransaction.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlock())));
                            cTransaction.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimestamp())));
                            cTransaction.setCost(transaction.getCost());
                            cTransaction.setStatus(String.valueOf(transaction.isConfirmed()));
                            cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getAddress()));
                            cTransaction.setToken(token);
                            cTransaction.setAccount(account);
                            returnList.add(cTransaction);
                        }
                        // page is an offset here: page 20 with 10 rows moves the cursor to hex of
                        // 30.
                        AppConfig.nextPage = Integer.toHexString(page + transactions.length);
                        return toTransactionList(returnList);
                    }).subscribeOn(Schedulers.newThread());
        }
        if (account.isEth()) {
            int page = HexUtils.toBigInteger(start).intValue();
            return ethApi.getTokenTransactions(context, account.getAddress(), token.getAddress(), page, 10)
                    .map(transactions -> {
                        List<QWTokenTransaction> returnList = new ArrayList<>();
                        for (EthTransaction transaction : transactions) {
                            QWTokenTransaction cTransaction = new QWTokenTransaction();
                            cTransaction.setTxId(transaction.getHash());
                            cTransaction.setAmount(HexUtils.toHexString(new BigInteger(transaction.getValue())));
                            cTransaction.setFrom(transaction.getFrom());
                            cTransaction.setTo(transaction.getTo());
                            cTransaction.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlockNumber())));
                            cTransaction.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimeStamp())));
                            cTransaction.setCost(HexUtils.toHexString(new BigInteger(transaction.getGasUsed()).multiply(new BigInteger(transaction.getGasPrice()))));
                            // Ethereum token rows are always marked successful here.
                            cTransaction.setStatus("true");
                            cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getShardAddress()));
                            cTransaction.setToken(token);
                            cTransaction.setAccount(account);
                            returnList.add(cTransaction);
                        }
                        // The parentheses make the addition happen before the join, so page 3
                        // gives 4, stored in hex.
                        AppConfig.nextPage = HexUtils.toHexString(new BigInteger("" + (page + 1)));
                        return toTransactionList(returnList);
                    }).subscribeOn(Schedulers.newThread());
        }
        if (account.isQKC() && token.isNative()) {
            return fetchQkcTransactionData(account, token.getAddress(), start, "0xa")
                    .map(data -> {
                        // Chain and shard rows are looked up, or created, before any mapping, so
                        // this happens even for an empty page.
                        String shardKey = AppPrefs.getShard(context, account.getShardAddress());
                        String chainKey = AppPrefs.getChain(context, account.getAddress());
                        ChainDao cDao = new ChainDao(context);
                        QWChain chain = cDao.findByChain(chainKey);
                        if (chain == null) {
                            chain = new QWChain(chainKey);
                            cDao.insert(chain);
                        }
                        ShardDao sDao = new ShardDao(context);
                        QWShard qShard = sDao.findByShard(shardKey);
                        if (qShard == null) {
                            qShard = new QWShard(shardKey);
                            sDao.insert(qShard);
                        }
                        List<QWTokenTransaction> returnList = new ArrayList<>();
                        for (com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction transaction : data.getTxList()) {
                            QWTokenTransaction cTransaction = new QWTokenTransaction();
                            cTransaction.setTxId(transaction.getTxId());
                            cTransaction.setAmount(transaction.getValue());
                            cTransaction.setFrom(transaction.getFromAddress());
                            cTransaction.setTo(transaction.getToAddress());
                            cTransaction.setBlock(transaction.getBlockHeight());
                            cTransaction.setTimestamp(transaction.getTimestamp());
                            cTransaction.setTransferTokenId(transaction.getTransferTokenId());
                            cTransaction.setTransferTokenStr(transaction.getTransferTokenStr());
                            cTransaction.setGasTokenId(transaction.getGasTokenId());
                            cTransaction.setGasTokenStr(transaction.getGasTokenStr());
                            cTransaction.setStatus(String.valueOf(transaction.isSuccess()));
                            cTransaction.setDirection(cTransaction.getDirectionByAddress(account.getShardAddress()));
                            cTransaction.setChain(chain);
                            cTransaction.setShard(qShard);
                            cTransaction.setToken(token);
                            cTransaction.setAccount(account);
                            returnList.add(cTransaction);
                        }
                        AppConfig.nextPage = data.getNext();
                        return toTransactionList(returnList);
                    }).subscribeOn(Schedulers.newThread());
        }
        return null;
    }

    public final List<QWTransaction> toTransactionList(List<QWTokenTransaction> localData) {
        // Converts each token row with parseTransactionList, keeping the input order.
        List<QWTransaction> returnValue = new ArrayList<>();
        for (QWTokenTransaction token : localData) {
            returnValue.add(token.parseTransactionList());
        }
        return returnValue;
    }

    public final Observable<ArrayList<TokenWrapper>> loadLocalTransactions(Context context, QWAccount selectedAccount) {
        // The store is read when the Observable is subscribed, not when this method is called; its
        // one list is followed by completion.
        return Observable.create(e -> {
            e.onNext(localStore.getLocalTransactions(context, selectedAccount));
            e.onComplete();
        });
    }

    public Single<String> signTransactionHash(String address, Transaction rawTransaction) {
        // Reads the fields as signTransactionJson does and builds the same hash, but emits it
        // through HexUtils.formatHash instead of a JSON envelope.
        String recipientAddress = rawTransaction.recipient.toString();

        BigInteger nonce;
        if (rawTransaction.value == null) {
            nonce = BigInteger.ZERO;
        } else {
            nonce = rawTransaction.value;
        }
        BigInteger gasLimit = rawTransaction.gasPrice;
        BigInteger chainId = new BigInteger(rawTransaction.gasLimit + "");

        byte[] amount;
        if (TextUtils.isEmpty(rawTransaction.payload)) {
            amount = null;
        } else {
            amount = HexUtils.hexToBytes(rawTransaction.payload);
        }

        return this.qkcApi.getTransactionCount(address)
                .flatMap(input -> qkcApi.buildTransactionHash(address, recipientAddress, nonce, gasLimit, chainId, amount, input))
                .map(HexUtils::formatHash);
    }

    public Single<String> signEthTransactionJson(String address, BigInteger amount, BigInteger nonce, String gasPrice, BigInteger gasLimit, byte[] from) {
        // Fetches the count first, then builds the hash, which is wrapped with coinType 60, the
        // formatted sender and a fresh salt.
        return this.qkcApi.getTransactionCount(address)
                .flatMap(signature -> qkcApi.buildTransactionHash(address, gasPrice, gasLimit, amount, nonce, from, signature))
                .map((addressHash) -> {

                    JSONObject rawJson = new JSONObject();
                    rawJson.put("coinType", 60);
                    rawJson.put("from", AddressFormatter.formatAddress(address));
                    rawJson.put("hash", addressHash);
                    rawJson.put("salt", UUID.randomUUID().toString());

                    return rawJson.toString();
                });
    }

    public Single<String> signEthTransactionHash(String address, BigInteger amount, BigInteger nonce, String gasPrice, BigInteger gasLimit, byte[] from) {
        // Same hash as signEthTransactionJson, emitted through HexUtils.formatHash instead of as
        // JSON.
        return this.qkcApi.getTransactionCount(address)
                .flatMap(otherNonce -> qkcApi.buildTransactionHash(address, gasPrice, gasLimit, amount, nonce, from, otherNonce))
                .map(HexUtils::formatHash);
    }

    public final SignatureCodec.Signature recoverSignature(byte[] signature, BigInteger chainId) {
        // Expects at least 65 bytes: r at 0 to 31, s at 32 to 63 and the recovery id at 64. A
        // shorter array throws.
        byte[] r = Arrays.copyOfRange(signature, 0, 32);
        byte[] s = Arrays.copyOfRange(signature, 32, 64);
        // Without a chain id, recovery id 1 gives v 28.
        byte v = (byte) (signature[64] + 27);
        // with a chain id, v is encoded as recId + 35 + 2 * chainId
        byte chainV = chainId.longValue() > 0L ? (byte) (signature[64] + 35 + chainId.intValue() + chainId.intValue()) : v;
        return new SignatureCodec.Signature(chainV, r, s);
    }

    /**
     * A stream of transactions for the account.
     * When clearCache is set, only the locally cached list is emitted.
     */
    public Observable<ArrayList<TokenWrapper>> observeAccountTransactions(Context context, QWAccount selectedAccount, boolean clearCache, boolean showModal, boolean allowRetry) {
        if (clearCache) {
            return this.loadLocalTransactions(context, selectedAccount)
                    .subscribeOn(Schedulers.newThread());
        } else {
            // allowRetry reaches syncAccountBalances as isInitialSync, and showModal reaches
            // fetchRemoteTransactions; the cached path uses neither.
            return loadTransactionsStream(context, selectedAccount, showModal, allowRetry)
                    .subscribeOn(Schedulers.newThread());
        }
    }

    /**
     * An Observable data stream to update transactions.
     * Emits 1 to 3 events:
     * - local cached transactions
     * - the list with a freshly synced balance item
     * - new remote transactions
     */
    public final Observable<ArrayList<TokenWrapper>> loadTransactionsStream(Context context, QWAccount selectedAccount, boolean showModal, boolean allowRetry) {
        return Observable.create(e -> {

            // The same list object is emitted first and then edited and emitted again, so a
            // subscriber that keeps the first emission sees it change.
            ArrayList<TokenWrapper> localTransactions = localStore.getLocalTransactions(context, selectedAccount);
            e.onNext(localTransactions);

            //stop here if disposed
            if (e.isDisposed()) {
                e.onComplete();
                return;
            }

            // nothing more to load without a network connection
            if (!NetworkUtils.isConnected(context)) {
                e.onComplete();
                return;
            }

            try {
                // Any sync failure is caught below, and the stream then completes after the first
                // emission only.
                syncAccountBalances(context, selectedAccount, allowRetry).blockingGet();

                // replace the balance item with the synced one
                TokenWrapper newTokenWrapper = WalletItemFactory.createBalanceItem(context, selectedAccount, true);
                // Index 0 is taken to hold the balance item. On an empty local list, remove(0)
                // throws, which is caught and ends the stream after the first emission.
                localTransactions.remove(0);
                localTransactions.add(0, newTokenWrapper);

                e.onNext(localTransactions);

                // stop here if disposed
                if (e.isDisposed()) {
                    e.onComplete();
                    return;
                }

                // update transactions
                ArrayList<TokenWrapper> result = this.localStore.fetchRemoteTransactions(e, context, selectedAccount, showModal);
                // The fetch receives the emitter itself. A null result skips the third emission; a
                // non-null one gets the synced balance item put at its front.
                if (result != null) {
                    result.add(0, newTokenWrapper);
                    e.onNext(result);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            e.onComplete();
        });
    }
}
