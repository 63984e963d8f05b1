/*
 * A mutable bean for one TronScan entry, with a getter and a setter for every field. Nothing is
 * converted: amount and fee stay text and contractType stays the raw number.
 */
package com.brilefen.wallet.jsonrpc.protocol.methods.response;

/**
 * One transaction of a TRON account list (TronScan): block and timestamp are decimal strings, amount in sun, contractType the TRON contract type number (1 transfer, 2 token transfer, 4 vote, 11 freeze, 12 unfreeze, 31 smart contract).
 */
public class TrxAllTransaction {
    public String hash;
    public String block;
    public String timestamp;
    public String ownerAddress;
    public String toAddress;
    /**
     * An int, so an absent value leaves 0, which matches none of the listed contract types.
     */
    public int contractType;
    /**
     * When absent from the input it keeps the Java default false.
     */
    public boolean confirmed;
    /**
     * Sun as text; 1 TRX is 1,000,000 sun, so "1500000" is 1.5 TRX.
     */
    public String amount;
    public String fee;

    public TrxAllTransaction() {
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public int getContractType() {
        return contractType;
    }

    public void setContractType(int contractType) {
        this.contractType = contractType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
