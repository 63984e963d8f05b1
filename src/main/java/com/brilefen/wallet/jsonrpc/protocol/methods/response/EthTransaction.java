/*
 * Holds one Etherscan list entry as plain text fields, each readable directly and most also
 * through a getter and setter pair. Nothing here parses or checks a value, so callers convert the
 * strings themselves.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

/**
 * One transaction of an Etherscan account or token-transfer list; every value is a decimal string as Etherscan gives it.
 */
public class EthTransaction {
    public String blockNumber;
    public String timeStamp;
    public String hash;
    public String nonce;
    public String blockHash;
    public String transactionIndex;
    public String from;
    public String to;
    /**
     * Decimal text, so arithmetic needs parsing first, e.g. new BigInteger(value); no hex prefix
     * is expected here, unlike the QuarkChain response classes.
     */
    public String value;
    public String gas;
    public String gasPrice;
    /**
     * No boolean is derived from this here; a reader compares the string itself, as with
     * txreceipt_status.
     */
    public String isError;
    public String txreceipt_status;
    public String input;
    public String contractAddress;
    public String cumulativeGasUsed;
    public String gasUsed;
    public String confirmations;

    /**
     * The empty constructor leaves every field null, so an instance can be created first and
     * filled through the setters or the public fields.
     */
    public EthTransaction() {
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * nonce, blockHash, transactionIndex, gas, txreceipt_status, input, contractAddress,
     * cumulativeGasUsed and confirmations have setters but no getters, so they are read through
     * their public fields.
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setBlockHash(String blockHash) {
        this.blockHash = blockHash;
    }

    public void setTransactionIndex(String transactionIndex) {
        this.transactionIndex = transactionIndex;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public String getGasPrice() {
        return gasPrice;
    }

    public void setGasPrice(String gasPrice) {
        this.gasPrice = gasPrice;
    }

    public String getIsError() {
        return isError;
    }

    public void setIsError(String isError) {
        this.isError = isError;
    }

    public void setTxreceipt_status(String txreceipt_status) {
        this.txreceipt_status = txreceipt_status;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public void setCumulativeGasUsed(String cumulativeGasUsed) {
        this.cumulativeGasUsed = cumulativeGasUsed;
    }

    public String getGasUsed() {
        return gasUsed;
    }

    public void setGasUsed(String gasUsed) {
        this.gasUsed = gasUsed;
    }

    public void setConfirmations(String confirmations) {
        this.confirmations = confirmations;
    }
}
