/*
 * Serves as the package entry point of the binding. Its static initialiser brings up the Seq
 * runtime and then calls the native _init. Every other class in the package calls touch() to
 * trigger that initialiser first. It also exposes the package-level native factories, scrypt
 * presets and proxy classes.
 */
package org.ethereum.geth;

import go.Seq;

public abstract class Geth
{
    static {
        // Seq must be initialised before _init, because _init is itself a native call that depends
        // on the runtime.
        Seq.touch();
        _init();
    }
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    public static native void _init();
    /**
     * 1 << 18 = 262144. Together with StandardScryptP it forms a pair for the scryptN and scryptP
     * arguments of newKeyStore.
     */
    public static final long StandardScryptN = 1 << 18;
    public static final long StandardScryptP = 1;
    /**
     * 1 << 12 = 4096, a lighter preset than 262144, paired with a p value of 6.
     */
    public static final long LightScryptN = 1 << 12;
    public static final long LightScryptP = 6;
    public static native void setVerbosity(long level);
    /**
     * Builds the same kind of store as the KeyStore constructor. The scrypt values are passed
     * through unchanged, so any pair can be used, not only the presets above.
     */
    public static native KeyStore newKeyStore(String keyDir, long scryptN, long scryptP);
    /**
     * Unlike the other factories, node creation can fail and declares Exception; it takes a
     * NodeConfig, which newNodeConfig can supply.
     */
    public static native Node newNode(String datadir, NodeConfig config) throws Exception;
    public static native NodeConfig newNodeConfig();
    /**
     * Mirrors the Enode URL constructor, but declares Exception, so a URL that does not parse
     * reaches the caller as a checked failure.
     */
    public static native Enode newEnode(String p0) throws Exception;
    public static native Enodes newEnodes(long p0);
    public static native Enodes newEnodesEmpty();
    public static native Context newContext();
    public static native String mainnetGenesis();
    public static native String testnetGenesis();
    public static native String rinkebyGenesis();
    public static native Enodes foundationBootnodes();
    public static native EthereumClient newEthereumClient(String p0) throws Exception;
    public static native FilterQuery newFilterQuery();
    public static native Address newAddressFromBytes(byte[] p0) throws Exception;
    public static native Address newAddressFromHex(String p0) throws Exception;
    public static native Addresses newAddresses(long p0);
    public static native Addresses newAddressesEmpty();
    public static native BigInt newBigInt(long p0);
    public static native Hash newHashFromBytes(byte[] p0) throws Exception;
    public static native Hash newHashFromHex(String p0) throws Exception;
    public static native Hashes newHashes(long p0);
    public static native Hashes newHashesEmpty();
    /**
     * The first argument is a long and the next three are BigInt handles; their order must match
     * what native code expects, because nothing on the Java side checks it.
     */
    public static native Transaction newTransaction(long p0, Address p1, BigInt p2, BigInt p3, BigInt p4, byte[] p5);
    public static native Transaction newTransactionFromRLP(byte[] p0) throws Exception;
    public static native Transaction newTransactionFromJSON(String p0) throws Exception;
    public static native Header newHeaderFromRLP(byte[] p0) throws Exception;
    public static native Header newHeaderFromJSON(String p0) throws Exception;
    public static native Block newBlockFromRLP(byte[] p0) throws Exception;
    public static native Block newBlockFromJSON(String p0) throws Exception;
    public static native Receipt newReceiptFromRLP(byte[] p0) throws Exception;
    public static native Receipt newReceiptFromJSON(String p0) throws Exception;
    public static native CallMsg newCallMsg();
    public static native CallOpts newCallOpts();
    public static native Interface newInterface();
    public static native Interfaces newInterfaces(long p0);
    /**
     * Binds an existing contract at an address, given a string that is passed to native code
     * unchanged, and performs calls through the given client.
     */
    public static native BoundContract bindContract(Address p0, String p1, EthereumClient p2) throws Exception;
    /**
     * Deploys with the given transaction options and bytecode; the Interfaces list supplies the
     * arguments that go to native code along with the code.
     */
    public static native BoundContract deployContract(TransactOpts p0, String p1, byte[] p2, EthereumClient p3, Interfaces p4) throws Exception;
    public static native Topics newTopics(long p0);
    public static native Topics newTopicsEmpty();
    /**
     * Lets Go code hand a Go-implemented NewHeadHandler to Java: the Java object holds only the
     * Seq.Ref, and each callback is routed back through a native call.
     */
    public static final class proxyNewHeadHandler implements Seq.Proxy, NewHeadHandler {
        public final Seq.Ref ref;
        
        public proxyNewHeadHandler(Seq.Ref ref) { this.ref = ref; }
        
        @Override public final int incRefnum() {
            int refnum = ref.refnum;
            Seq.incGoRef(refnum);
            return refnum;
        }
        
        @Override public native void onNewHead(Header p0);
        @Override public native void onError(String p0);
    }
    
    /**
     * Plays the same role as proxyNewHeadHandler, for handlers passed to subscribeFilterLogs.
     */
    public static final class proxyFilterLogsHandler implements Seq.Proxy, FilterLogsHandler {
        public final Seq.Ref ref;
        
        public proxyFilterLogsHandler(Seq.Ref ref) { this.ref = ref; }
        
        @Override public final int incRefnum() {
            int refnum = ref.refnum;
            Seq.incGoRef(refnum);
            return refnum;
        }
        
        @Override public native void onFilterLogs(Log p0);
        @Override public native void onError(String p0);
    }
    
    /**
     * Wraps a Go-implemented Signer; sign returns a new Transaction handle or throws if native
     * signing fails.
     */
    public static final class proxySigner implements Seq.Proxy, Signer {
        public final Seq.Ref ref;
        
        public proxySigner(Seq.Ref ref) { this.ref = ref; }
        
        @Override public final int incRefnum() {
            int refnum = ref.refnum;
            Seq.incGoRef(refnum);
            return refnum;
        }
        
        @Override public native Transaction sign(Address p0, Transaction p1) throws Exception;
    }
    
    
}
