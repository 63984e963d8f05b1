/*
 * getGasPrice decodes the hex result string, such as "0x3b9aca00", into 1,000,000,000 wei as a
 * BigInteger.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import java.math.BigInteger;

import org.web3j.utils.Numeric;
import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of eth_gasPrice, in wei.
 */
public class EthGasPrice extends Response<String> {
    public BigInteger getGasPrice() {
        return Numeric.decodeQuantity(getResult());
    }
}
