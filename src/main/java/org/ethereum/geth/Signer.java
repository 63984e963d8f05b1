package org.ethereum.geth;

/** Signs a transaction for the given sender. */
public interface Signer {
    /**
     * Failures surface as thrown exceptions, so callers must catch Exception.
     */
    Transaction sign(Address address, Transaction transaction) throws Exception;
}
