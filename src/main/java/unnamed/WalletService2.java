/*
 * Declares QuarkChain and Ethereum node calls and the signing done for them, each giving its one
 * result or error through an RxJava Single. The methods fall into reads (transaction counts,
 * network info, account data, receipts, transaction details and lists), gas estimates, signing,
 * and sending of transactions already in string form. No state or call order is fixed by the
 * interface itself.
 */
package unnamed;

import android.content.Context;

import com.dapp.wallet.TypedData;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetAccountData;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactions;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCNetworkInfo;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TransactionDetail;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TransactionReceipt;

import io.reactivex.Single;

import java.math.BigInteger;

/**
 * QuarkChain and Ethereum node calls, and the signing the wallet does for them.
 */
public interface WalletService2 {

    Single<BigInteger> getQkcTransactionCount(String address);

    Single<BigInteger> getEthTransactionCount(String address);

    /**
     * The gas estimates here and below come back as strings, so callers parse them before doing
     * arithmetic; only getGasPriceAndLimit gives numbers.
     */
    Single<String> estimateTransferGas(Context context, String from, String to, String gasLimitAddress, BigInteger value, String amount, String quarkTokenId);

    /**
     * Unlike the single-string signing methods, this gives a string array, and the call data goes
     * in as raw bytes.
     */
    Single<String[]> signContractCall(String senderPriv, String fromToken, BigInteger gasPrice, BigInteger gasLimit, BigInteger value, byte[] data, String to, BigInteger bigInteger);

    Single<String> signMessage(String walletPrivKey, String message, String senderPriv);

    /**
     * Typed-data signing has two forms that take TypedData: this one with only the wallet key, and
     * signTypedDataWithSender, which adds a sender key.
     */
    Single<String> signTypedData(String walletPrivKey, TypedData[] typedData);

    Single<String> signTransaction(String walletPrivKey, String message, String senderPriv);

    Single<String> signTypedDataWithSender(String walletPrivKey, String senderPriv, TypedData[] typedData);

    Single<String> signTransactionData(String senderPriv, String message, String token);

    Single<String> signTypedDataCall(String index, String senderPriv, String to);

    Single<QKCNetworkInfo.NetworkInfo> getNetworkInfo();

    Single<QKCGetAccountData.AccountData> getAccountData(String address);

    Single<String> callContract(String data);

    Single<TransactionReceipt> getTransactionReceipt(String hash);

    Single<String> estimateCallGas(String from, String contractAddress);

    Single<TransactionResult> buildContractTransaction(String senderKey, String contractAddress, BigInteger value, long gasLimit, String fromToken, BigInteger gasPrice, byte[] callData);

    Single<String> estimateContractGas(String from, String to, String contractAddress, BigInteger value);

    Single<String> sendContractCall(String senderKey, BigInteger brileFenId, BigInteger ethChainId, String coinbase, BigInteger gasPrice, String data, BigInteger bignumber, BigInteger gasLimit, BigInteger gasTokenId, BigInteger transferTokenId);

    Single<String> sendTokenTransaction(String senderKey, String to, BigInteger gasPrice, BigInteger gasLimit, BigInteger value, byte[] data, BigInteger bignumber);

    /**
     * Both send methods take the whole transaction as a single string, while the build and sign
     * methods take its separate fields.
     */
    Single<String> sendEthRawTransaction(String transaction);

    Single<String> estimateTokenTransferGas(String from, String to, String amount, String quarkTokenId);

    Single<String> sendRawTransaction(String signedTransaction);

    Single<String> estimateBuyGas(String from, String address, BigInteger value);

    /**
     * Paging is given as start and limit strings; getTransactionListByAddress keeps the token and
     * paging but drops the address argument.
     */
    Single<QKCGetTransactions.TransactionData> getTransactionList(String address, String token, String start, String limit);

    Single<BigInteger[]> getGasPriceAndLimit(BigInteger gasPrice, long gasLimit, BigInteger value, String from, String to, String data);

    Single<TransactionDetail> getTransactionDetail(String hash);

    Single<String> estimateBuyTransferGas(Context context, String from, String to, BigInteger value, String amount, String quarkTokenId);

    Single<QKCGetTransactions.TransactionData> getTransactionListByAddress(String token, String start, String limit);

    /**
     * Gives a string array, like signContractCall, instead of one string.
     */
    Single<String[]> buildSignedTransaction(String senderKey, String toAddress, BigInteger value, BigInteger gasPrice, String gasTokenId, BigInteger bignumber, String transferTokenId, BigInteger networkId, BigInteger ethChainId, BigInteger brileFenId, BigInteger gasLimQKC);
}
