/*
 * Plain holder for a transaction prepared for a page: the amounts and gas, then the hash and
 * signed forms. Every field starts null and is public, and is also reachable through a getter and
 * setter.
 */
package unnamed;

import java.math.BigInteger;

/**
 * A transaction built for a DApp request: value and gas, then the hash and the signed raw
 * transaction.
 */
public class TransactionResult {
    public BigInteger value;
    public BigInteger gasLimit;
    public BigInteger gasPrice;
    /**
     * TronGridClient.fetchTransactionDetail sets this to the txID it signed. It leaves
     * transactionHash, signedData and the three BigInteger fields null.
     */
    public String hash;
    /**
     * When filled by TronGridClient, this holds the whole transaction JSON with its signature
     * array added, not hex.
     */
    public String rawTx;
    public String transactionHash;
    public String signedData;

    public BigInteger getValue() {
        return value;
    }

    public void setValue(BigInteger value) {
        this.value = value;
    }

    public BigInteger getGasLimit() {
        return gasLimit;
    }

    public void setGasLimit(BigInteger gasLimit) {
        this.gasLimit = gasLimit;
    }

    public BigInteger getGasPrice() {
        return gasPrice;
    }

    public void setGasPrice(BigInteger gasPrice) {
        this.gasPrice = gasPrice;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getRawTx() {
        return rawTx;
    }

    public void setRawTx(String rawTx) {
        this.rawTx = rawTx;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public void setTransactionHash(String transactionHash) {
        this.transactionHash = transactionHash;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }
}
