package unnamed;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthGetBalance;

import java.math.BigInteger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads an Ethereum account's state from the node of the network chosen now (AppConfig.rpcUrl),
 * for the resync after a network switch: its balance at the latest block.
 */
public class NonceProvider {

    public Single<BigInteger> fetchNonce(QWAccount account) {
        return Single.fromCallable(() -> {
            EthGetBalance result = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.rpcUrl, false))
                    .ethGetBalance(account.getAddress(), BlockParameter.LATEST).send();
            return result.getBalance();
        }).subscribeOn(Schedulers.io());
    }
}
