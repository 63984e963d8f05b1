/*
 * Carries one transaction between screens as a Parcelable, mostly as getter and setter pairs over
 * public fields. Paged QR input is assembled through step, totalPage and accumulatedData. A caller
 * checks isAtIndex for the page it holds, appends that page's data, advances with nextStep and
 * stops once isComplete is true. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and utxos sit outside that round trip, so a bean rebuilt from an
 * Intent starts with an empty UTXO list.
 */
package com.selmedex.qpocket.model.wallet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilefen.wallet.api.db.table.UTXO;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction to show, sign or send, as it passes between the send screens and the QR signing
 * screen (cold wallet): addresses, amounts and fee as display text, the coin type, the hash(es)
 * to sign and the salt that ties a signature answer to its request. A request that spans several
 * QR pages collects them in order (step counts the pages received). The UTXOs of a Bitcoin
 * request are kept in memory only and not parcelled.
 */
public class TransactionBean implements Parcelable {
    public String from;
    public String to;
    public String fromAddress;
    public String toAddress;
    public String hash;
    public String txHash;
    public String txId;
    public String fee;
    public String cost;
    public String amount;
    public String value;
    public String remark;
    public String note;
    public String salt;
    public String tokenName;
    public String tokenSymbol;
    public String tokenAddress;
    public String gasTokenSymbol;
    public String changeAddress;
    public int type;
    public int status;
    public int accountType;
    public int txType;
    public int confirmations;
    /**
     * Zero means the page count is not known yet, which keeps isComplete false.
     */
    public int totalPage;
    public boolean done;
    public boolean confirmed;
    public boolean signOnly;
    public boolean forResult;
    public boolean sendDirectly;
    /**
     * Starts empty rather than null, so appendData can concatenate from the first page. Pages are
     * joined with no separator.
     */
    public String accumulatedData = "";
    /**
     * Count of pages taken so far, which doubles as the zero-based index of the page expected
     * next.
     */
    public int step;
    /**
     * The three lists start empty. The parcel constructor fills txHashes and inputAddresses in
     * place, which needs them to exist already.
     */
    public List<String> txHashes = new ArrayList<>();
    public List<String> inputAddresses = new ArrayList<>();
    /**
     * Kept only in this object, so callers that need UTXOs after an Intent hand-off must set them
     * again.
     */
    public List<UTXO> utxos = new ArrayList<>();

    public TransactionBean() {
    }

    /**
     * True when page is the one expected next: with step 2, pages 0 and 1 are in and isAtIndex(2)
     * is true.
     */
    public boolean isAtIndex(int page) {
        return step == page;
    }

    /**
     * Only moves the counter; the page's data must be added separately through appendData.
     */
    public void nextStep() {
        step++;
    }

    public boolean isComplete() {
        // Needs a known page count: with totalPage 0 it stays false whatever step is. With
        // totalPage 3 it turns true after the third nextStep.
        return totalPage > 0 && step >= totalPage;
    }

    public void appendData(String data) {
        // Appends in call order, so pages must be added in sequence for the joined text to be
        // right; e.g. "ab" then "cd" gives "abcd".
        accumulatedData = accumulatedData + data;
    }

    public String getAccumulatedData() {
        return accumulatedData;
    }

    public int getStep() {
        return step;
    }

    /**
     * Adds to whatever list is current, including one handed in through setUtxos.
     */
    public void addUtxo(UTXO utxo) {
        utxos.add(utxo);
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes also change this bean.
     */
    public List<UTXO> getUtxos() {
        return utxos;
    }

    /**
     * Keeps the given list itself, so later changes by either side are shared.
     */
    public void setUtxos(List<UTXO> utxos) {
        this.utxos = utxos;
    }

    /**
     * Like the other list getters, returns the live list.
     */
    public List<String> getTxHashes() {
        return txHashes;
    }

    public void setTxHashes(List<String> txHashes) {
        this.txHashes = txHashes;
    }

    public List<String> getInputAddresses() {
        return inputAddresses;
    }

    public void setInputAddresses(List<String> inputAddresses) {
        this.inputAddresses = inputAddresses;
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

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getTxHash() {
        return txHash;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    /** A fee given as a number (satoshi) is kept as its decimal text. */
    public void setFee(long fee) {
        // E.g. 1500 becomes "1500"; the String overload keeps whatever text it is given.
        this.fee = String.valueOf(fee);
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public String getTokenSymbol() {
        return tokenSymbol;
    }

    public void setTokenSymbol(String tokenSymbol) {
        this.tokenSymbol = tokenSymbol;
    }

    public String getTokenAddress() {
        return tokenAddress;
    }

    public void setTokenAddress(String tokenAddress) {
        this.tokenAddress = tokenAddress;
    }

    public String getGasTokenSymbol() {
        return gasTokenSymbol;
    }

    public void setGasTokenSymbol(String gasTokenSymbol) {
        this.gasTokenSymbol = gasTokenSymbol;
    }

    public String getChangeAddress() {
        return changeAddress;
    }

    public void setChangeAddress(String changeAddress) {
        this.changeAddress = changeAddress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getTxType() {
        return txType;
    }

    public void setTxType(int txType) {
        this.txType = txType;
    }

    public int getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(int confirmations) {
        this.confirmations = confirmations;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isSignOnly() {
        return signOnly;
    }

    public void setSignOnly(boolean signOnly) {
        this.signOnly = signOnly;
    }

    public boolean isForResult() {
        return forResult;
    }

    public void setForResult(boolean forResult) {
        this.forResult = forResult;
    }

    public boolean isSendDirectly() {
        return sendDirectly;
    }

    public void setSendDirectly(boolean sendDirectly) {
        this.sendDirectly = sendDirectly;
    }

    /**
     * Reads the same sequence writeToParcel writes: 19 strings, 6 ints, 5 flags as bytes,
     * accumulatedData, step, then the two string lists. A new field has to go in at the same place
     * in both methods, or every later value is read from the wrong slot.
     */
    protected TransactionBean(Parcel in) {
        from = in.readString();
        to = in.readString();
        fromAddress = in.readString();
        toAddress = in.readString();
        hash = in.readString();
        txHash = in.readString();
        txId = in.readString();
        fee = in.readString();
        cost = in.readString();
        amount = in.readString();
        value = in.readString();
        remark = in.readString();
        note = in.readString();
        salt = in.readString();
        tokenName = in.readString();
        tokenSymbol = in.readString();
        tokenAddress = in.readString();
        gasTokenSymbol = in.readString();
        changeAddress = in.readString();
        type = in.readInt();
        status = in.readInt();
        accountType = in.readInt();
        txType = in.readInt();
        confirmations = in.readInt();
        totalPage = in.readInt();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        done = in.readByte() != 0;
        confirmed = in.readByte() != 0;
        signOnly = in.readByte() != 0;
        forResult = in.readByte() != 0;
        sendDirectly = in.readByte() != 0;
        accumulatedData = in.readString();
        step = in.readInt();
        // Reads into the lists the field initializers already created, so they are never null
        // after unparcelling.
        in.readStringList(txHashes);
        in.readStringList(inputAddresses);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the parcel constructor reads; utxos are left out.
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(fromAddress);
        dest.writeString(toAddress);
        dest.writeString(hash);
        dest.writeString(txHash);
        dest.writeString(txId);
        dest.writeString(fee);
        dest.writeString(cost);
        dest.writeString(amount);
        dest.writeString(value);
        dest.writeString(remark);
        dest.writeString(note);
        dest.writeString(salt);
        dest.writeString(tokenName);
        dest.writeString(tokenSymbol);
        dest.writeString(tokenAddress);
        dest.writeString(gasTokenSymbol);
        dest.writeString(changeAddress);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(accountType);
        dest.writeInt(txType);
        dest.writeInt(confirmations);
        dest.writeInt(totalPage);
        dest.writeByte((byte) (done ? 1 : 0));
        dest.writeByte((byte) (confirmed ? 1 : 0));
        dest.writeByte((byte) (signOnly ? 1 : 0));
        dest.writeByte((byte) (forResult ? 1 : 0));
        dest.writeByte((byte) (sendDirectly ? 1 : 0));
        dest.writeString(accumulatedData);
        dest.writeInt(step);
        dest.writeStringList(txHashes);
        dest.writeStringList(inputAddresses);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Used by getParcelableExtra and other Parcel readers to rebuild beans; newArray backs typed
     * array reads.
     */
    public static final Creator<TransactionBean> CREATOR = new Creator<TransactionBean>() {
        @Override
        public TransactionBean createFromParcel(Parcel in) {
            return new TransactionBean(in);
        }

        @Override
        public TransactionBean[] newArray(int size) {
            return new TransactionBean[size];
        }
    };
}
