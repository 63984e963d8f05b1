package unnamed;

/**
 * Answer of the Ledger device to a signing request: the signature and the signed transaction, or
 * the error text.
 */
public class SignMessageEvent {
    /**
     * All three fields start null. Callers tell failure from success by which fields are set.
     */
    public String error;
    public String signature;
    public String tx;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }
}
