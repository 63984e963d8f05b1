/*
 * getBalance decodes the hex result, e.g. "0xde0b6b3a7640000", into 10^18 wei, one ether, as a
 * BigInteger.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import java.math.BigInteger;

import org.web3j.utils.Numeric;
import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of eth_getBalance, in wei.
 */
public class EthGetBalance extends Response<String> {
    public BigInteger getBalance() {
        return Numeric.decodeQuantity(getResult());
    }
}
