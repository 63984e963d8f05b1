/*
 * Declares the Ethereum queries the wallet makes: paged transaction and token-transfer histories
 * for an address, and balances as BigInteger, each delivered as an Rx Single or Observable.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthTransaction;

import java.math.BigInteger;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Ethereum balances and transaction history (EtherscanClient).
 */
public interface EthRpcClient {

    Single<EthTransaction[]> getTransactions(Context context, String address, int page, int offset);

    Observable<BigInteger> getBalance2(String address);

    Single<BigInteger> getAccountBalance(QWAccount item);

    /**
     * Takes the same page and offset as getTransactions, plus the token's contract address.
     */
    Single<EthTransaction[]> getTokenTransactions(Context context, String address, String contractAddress, int page, int offset);
}
