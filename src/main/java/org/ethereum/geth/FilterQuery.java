/*
 * Holds log-filter criteria in a Go-side object: a list of addresses, a from block and a to block
 * as BigInt, and topics. A caller builds one with the no-argument constructor, fills it through
 * the setters and passes it to EthereumClient.filterLogs or subscribeFilterLogs.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class FilterQuery implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public FilterQuery(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewFilterQuery();
    /**
     * Creates a new query natively; any field not set afterwards keeps whatever value the native
     * side starts it with.
     */
    public FilterQuery() { this.ref = __NewFilterQuery(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native Addresses getAddresses();
    /**
     * The setter receives another Go-side handle, so the query refers to that handle rather than
     * to a copy made in Java.
     */
    public native void setAddresses(Addresses addresses);
    
    public native BigInt getFromBlock();
    public native void setFromBlock(BigInt block);
    
    public native BigInt getToBlock();
    public native void setToBlock(BigInt block);
    
    public native Topics getTopics();
    public native void setTopics(Topics topics);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FilterQuery)) {
            return false;
        }
        FilterQuery that = (FilterQuery)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FilterQuery").append("{");
        return b.append("}").toString();
    }
}
