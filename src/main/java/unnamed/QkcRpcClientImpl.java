package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.jsonrpc.protocol.methods.request.GasLimitForBuyRequest;
import com.brilefen.wallet.jsonrpc.protocol.methods.request.GasLimitRequest;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactionCount;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetTransactions;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QuarkCall;
import com.dapp.wallet.TypedData;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.Sign;
import org.web3j.crypto.TransactionEncoder;

import java.math.BigInteger;
import java.util.Arrays;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The QuarkChain node client: WalletRpcImpl's calls to AppConfig.qkcUrl (and AppConfig.ethUrl for
 * Ethereum accounts), plus the DApp signing done with the keys of remote, opened by address and
 * password.
 */
public class QkcRpcClientImpl extends WalletRpcImpl implements QkcRpcClient {

    /**
     * Every signing call here uses remote to open an account's key from its address and password.
     */
    public QkcRpcClientImpl(QkcAccountSource remote) {
        super(remote);
    }

    /**
     * Each call builds a new client for AppConfig.qkcUrl, and nothing is kept between calls.
     */
    private static QKCJsonRpc qkc() {
        return JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.qkcUrl, false));
    }

    private static RawTransaction ethTransaction(BigInteger nonce, BigInteger gasPrice, BigInteger gasLimit, String to,
                                                 BigInteger value, byte[] data) {
        // A null value becomes 0 and null data becomes an empty payload, so callers may leave
        // either out.
        return RawTransaction.createTransaction(nonce, gasPrice, gasLimit, to, value == null ? BigInteger.ZERO : value,
                data == null ? "" : HexUtils.toHexString(data));
    }

    /** eth_sign: the message (hex or text) with the Ethereum signed-message prefix. */
    @Override
    public Single<String> fetchRemoteRecord(String address, String password, String message) {
        // The key is opened inside the callable on the io scheduler, so a wrong password or
        // unknown address reaches the subscriber as an error.
        return Single.fromCallable(() -> QkcAccountSource.toHex(Sign.signPrefixedMessage(
                QkcAccountSource.messageBytes(message), remote.openKey(address, password)))).subscribeOn(Schedulers.io());
    }

    /** Signature of a 32-byte hash (hex) as it is. */
    @Override
    public Single<String> fetchBalanceRaw(String address, String password, String hash) {
        // With false, web3j signs the given bytes as the digest without hashing them, so hash must
        // already be the 32-byte hash in hex.
        return Single.fromCallable(() -> QkcAccountSource.toHex(Sign.signMessage(
                HexUtils.hexToBytes(hash), remote.openKey(address, password), false))).subscribeOn(Schedulers.io());
    }

    /** Signature of the keccak-256 of the data (hex or text), without prefix. */
    @Override
    public Single<String> fetchStringPair(String address, String password, String data) {
        // With true, web3j takes the keccak-256 of the message bytes before signing.
        return Single.fromCallable(() -> QkcAccountSource.toHex(Sign.signMessage(
                QkcAccountSource.messageBytes(data), remote.openKey(address, password), true))).subscribeOn(Schedulers.io());
    }

    /** The hash a watch wallet signs for typed data. */
    @Override
    public Single<String> signTypedDataArray(String address, TypedData[] dataList) {
        // No key is opened and address is not read, and without subscribeOn this runs on the
        // subscribing thread.
        return Single.fromCallable(() -> HexUtils.toHexString(QkcAccountSource.typedDataHash(dataList)));
    }

    @Override
    public Single<String> signTypedDataRemote(String address, String password, TypedData[] dataList) {
        // The typed-data hash is signed as it is, with no prefix and no second hashing.
        return Single.fromCallable(() -> QkcAccountSource.toHex(Sign.signMessage(
                QkcAccountSource.typedDataHash(dataList), remote.openKey(address, password), false))).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> requestSignatureRemote(String address, String password, String hash, String extra) {
        return fetchBalanceRaw(address, password, hash);
    }

    /** Status of a QuarkChain transaction from its receipt ("0x1" succeeded). */
    @Override
    public Single<String> fetchRawStatus(String auth, String hash) {
        return getTransactionReceipt(hash).map(receipt -> receipt.getStatus());
    }

    @Override
    public Single<String> fetchChainInfo(String auth) {
        return getNetworkInfo().map(info -> info.getNetworkId()).subscribeOn(Schedulers.io());
    }

    /** The transaction count of the address on its own shard. */
    @Override
    public Single<String> fetchAddressInfo(String address) {
        return getAccountData(address).map(data -> data.getPrimary().transactionCount);
    }

    /** Transaction count, as hex, of the address on the shard of fullShardKey at the block tag. */
    @Override
    public Single<String> fetchQkcNonce(String address, String blockTag, BigInteger fullShardKey) {
        return Single.fromCallable(() -> {
            // The first 40 hex digits (the 20-byte account) are kept and any shard suffix on
            // address is replaced by fullShardKey's, so the count is for that shard. An address
            // shorter than 40 digits throws here and the Single fails.
            String shardAddress = "0x" + HexUtils.strip(address).substring(0, 40) + HexUtils.toPaddedHex(fullShardKey, 8);
            QKCGetTransactionCount count = new RpcRequestBuilder(AppConfig.qkcUrl).send("getTransactionCount",
                    Arrays.asList(shardAddress, blockTag), QKCGetTransactionCount.class);
            return HexUtils.toQuantityHex(count.getTransactionCount());
        }).subscribeOn(Schedulers.io());
    }

    /** A read-only contract call at the latest block; gives the returned data. */
    @Override
    public Single<String> queryContract(String from, String contract, String data, BigInteger value) {
        return Single.fromCallable(() -> {
            GasLimitForBuyRequest request = new GasLimitForBuyRequest();
            request.setFrom(from);
            request.setTo(contract);
            // Null or empty data is sent as "0x", an empty payload, and a null value is sent as 0.
            request.setData(TextUtils.isEmpty(data) ? "0x" : data);
            request.setValue(HexUtils.toQuantityHex(value == null ? BigInteger.ZERO : value));
            QuarkCall call = new RpcRequestBuilder(AppConfig.qkcUrl).send("call", Arrays.asList(request, "latest"), QuarkCall.class);
            if (call.hasError()) {
                call.getError().raise();
            }
            return call.getValue();
        }).subscribeOn(Schedulers.io());
    }

    /** personal_sign: the same prefixed signature as eth_sign. */
    @Override
    public Single<String> fetchRemoteString(String address, String password, String message) {
        return fetchRemoteRecord(address, password, message);
    }

    /** Gas price and gas limit of a page's transaction (value, nonce, gas price, ...), asking the node for what is not given. */
    @Override
    public Single<BigInteger[]> fetchUtxoSummary(BigInteger value, long nonce, BigInteger gasPrice, String from, String to, String data) {
        return getGasPriceAndLimit(gasPrice, 0, value, from, to, data).subscribeOn(Schedulers.io());
    }

    /** A page of the transactions of an address (a token contract), all tokens. */
    @Override
    public Single<QKCGetTransactions.TransactionData> getTokenTransactions(String address, String start, String limit) {
        return Single.fromCallable(() -> qkc().getTransactionList(address, null, start, limit).send().getTransactionData())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<BigInteger> getTransactionCount(String address) {
        // This is the Ethereum-side count, not a QuarkChain shard count; fetchQkcNonce gives the
        // shard count.
        return getEthTransactionCount(address);
    }

    /** The signing hash of a QuarkChain transfer (network id, then gas and transfer token ids). */
    @Override
    public Single<String> buildQkcTransactionHash(String fromAddress, BigInteger gasLimit, BigInteger gasPrice, String toAddress,
                                                  BigInteger amount, String data, BigInteger networkId, BigInteger gasTokenId,
                                                  BigInteger transferTokenId, BigInteger nonce) {
        // Without subscribeOn, the hash is built on the subscribing thread. Both shard keys come
        // from the addresses, so a plain 20-byte address gives shard key 0.
        return Single.fromCallable(() -> HexUtils.toHexString(QkcTransactionSigner.signingHash(QkcTransactionSigner.unsignedFields(
                nonce, gasPrice, gasLimit, toAddress, amount, HexUtils.hexToBytes(data), networkId,
                QkcTransactionSigner.fullShardKey(fromAddress), QkcTransactionSigner.fullShardKey(toAddress),
                gasTokenId, transferTokenId))));
    }

    /** The EIP-155 signing hash of an Ethereum transaction. */
    @Override
    public Single<String> buildTransactionHash(String address, String to, BigInteger value, BigInteger gasPrice,
                                               BigInteger gasLimit, byte[] data, BigInteger nonce) {
        // This is the hash of the unsigned EIP-155 encoding with AppConfig.chainId, which is what
        // gets signed, not the hash of the signed transaction.
        return Single.fromCallable(() -> HexUtils.toHexString(Hash.sha3(TransactionEncoder.encode(
                ethTransaction(nonce, gasPrice, gasLimit, to, value, data), AppConfig.chainId))));
    }

    /** Signs a page's Ethereum transaction with the account's key; the hash and raw go back to the page. */
    @Override
    public Single<TransactionResult> broadcastTransaction(String address, String password, BigInteger gasPrice, long gasLimit,
                                                          String to, BigInteger value, byte[] data) {
        // The nonce is the node's current count for the address, read before signing. The
        // transaction is signed and returned here but not sent.
        return getEthTransactionCount(address).map(nonce -> {
            TransactionResult result = new TransactionResult();
            result.setValue(value);
            result.setGasPrice(gasPrice);
            result.setGasLimit(BigInteger.valueOf(gasLimit));
            // The gas limit is read back from result, so the signed transaction and the returned
            // result carry the same value.
            byte[] signed = TransactionEncoder.signMessage(ethTransaction(nonce, gasPrice, result.getGasLimit(), to, value, data),
                    AppConfig.chainId, Credentials.create(remote.openKey(address, password)));
            // This is the keccak-256 of the signed encoding, the hash of the finished transaction.
            result.setHash(HexUtils.toHexString(Hash.sha3(signed)));
            result.setRawTx(HexUtils.toHexString(signed));
            return result;
        });
    }

    /** { hash, raw } of an Ethereum transaction signed with the account's key. */
    @Override
    public Single<String[]> signRawTransaction(String address, String to, BigInteger value, BigInteger gasPrice,
                                               BigInteger gasLimit, byte[] data, String password, BigInteger nonce) {
        return Single.fromCallable(() -> {
            // Unlike in broadcastTransaction, the caller supplies the nonce.
            byte[] signed = TransactionEncoder.signMessage(ethTransaction(nonce, gasPrice, gasLimit, to, value, data),
                    AppConfig.chainId, Credentials.create(remote.openKey(address, password)));
            return new String[]{HexUtils.toHexString(Hash.sha3(signed)), HexUtils.toHexString(signed)};
        }).subscribeOn(Schedulers.io());
    }

    /** { hash, raw } of a QuarkChain transfer from one shard of the key's address, signed with privateKey. */
    @Override
    public Single<String[]> signQkcRawTransaction(String fromAddress, String to, BigInteger gasLimit, BigInteger gasPrice,
                                                  String privateKey, BigInteger requestNonce, String transferTokenId,
                                                  BigInteger networkId, BigInteger amount, BigInteger gasTokenId, BigInteger nonce) {
        // This is a plain transfer, so the data is always empty. An empty transferTokenId sends
        // the gas token itself: "" with gas token id 5 gives transfer token id 5.
        return Single.fromCallable(() -> QkcTransactionSigner.sign(privateKey, QkcTransactionSigner.unsignedFields(
                nonce, gasPrice, gasLimit, to, amount, new byte[0], networkId,
                QkcTransactionSigner.fullShardKey(fromAddress), QkcTransactionSigner.fullShardKey(to),
                gasTokenId, TextUtils.isEmpty(transferTokenId) ? gasTokenId : HexUtils.toBigInteger(transferTokenId))))
                .subscribeOn(Schedulers.io());
    }

    /** Gas (hex) a QuarkChain transfer of amount takes. */
    @Override
    public Single<String> sendQkcTransfer(Context context, String from, String to, BigInteger amount, String gasToken,
                                          String transferToken) {
        return Single.fromCallable(() -> {
            GasLimitForBuyRequest request = new GasLimitForBuyRequest();
            request.setFrom(from);
            request.setTo(to);
            request.setValue(HexUtils.toQuantityHex(amount));
            request.setData("0x");
            request.setGasTokenId(gasToken);
            request.setTransferTokenId(transferToken);
            return qkc().estimateBuyGas(request).send().getValue();
        }).subscribeOn(Schedulers.io());
    }

    /** Gas (hex) a token contract's transfer(to, amount) from the account takes. */
    @Override
    public Single<String> sendQkcTokenTransfer(Context context, String from, String contract, String to, BigInteger amount,
                                               String gasToken, String transferToken) {
        return Single.fromCallable(() -> {
            GasLimitRequest request = new GasLimitRequest();
            request.setFrom(from);
            request.setTo(contract);
            // The token amount travels in the call data, and no native value is set.
            request.setData(HexUtils.toHexString(DataEncoder.encodeTransfer(to, amount)));
            request.setGasTokenId(gasToken);
            request.setTransferTokenId(transferToken);
            return qkc().estimateGas(request).send().getValue();
        }).subscribeOn(Schedulers.io());
    }
}
