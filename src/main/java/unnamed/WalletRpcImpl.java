/*
 * Implements WalletService2 by wrapping blocking JSON-RPC requests and key-based signing in RxJava
 * Singles. Read and estimate calls build a fresh client with JsonRpcFactory.build and an
 * RpcRequestBuilder for AppConfig.qkcUrl or AppConfig.ethUrl. They run send() inside
 * Single.fromCallable and unwrap one field of the response. Operations that take a private key are
 * delegated to QkcAccountSource. Some Singles are subscribed on Schedulers.io or newThread; the
 * rest have no subscribeOn, so their blocking send runs on whichever thread subscribes.
 * buildContractTransaction chains a nonce lookup, contract-call signing and result assembly.
 */
package unnamed;

import android.content.Context;

import com.dapp.wallet.TypedData;
import com.brilefen.wallet.jsonrpc.protocol.methods.request.GasLimitForBuyRequest;
import com.brilefen.wallet.jsonrpc.protocol.methods.request.GasLimitRequest;
import com.brilefen.wallet.jsonrpc.protocol.methods.request.Transaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthEstimateGas;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthGetTransactionCount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthSendTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetAccountData;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactionCount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactionReceipt;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactions;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCNetworkInfo;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCSendRawTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QuarkCall;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TransactionDetail;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TransactionReceipt;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.web3j.crypto.Credentials;

import java.math.BigInteger;

public class WalletRpcImpl implements WalletService2 {

    /**
     * Target of every delegated signing and sending call. It is the only instance state; each RPC
     * method builds its own client per subscription.
     */
    public final QkcAccountSource remote;

    public WalletRpcImpl(QkcAccountSource remote) {
        this.remote = remote;
    }

    @Override
    public Single<BigInteger> getQkcTransactionCount(String address) {
        // fromCallable defers the request until subscription, and any exception thrown by send()
        // reaches the subscriber as onError.
        return Single.fromCallable(() -> {
            // Built with the URL alone, unlike the other calls, which pass a second boolean
            // argument.
            QKCGetTransactionCount send = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl)).getQkcTransactionCount(address).send();
            return send.getTransactionCount();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<BigInteger> getEthTransactionCount(String address) {
        return Single.fromCallable(() -> {
            // Counted at the latest block; buildContractTransaction uses this count as the nonce.
            EthGetTransactionCount getTransactionCount = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false)).getEthTransactionCount(address, BlockParameter.LATEST).send();
            BigInteger count = getTransactionCount.getTransactionCount();
            return count;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> estimateTransferGas(Context context, String from, String to, String gasLimitAddress, BigInteger value, String amount, String quarkTokenId) {
        // No subscribeOn here, so the blocking estimate runs on the subscribing thread.
        return Single.fromCallable(() -> {
            GasLimitRequest request = new GasLimitRequest();

            // The estimate is sent to gasLimitAddress. The real recipient `to` and `value` travel
            // only inside the encoded call data, and `amount` is passed as the transfer token id.
            request.setTo(gasLimitAddress);//estimate address
            request.setFrom(from);
            request.setTransferTokenId(amount);
            request.setGasTokenId(quarkTokenId);

            // The recipient is turned into bytes before encoding, whereas estimateContractGas
            // passes the address string to encodeTransfer.
            byte[] transferData = DataEncoder.encodeTransfer(HexUtils.hexToBytes(to), value);

            request.setData(HexUtils.toHexString(transferData));
            QuarkCall call = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).estimateGas(request).send();
            return call.getValue();
        });
    }

    @Override
    public Single<String[]> signContractCall(String senderPriv, String fromToken, BigInteger gasPrice, BigInteger gasLimit, BigInteger value, byte[] data, String to, BigInteger bigInteger) {
        // The nonce is narrowed with longValue, so a count beyond 64 bits keeps only its low bits.
        return remote.buildContractCall(senderPriv, to, fromToken, gasPrice, gasLimit, value, bigInteger.longValue(), data, AppConfig.chainId)
                .map(rawData -> {
                    // The hash is web3j's Keccak-256 of the signed raw bytes. The array order
                    // [hash, signed data] is what buildContractTransaction reads back.
                    String hash = HexUtils.toHexString(org.web3j.crypto.Hash.sha3(rawData));
                    String signData = HexUtils.toHexString(rawData);
                    return new String[]{hash, signData};
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> signMessage(String walletPrivKey, String message, String senderPriv) {
        // Passed through unchanged, so the thread is whatever the Single from remote uses;
        // signTypedData, signTypedDataWithSender and signTypedDataCall behave the same.
        return remote.signMessage(walletPrivKey, message, senderPriv);
    }

    @Override
    public Single<String> signTypedData(String walletPrivKey, TypedData[] typedData) {
        return remote.signTypedData(walletPrivKey, typedData);
    }

    @Override
    public Single<String> signTransaction(String walletPrivKey, String message, String senderPriv) {
        // Unlike the plain pass-throughs, this one (and signTransactionData) is moved onto the io
        // scheduler.
        return remote.signTransaction(walletPrivKey, message, senderPriv).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> signTypedDataWithSender(String walletPrivKey, String senderPriv, TypedData[] typedData) {
        return remote.signTypedDataWithSender(walletPrivKey, senderPriv, typedData);
    }

    @Override
    public Single<String> signTransactionData(String senderPriv, String message, String token) {
        return remote.signTransactionData(senderPriv, message, token).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> signTypedDataCall(String index, String senderPriv, String to) {
        return remote.signTypedDataCall(index, senderPriv, to);
    }

    @Override
    public Single<QKCNetworkInfo.NetworkInfo> getNetworkInfo() {
        return Single.fromCallable(() -> {
            // No subscribeOn, so it runs on the subscribing thread.
            QKCNetworkInfo send = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).getNetworkInfo().send();
            return send.getQKCNetworkInfo();
        });
    }


    @Override
    public Single<QKCGetAccountData.AccountData> getAccountData(String address) {
        return Single.fromCallable(() -> {
            QKCGetAccountData getAccountData = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).getAccountData(address).send();
            return getAccountData.getQKCGetAccountData();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> callContract(String data) {
        return Single.fromCallable(() -> {
            QuarkCall call = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).callContract(data).send();
            return call.getValue();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<TransactionReceipt> getTransactionReceipt(String hash) {
        return Single.fromCallable(() -> {
            QKCGetTransactionReceipt receipt = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).getTransactionReceipt(hash).send();
            // newThread starts a dedicated thread for each subscription rather than using the io
            // pool; getTransactionDetail does the same.
            return receipt.getTransaction();
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public Single<String> estimateCallGas(String from, String contractAddress) {
        return Single.fromCallable(() -> {
            // Estimates a call with empty payload data "0x" against the Ethereum endpoint and
            // returns the amount as a hex quantity string.
            Transaction transaction = Transaction.createEthCallTransaction(from, contractAddress, "0x");
            EthEstimateGas estimateGas = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false)).estimateGas(transaction).send();
            return HexUtils.toQuantityHex(estimateGas.getAmountUsed());
        });
    }

    @Override
    public Single<TransactionResult> buildContractTransaction(String senderKey, String contractAddress, BigInteger value, long gasLimit, String fromToken, BigInteger gasPrice, byte[] callData) {
        // Value and gas limit are stored before any request runs. The sender address is derived
        // from the private key with web3j Credentials, and its transaction count supplies the
        // nonce. Nothing runs until the returned Single is subscribed.
        final TransactionResult result = new TransactionResult();
        result.setValue(value);
        result.setGasLimit(new BigInteger(gasLimit + ""));
        // The transaction count of the sender's address becomes the nonce passed as the last
        // argument of signContractCall.
        return getEthTransactionCount(Credentials.create(senderKey).getAddress())
                .flatMap(bignumber -> signContractCall(senderKey, fromToken, gasPrice, result.getGasLimit(), result.getValue(), callData, contractAddress, bignumber))
                .flatMap(pair -> Single.fromCallable(() -> {
                    // Index 0 is the hash and index 1 the signed data, matching the array built in
                    // signContractCall.
                    result.setTransactionHash(pair[0]);
                    result.setSignedData(pair[1]);
                    return result;
                }));
    }

    @Override
    public Single<String> estimateContractGas(String from, String to, String contractAddress, BigInteger value) {
        return Single.fromCallable(() -> {
            // Uses the encodeTransfer overload that takes the recipient as a string, then sends
            // the encoded call to the contract address.
            byte[] transferData = DataEncoder.encodeTransfer(to, value);
            String encodeTransferHex = HexUtils.toHexString(transferData);
            Transaction transaction = Transaction.createEthCallTransaction(from, contractAddress, encodeTransferHex);
            EthEstimateGas estimateGas = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false)).estimateGas(transaction).send();
            BigInteger amountUsed = estimateGas.getAmountUsed();
            return HexUtils.toQuantityHex(amountUsed);
        });
    }

    @Override
    public Single<String> sendContractCall(String senderKey, BigInteger brileFenId, BigInteger ethChainId, String coinbase, BigInteger gasPrice, String data, BigInteger bignumber,
                                           BigInteger gasLimit, BigInteger gasTokenId, BigInteger transferTokenId) {
        // Arguments are reordered for remote: transferTokenId moves to second place and the rest
        // keep their relative order.
        return remote.sendContractCall(senderKey, transferTokenId, brileFenId, ethChainId, coinbase, gasPrice, data, bignumber, gasLimit, gasTokenId)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> sendTokenTransaction(String senderKey, String to, BigInteger gasPrice, BigInteger gasLimit, BigInteger value, byte[] data, BigInteger bignumber) {
        // The nonce (bignumber) is passed before data, and the chain id always comes from
        // AppConfig.
        return remote.sendTokenTransaction(senderKey, to, gasPrice, gasLimit, value, bignumber, data, AppConfig.chainId)
                .subscribeOn(Schedulers.io());
    }


    @Override
    public Single<String> sendEthRawTransaction(String transaction) {
        return Single.fromCallable(() -> {
            EthSendTransaction send = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false)).sendEthRawTransaction(transaction).send();
            // When the response carries an error, raise() is called on it; the hash is returned
            // only if that call returns.
            if (send.hasError()) {
                send.getError().raise();
            }
            return send.getTransactionHash();
        });
    }

    @Override
    public Single<String> estimateTokenTransferGas(String from, String to, String amount, String quarkTokenId) {
        return Single.fromCallable(() -> {
            GasLimitRequest request = new GasLimitRequest();

            // Plain token transfer estimate with "0x" as data; as in estimateTransferGas, `amount`
            // fills the transfer token id.
            request.setTo(to);
            request.setFrom(from);
            request.setTransferTokenId(amount);
            request.setGasTokenId(quarkTokenId);
            request.setData("0x");

            QuarkCall call = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).estimateGas(request).send();
            return call.getValue();
        });
    }

    @Override
    public Single<String> sendRawTransaction(String signedTransaction) {
        return Single.fromCallable(() -> {
            // The only request built with true as the second RpcRequestBuilder argument.
            QKCSendRawTransaction send = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, true)).sendRawTransaction(signedTransaction).send();
            if (send.hasError()) {
                send.getError().raise();
            }
            return send.getTransactionHash();
        });
    }

    @Override
    public Single<String> estimateBuyGas(String from, String address, BigInteger value) {
        return Single.fromCallable(() -> {
            // The buy payload takes no arguments; the amount paid goes as the transaction value
            // through createEthBuyCallTransaction.
            byte[] transferData = DataEncoder.encodeBuy();
            String encodeBuyHex = HexUtils.toHexString(transferData);
            Transaction transaction = Transaction.createEthBuyCallTransaction(from, address, value, encodeBuyHex);
            EthEstimateGas estimateGas = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false)).estimateGas(transaction).send();
            BigInteger amountUsed = estimateGas.getAmountUsed();
            return HexUtils.toQuantityHex(amountUsed);
        });
    }

    @Override
    public Single<QKCGetTransactions.TransactionData> getTransactionList(String address, String token, String start, String limit) {
        return Single.fromCallable(() -> {
            final QKCJsonRpc rpc = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false));
            final QKCGetTransactions transactions = rpc.getTransactionList(address, token, start, limit).send();
            return transactions.getTransactionData();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<BigInteger[]> getGasPriceAndLimit(BigInteger gasPrice, long gasLimit, BigInteger value, String from, String to, String data) {
        return Single.fromCallable(() -> {
            // A gas price of exactly zero means "ask the node"; any other value is used as given,
            // e.g. 20 stays 20.
            BigInteger gasPriceReal = BigInteger.ZERO.equals(gasPrice) ? JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false)).getGasPrice().send().getGasPrice() : gasPrice;
            BigInteger gasLimitReal = new BigInteger(gasLimit + "");
            // A gas limit of zero or less is estimated instead. Null data becomes "0x", and a
            // non-positive value becomes null, so the estimate carries no value. Example: value 0
            // and gasLimit -1 give an estimate for a call with no value.
            if (gasLimit <= 0) {
                String callData = data;
                if (callData == null)
                    callData = "0x";
                BigInteger callValue = value;
                if (callValue != null && callValue.compareTo(BigInteger.ZERO) <= 0)
                    callValue = null;

                Transaction transaction = Transaction.createEthBuyCallTransaction(from, to, callValue, callData);
                EthEstimateGas estimateGas = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.ethUrl, false)).estimateGas(transaction).send();
                gasLimitReal = estimateGas.getAmountUsed();
            }
            return new BigInteger[]{gasPriceReal, gasLimitReal};
        });
    }

    @Override
    public Single<TransactionDetail> getTransactionDetail(String hash) {
        return Single.fromCallable(() -> {
            QKCGetTransaction receipt = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).getTransactionDetail(hash).send();
            return receipt.getTransaction();
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public Single<String> estimateBuyTransferGas(Context context, String from, String to, BigInteger value, String amount, String quarkTokenId) {
        return Single.fromCallable(() -> {

            // Buy variant: the value goes into the request as a hex quantity, and the request is
            // sent through estimateBuyGas with the encoded buy payload.
            GasLimitForBuyRequest request = new GasLimitForBuyRequest();

            request.setTo(to);
            request.setFrom(from);
            request.setValue(HexUtils.toQuantityHex(value));
            request.setTransferTokenId(amount);
            request.setGasTokenId(quarkTokenId);

            byte[] transferData = DataEncoder.encodeBuy();

            request.setData(HexUtils.toHexString(transferData));
            QuarkCall call = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false)).estimateBuyGas(request).send();
            return call.getValue();
        });
    }

    @Override
    public Single<QKCGetTransactions.TransactionData> getTransactionListByAddress(String token, String start, String limit) {
        return Single.fromCallable(() -> {
            // Same as getTransactionList but without an address argument; only token, start and
            // limit are sent.
            final QKCJsonRpc rpc = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false));
            final QKCGetTransactions transactions = rpc.getTransactionListByAddress(token, start, limit).send();
            return transactions.getTransactionData();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String[]> buildSignedTransaction(String senderKey, String toAddress, BigInteger value, BigInteger gasPrice, String gasTokenId, BigInteger bignumber, String transferTokenId, BigInteger networkId, BigInteger ethChainId, BigInteger brileFenId, BigInteger gasLimQKC) {
        // Arguments are reordered for remote: gasLimQKC moves to third place, right after the
        // recipient.
        return remote.buildSignedTransaction(senderKey, toAddress, gasLimQKC, value, gasPrice, gasTokenId, bignumber, transferTokenId, networkId, ethChainId, brileFenId)
                .subscribeOn(Schedulers.io());
    }

}
