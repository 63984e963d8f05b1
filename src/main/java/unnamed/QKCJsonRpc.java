/*
 * Maps node calls to RpcRequest objects bound to the shared RpcRequestBuilder. Each holds a
 * JSON-RPC method name, its positional parameter list and the response class to parse into.
 * QuarkChain methods use bare names, Ethereum ones carry the eth_ prefix, and each method returns
 * a new RpcRequest.
 */
package unnamed;

import com.brilefen.wallet.jsonrpc.protocol.methods.request.GasLimitForBuyRequest;
import com.brilefen.wallet.jsonrpc.protocol.methods.request.GasLimitRequest;
import com.brilefen.wallet.jsonrpc.protocol.methods.request.Transaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthEstimateGas;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthGasPrice;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthGetBalance;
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

import java.util.Arrays;
import java.util.Collections;

/**
 * The JSON-RPC calls of a QuarkChain node and of an Ethereum node (eth_ methods).
 */
public class QKCJsonRpc {
    /**
     * Shared by every request this class builds.
     */
    private final RpcRequestBuilder service;

    public QKCJsonRpc(RpcRequestBuilder service) {
        this.service = service;
    }

    // QuarkChain

    public RpcRequest<QKCNetworkInfo> getNetworkInfo() {
        // No parameters, given as an empty list.
        return new RpcRequest<>(service, "networkInfo", Collections.emptyList(), QKCNetworkInfo.class);
    }

    public RpcRequest<QKCGetTransactionCount> getQkcTransactionCount(String address) {
        // Uses the QuarkChain method name, without the eth_ prefix and without the block parameter
        // of getEthTransactionCount.
        return new RpcRequest<>(service, "getTransactionCount", Collections.singletonList(address), QKCGetTransactionCount.class);
    }

    /**
     * The account on its own shard and on all shards, at the latest block.
     */
    public RpcRequest<QKCGetAccountData> getAccountData(String address) {
        // Arrays.asList accepts a null element, so the middle positional parameter can be null.
        return new RpcRequest<>(service, "getAccountData", Arrays.asList(address, null, true), QKCGetAccountData.class);
    }

    public RpcRequest<QuarkCall> estimateGas(GasLimitRequest request) {
        return new RpcRequest<>(service, "estimateGas", Collections.singletonList(request), QuarkCall.class);
    }

    public RpcRequest<QuarkCall> estimateBuyGas(GasLimitForBuyRequest request) {
        // Same node method as estimateGas; only the request body type differs.
        return new RpcRequest<>(service, "estimateGas", Collections.singletonList(request), QuarkCall.class);
    }

    public RpcRequest<QuarkCall> callContract(String data) {
        return new RpcRequest<>(service, "call", Collections.singletonList(data), QuarkCall.class);
    }

    public RpcRequest<QKCSendRawTransaction> sendRawTransaction(String signedTransaction) {
        // The signed transaction string is the single parameter, passed unchanged.
        return new RpcRequest<>(service, "sendRawTransaction", Collections.singletonList(signedTransaction), QKCSendRawTransaction.class);
    }

    public RpcRequest<QKCGetTransactionReceipt> getTransactionReceipt(String txId) {
        return new RpcRequest<>(service, "getTransactionReceipt", Collections.singletonList(txId), QKCGetTransactionReceipt.class);
    }

    public RpcRequest<QKCGetTransaction> getTransactionDetail(String txId) {
        // The node method is getTransactionById, not the Java method's name.
        return new RpcRequest<>(service, "getTransactionById", Collections.singletonList(txId), QKCGetTransaction.class);
    }

    /**
     * A page of the address's transactions of one token, from the cursor start.
     */
    public RpcRequest<QKCGetTransactions> getTransactionList(String address, String token, String start, String limit) {
        // The parameter order is address, start, limit, token, which differs from this method's
        // own argument order, where token comes second.
        return new RpcRequest<>(service, "getTransactionsByAddress", Arrays.asList(address, start, limit, token), QKCGetTransactions.class);
    }

    public RpcRequest<QKCGetTransactions> getTransactionListByAddress(String fullShardKey, String start, String limit) {
        // Takes a full shard key in place of an address and has no token filter.
        return new RpcRequest<>(service, "getAllTransactions", Arrays.asList(fullShardKey, start, limit), QKCGetTransactions.class);
    }

    // Ethereum

    public RpcRequest<EthGetTransactionCount> getEthTransactionCount(String address, BlockParameter block) {
        // The block parameter's value is sent second, after the address.
        return new RpcRequest<>(service, "eth_getTransactionCount", Arrays.asList(address, block.getValue()), EthGetTransactionCount.class);
    }

    public RpcRequest<EthGetBalance> ethGetBalance(String address, BlockParameter block) {
        return new RpcRequest<>(service, "eth_getBalance", Arrays.asList(address, block.getValue()), EthGetBalance.class);
    }

    public RpcRequest<EthEstimateGas> estimateGas(Transaction transaction) {
        // Overloads the QuarkChain estimateGas by argument type: passing a Transaction selects
        // eth_estimateGas.
        return new RpcRequest<>(service, "eth_estimateGas", Collections.singletonList(transaction), EthEstimateGas.class);
    }

    public RpcRequest<EthGasPrice> getGasPrice() {
        // Like networkInfo, takes no parameters.
        return new RpcRequest<>(service, "eth_gasPrice", Collections.emptyList(), EthGasPrice.class);
    }

    public RpcRequest<EthSendTransaction> sendEthRawTransaction(String signedTransaction) {
        return new RpcRequest<>(service, "eth_sendRawTransaction", Collections.singletonList(signedTransaction), EthSendTransaction.class);
    }
}
