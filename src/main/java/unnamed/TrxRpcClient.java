package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxAllTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxTransaction;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The TRON node and explorer as WalletRepository uses them: accounts, transfers (TRX and
 * tokens), freeze, votes and history.
 */
public interface TrxRpcClient {

    Single<Telemetry> getAccount(Context context, QWAccount account);

    Observable<Telemetry> observeAccount(String address);

    /**
     * In TronGridClient the argument is a signed transaction hex, which is broadcast. The result
     * is its id.
     */
    Single<String> fetchAccountBalance(String address);

    /**
     * In TronGridClient the argument is a page's transaction JSON, and the result is its txID. No
     * network call is made.
     */
    Single<String> fetchAccountInfo(Context context, String address);

    /**
     * The result is the remaining bandwidth points or energy, as decimal text.
     */
    Single<String> fetchAccountDetail(Context context, String account, TrxCallback callback);

    Single<String> fetchReward(Context context, String key, String value, String extra);

    /**
     * In TronGridClient, a 41... hex first argument measures a transfer from it. Otherwise value's
     * unfreeze is measured. The result is in bandwidth points.
     */
    Single<Integer> fetchStatus(String credentials, String value, TrxCallback callback);

    Single<String> fetchVoteResult(Context context, String key, String account, String callback);

    Single<String> fetchWithdraw(Context context, String key, String value, TrxCallback callback);

    Single<String[]> fetchStringArray(Context context, String key, String value, String extra);

    /**
     * The result holds the transaction id and the page's JSON with the signature added.
     */
    Single<TransactionResult> fetchTransactionDetail(Context context, String trxId, String coin, String transactionId);

    /**
     * The result is TRON's broadcast code: 0 means sent, and 20 means a code not in the known
     * list.
     */
    Single<Integer> sendTransfer(Context context, byte[] privateKey, String from, String to, double amount);

    Single<Integer> sendTokenTransfer(Context context, byte[] privateKey, String from, String to, double amount);

    Single<String[]> signTransfer(Context context, String contract, String privateKey, String from, String to, double amount);

    Single<String[]> signTokenTransfer(Context context, String contract, String privateKey, String from, String to, double amount);

    Single<String> broadcastTransfer(Context context, String key, String from, String to, double amount);

    Single<String> broadcastTokenTransfer(Context context, String key, String from, String to, double amount);

    Single<String> submitFreeze(Context context, String contract, String key, double amount, long duration, TrxCallback callback);

    Single<String> submitUnfreeze(Context context, String key, double amount, long duration, TrxCallback callback);

    /**
     * In TronGridClient the result is the bandwidth of the freeze, which is built but not
     * broadcast.
     */
    Single<Integer> submitProposal(String key, String credentials, double value, long duration, TrxCallback callback);

    /** An unsigned TRX (or TRC10/TRC20 contract) transfer, as hex of the transaction. */
    Single<String> createTransaction(Context context, String from, String to, double amount, String contract);

    /** An unsigned freeze of amount TRX for the resource, as hex of the transaction. */
    Single<String> createFreeze(Context context, String address, double amount, TrxCallback resource);

    /** An unsigned unfreeze of the resource, as hex of the transaction. */
    Single<String> createUnfreeze(Context context, String address, TrxCallback resource);

    /** Broadcasts a signed transaction given as hex; gives its id. */
    Single<String> broadcastHex(Context context, String signedHex);

    Single<TrxTransaction> getTransaction(Context context, String txId);

    Single<TrxAllTransaction[]> getTransactions(Context context, String address, int start, int limit);

    /**
     * In TronGridClient, page is a start offset into the list, not a page number.
     */
    Single<TrxTransaction[]> getTokenTransactions(Context context, String address, String tokenName, int page, int limit);
}
