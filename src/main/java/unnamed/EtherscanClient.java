/*
 * The two transaction queries build an Etherscan URL from a base chosen by chain id and run a
 * blocking okhttp call inside Single.fromCallable. Each maps every element of the JSON "result"
 * array into an EthTransaction. The two balance queries send ethGetBalance at the latest block
 * through a new JSON-RPC client on AppConfig.ethUrl. The chain id is read from PrefStore on every
 * call, so a change applies to the next request. The balance streams subscribe on Schedulers.io(),
 * while the transaction Singles apply no scheduler and run on the subscribing thread.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthGetBalance;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthTransaction;
import com.selmedex.qpocket.MainApplication;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transaction lists come from the Etherscan REST API; balances come from JSON-RPC on
 * AppConfig.ethUrl.
 */
public class EtherscanClient implements EthRpcClient {

    public EtherscanClient() {
    }

    @Override
    public Single<EthTransaction[]> getTransactions(Context context, String address, int page, int offset) {
        return Single.fromCallable(() -> {
            String urlPrefix;
            long chainId = PrefStore.getChainId(MainApplication.getContext());
            // Ids 3, 4 and 42 each have their own server, id 1 picks a regional one, and any other
            // id falls back to the main one (all AppConfig settings).
            if ((int) chainId == 1) {
                urlPrefix = ChannelUtils.isChinaRegion(context) ? AppConfig.etherscanCnUrl : AppConfig.etherscanUrl;
            } else if ((int) chainId == 3) {
                urlPrefix = AppConfig.etherscanRopstenUrl;
            } else if ((int) chainId == 4) {
                urlPrefix = AppConfig.etherscanRinkebyUrl;
            } else if ((int) chainId == 42) {
                urlPrefix = AppConfig.etherscanKovanUrl;
            } else {
                urlPrefix = AppConfig.etherscanUrl;
            }
            // Requests the whole account history (block 0 to latest), newest first, one page at a
            // time; for page 2 and offset 25 the query carries page=2&offset=25&sort=desc.
            String urlPattern = urlPrefix + "api?module=account&action=txlist&address=%s&startblock=0&endblock=latest&page=%s&offset=%s&sort=desc&apikey=%s";
            // chain id 1 with China region
            String url = String.format(urlPattern, address, page, offset, "YOUR_ETHERSCAN_API_KEY");
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The call blocks until the response arrives. The status code is not checked, so any
            // body that arrives goes on to JSON parsing.
            Response response = HttpClientProvider.getClient().newCall(request).execute();
            if (response.body() == null) {
                // RxJava 2 does not allow null from fromCallable, so this and the later null
                // return reach subscribers as a NullPointerException error rather than a value.
                return null;
            }
            // string() reads the whole body into memory and closes it.
            String json = response.body().string();

            // A body that is not a JSON object makes the constructor throw JSONException, which
            // fails the Single.
            JSONObject root = new JSONObject(json);
            if (root.has("result")) {
                // getJSONArray throws if "result" holds something other than an array, such as a
                // text message, so that case also ends in an error.
                JSONArray result = root.getJSONArray("result");
                EthTransaction[] nodes = new EthTransaction[result.length()];
                // The array keeps the response order. getString throws if any listed key is
                // missing, so one incomplete entry fails the whole page instead of being skipped.
                for (int i = 0; i < nodes.length; i++) {
                    JSONObject object = result.getJSONObject(i);
                    EthTransaction node = new EthTransaction();
                    node.setBlockNumber(object.getString("blockNumber"));
                    node.setTimeStamp(object.getString("timeStamp"));
                    node.setHash(object.getString("hash"));
                    node.setNonce(object.getString("nonce"));
                    node.setBlockHash(object.getString("blockHash"));
                    node.setTransactionIndex(object.getString("transactionIndex"));
                    node.setFrom(object.getString("from"));
                    node.setTo(object.getString("to"));
                    node.setValue(object.getString("value"));
                    node.setGas(object.getString("gas"));
                    node.setGasPrice(object.getString("gasPrice"));
                    node.setIsError(object.getString("isError"));
                    node.setTxreceipt_status(object.getString("txreceipt_status"));
                    node.setInput(object.getString("input"));
                    node.setContractAddress(object.getString("contractAddress"));
                    node.setCumulativeGasUsed(object.getString("cumulativeGasUsed"));
                    node.setGasUsed(object.getString("gasUsed"));
                    node.setConfirmations(object.getString("confirmations"));
                    nodes[i] = node;
                }
                return nodes;
            }

            return null;

        });
    }

    @Override
    public Observable<BigInteger> getBalance2(String address) {
        // Each call builds a new JSON-RPC client and blocks in send(); the Observable emits one
        // balance and completes.
        return Observable.fromCallable(() -> {
            EthGetBalance result = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false))
                    .ethGetBalance(address, BlockParameter.LATEST).send();
            return result.getBalance();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<BigInteger> getAccountBalance(QWAccount item) {
        // Same query as getBalance2, but for the account's address and as a Single.
        return Single.fromCallable(() -> {
            EthGetBalance result = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false))
                    .ethGetBalance(item.getAddress(), BlockParameter.LATEST).send();
            return result.getBalance();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<EthTransaction[]> getTokenTransactions(Context context, String address, String contract_address, int page, int offset) {
        return Single.fromCallable(() -> {
            String urlPrefix;
            long chainId = PrefStore.getChainId(MainApplication.getContext());
            // Base URL selection is the same as in getTransactions.
            if ((int) chainId == 1) {
                urlPrefix = ChannelUtils.isChinaRegion(context) ? AppConfig.etherscanCnUrl : AppConfig.etherscanUrl;
            } else if ((int) chainId == 3) {
                urlPrefix = AppConfig.etherscanRopstenUrl;
            } else if ((int) chainId == 4) {
                urlPrefix = AppConfig.etherscanRinkebyUrl;
            } else if ((int) chainId == 42) {
                urlPrefix = AppConfig.etherscanKovanUrl;
            } else {
                urlPrefix = AppConfig.etherscanUrl;
            }
            // tokentx lists token transfers for one contract and address, newest first; unlike the
            // txlist query it sets no block range.
            String urlPattern = urlPrefix + "api?module=account&action=tokentx&contractaddress=%s&address=%s&page=%s&offset=%s&sort=desc&apikey=%s";
            String url = String.format(urlPattern, contract_address, address, page, offset, "YOUR_ETHERSCAN_API_KEY");
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = HttpClientProvider.getClient().newCall(request).execute();
            if (response.body() == null) {
                return null;
            }
            String json = response.body().string();

            JSONObject root = new JSONObject(json);
            if (root.has("result")) {
                JSONArray result = root.getJSONArray("result");
                EthTransaction[] nodes = new EthTransaction[result.length()];
                // isError and txreceipt_status are not read here, so this method leaves them unset
                // on each EthTransaction.
                for (int i = 0; i < nodes.length; i++) {
                    JSONObject object = result.getJSONObject(i);
                    EthTransaction node = new EthTransaction();
                    node.setBlockNumber(object.getString("blockNumber"));
                    node.setTimeStamp(object.getString("timeStamp"));
                    node.setHash(object.getString("hash"));
                    node.setNonce(object.getString("nonce"));
                    node.setBlockHash(object.getString("blockHash"));
                    node.setTransactionIndex(object.getString("transactionIndex"));
                    node.setFrom(object.getString("from"));
                    node.setTo(object.getString("to"));
                    node.setValue(object.getString("value"));
                    node.setGas(object.getString("gas"));
                    node.setGasPrice(object.getString("gasPrice"));
                    node.setInput(object.getString("input"));
                    node.setContractAddress(object.getString("contractAddress"));
                    node.setCumulativeGasUsed(object.getString("cumulativeGasUsed"));
                    node.setGasUsed(object.getString("gasUsed"));
                    node.setConfirmations(object.getString("confirmations"));
                    nodes[i] = node;
                }
                return nodes;
            }

            return null;

        });
    }
}
