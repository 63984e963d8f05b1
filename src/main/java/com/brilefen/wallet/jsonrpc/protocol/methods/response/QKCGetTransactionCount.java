package com.brilefen.wallet.jsonrpc.protocol.methods.response;

import java.math.BigInteger;

import org.web3j.utils.Numeric;
import com.brilefen.wallet.jsonrpc.protocol.core.Response;

/**
 * Result of QuarkChain getTransactionCount: the nonce of an address, hex-encoded.
 */
public class QKCGetTransactionCount extends Response<String> {
    public BigInteger getTransactionCount() {
        // Hex as in the Ethereum call, e.g. "0x1f" gives 31, the next nonce.
        return Numeric.decodeQuantity(getResult());
    }
}
