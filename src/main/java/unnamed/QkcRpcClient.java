/*
 * Declares QuarkChain-side operations on top of WalletService2, each returning an RxJava Single
 * that delivers one value or an error. The methods fall into reads of node or remote data, signing
 * of messages and typed data, building and signing QuarkChain and Ethereum transactions, and
 * sending transfers. Amounts, gas values, nonces and shard keys are BigInteger, so values beyond
 * long range are not truncated.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactions;
import com.dapp.wallet.TypedData;

import java.math.BigInteger;

import io.reactivex.Single;

/**
 * The QuarkChain node as WalletRepository uses it: the calls of WalletService2 plus transaction
 * building, signing and the DApp relay calls. Its implementation is built from the QKC account
 * source (AppComponent's ServiceModule), as WalletRpcImpl is.
 */
public interface QkcRpcClient extends WalletService2 {

    Single<String> fetchRemoteRecord(String accountId, String remoteUrl, String data);

    Single<String> fetchBalanceRaw(String accountId, String remoteUrl, String address);

    Single<String> fetchStringPair(String host, String path, String info);

    /**
     * Typed data arrive as an array of TypedData items, with only the address to pick the key.
     */
    Single<String> signTypedDataArray(String address, TypedData[] dataList);

    Single<String> signTypedDataRemote(String address, String dataIn, TypedData[] dataList);

    Single<String> requestSignatureRemote(String accountId, String remoteUrl, String hash, String extra);

    Single<String> fetchRawStatus(String auth, String hash);

    Single<String> fetchChainInfo(String auth);

    Single<String> fetchAddressInfo(String address);

    /**
     * shardKey is a BigInteger, while nonce and number are passed as strings.
     */
    Single<String> fetchQkcNonce(String nonce, String number, BigInteger shardKey);

    Single<String> queryContract(String address, String contract, String data, BigInteger value);

    Single<String> fetchRemoteString(String info, String remoteUrl, String raw);

    Single<BigInteger[]> fetchUtxoSummary(BigInteger amount, long fee, BigInteger fullAmount, String btcAddress, String publicKey, String network);

    /**
     * The page is chosen by start and limit strings, as in the node's paged transaction lists.
     */
    Single<QKCGetTransactions.TransactionData> getTokenTransactions(String address, String start, String limit);

    /** The Ethereum-style transaction count (nonce) of an address. */
    Single<BigInteger> getTransactionCount(String address);

    /**
     * data is a hex String here, while buildTransactionHash takes raw bytes.
     */
    Single<String> buildQkcTransactionHash(String fromAddress, BigInteger gasLimit, BigInteger gasPrice, String toAddress,
                                           BigInteger amount, String data, BigInteger gasTokenId, BigInteger networkId,
                                           BigInteger transferTokenId, BigInteger nonce);

    Single<String> buildTransactionHash(String address, String to, BigInteger nonce, BigInteger gasLimit,
                                        BigInteger chainId, byte[] data, BigInteger count);

    /**
     * networkId is a long here, while the other builders take BigInteger network or chain ids.
     */
    Single<TransactionResult> broadcastTransaction(String info, String remoteUrl, BigInteger gasLimit, long networkId,
                                                   String to, BigInteger nonce, byte[] data);

    /**
     * Returns an array of strings rather than a single value.
     */
    Single<String[]> signRawTransaction(String privateKey, String tokenId, BigInteger nonce, BigInteger amount,
                                        BigInteger gasLimit, byte[] data, String to, BigInteger count);

    Single<String[]> signQkcRawTransaction(String privateKey, String to, BigInteger amount, BigInteger gasLimit,
                                           String address, BigInteger nonce, String transferId, BigInteger gasPrice,
                                           BigInteger gasToken, BigInteger fromShard, BigInteger count);

    /**
     * Takes a Context, unlike the methods above, and gives gas and transfer token ids as Strings
     * rather than BigInteger.
     */
    Single<String> sendQkcTransfer(Context context, String account, String to, BigInteger amount, String gasToken,
                                   String transferToken);

    /**
     * Same as sendQkcTransfer, with an explicit from address as well as the account.
     */
    Single<String> sendQkcTokenTransfer(Context context, String account, String from, String to, BigInteger amount,
                                        String gasToken, String transferToken);
}
