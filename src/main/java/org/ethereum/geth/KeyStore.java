/*
 * Wraps a Go-side key store opened on a key directory with given scrypt parameters. It manages
 * accounts: creating, importing, exporting, updating and deleting them. It signs transactions and
 * hashes either with a passphrase given per call or without one. unlock, lock and timedUnlock are
 * the calls that manage account state between signing calls.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class KeyStore implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public KeyStore(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewKeyStore(String keydir, long scryptN, long scryptP);
    /**
     * scryptN and scryptP are passed through unchanged; Geth.StandardScryptN/P and LightScryptN/P
     * are ready-made pairs.
     */
    public KeyStore(String keydir, long scryptN, long scryptP) { this.ref = __NewKeyStore(keydir, scryptN, scryptP); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native Accounts getAccounts();
    
    public native boolean hasAddress(Address address);
    
    public native Account newAccount(String passphrase) throws Exception;
    
    /**
     * Export needs the account's current passphrase and a new one for the exported key JSON.
     */
    public native byte[] exportKey(Account account, String passphrase, String newPassphrase) throws Exception;
    
    public native Account importKey(byte[] keyJSON, String passphrase, String newPassphrase) throws Exception;
    
    /**
     * Takes raw key bytes instead of key JSON, so only the passphrase that will protect the stored
     * key is needed.
     */
    public native Account importECDSAKey(byte[] key, String newPassphrase) throws Exception;
    
    public native void updateAccount(Account account, String passphrase, String newPassphrase) throws Exception;
    
    public native void deleteAccount(Account account, String passphrase) throws Exception;
    
    /**
     * Takes no passphrase, unlike signTxPassphrase. The chainID is passed to native signing along
     * with the transaction, and a new signed Transaction handle is returned.
     */
    public native Transaction signTx(Account account, Transaction tx, BigInt chainID) throws Exception;
    
    public native Transaction signTxPassphrase(Account account, String passphrase, Transaction tx, BigInt chainID) throws Exception;
    
    /**
     * The passphrase-free variant takes an Address, while signHashPassphrase takes an Account.
     */
    public native byte[] signHash(Address address, byte[] hash) throws Exception;
    
    public native byte[] signHashPassphrase(Account account, String passphrase, byte[] hash) throws Exception;
    
    public native void unlock(Account account, String passphrase) throws Exception;
    
    public native void lock(Address address) throws Exception;
    
    /**
     * timeout is a long passed to native code unchanged; this shown code does not fix its unit.
     */
    public native void timedUnlock(Account account, String passphrase, long timeout) throws Exception;
    
    public native Account importPreSaleKey(byte[] keyJSON, String passphrase) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof KeyStore)) {
            return false;
        }
        KeyStore that = (KeyStore)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("KeyStore").append("{");
        return b.append("}").toString();
    }
}
