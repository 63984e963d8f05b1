/*
 * Wraps a Go-side log entry. Read-only getters expose the emitting address, its topics as a Hashes
 * list, the data bytes, and the block and transaction it belongs to. Instances come from Logs.get
 * or from FilterLogsHandler.onFilterLogs.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Log implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Log(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __New();
    public Log() { this.ref = __New(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native Address getAddress();
    
    /**
     * Topics come back as a Hashes handle, so they are read through size and get rather than as a
     * Java array.
     */
    public native Hashes getTopics();
    
    public native byte[] getData();
    
    /**
     * Block number, transaction index and log index are plain longs, while the transaction and
     * block hashes are Hash handles.
     */
    public native long getBlockNumber();
    
    public native Hash getTxHash();
    
    public native long getTxIndex();
    
    public native Hash getBlockHash();
    
    public native long getIndex();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Log)) {
            return false;
        }
        Log that = (Log)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Log").append("{");
        return b.append("}").toString();
    }
}
