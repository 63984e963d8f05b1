package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import java.math.BigInteger;

import org.web3j.utils.Numeric;
import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of eth_estimateGas: the gas the transaction would use.
 */
public class EthEstimateGas extends Response<String> {
    public BigInteger getAmountUsed() {
        // decodeQuantity needs 0x-prefixed hex, e.g. "0x5208" gives 21000.
        return Numeric.decodeQuantity(getResult());
    }
}
