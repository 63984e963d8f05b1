/*
 * Holds one typed value in a Go-side object, used in Interfaces lists such as the argument list
 * passed to Geth.deployContract. For each supported type there is a setter, a getter and a
 * no-argument setDefault method. Unsigned integers are carried as BigInt handles, while signed
 * integers map to Java byte, short, int and long.
 */
package org.ethereum.geth;

import go.Seq;

import java.util.Arrays;

public final class Interface implements Seq.Proxy
{
    static {
        Geth.touch();
    }
    
    public final Seq.Ref ref;
    
    public Interface(Seq.Ref ref) { this.ref = ref; }
    
    public static native Seq.Ref __NewInterface();
    public Interface() { this.ref = __NewInterface(); }
    
    @Override public final int incRefnum() {
        int refnum = ref.refnum;
        Seq.incGoRef(refnum);
        return refnum;
    }
    
    public native void setBool(boolean value);
    public native boolean getBool();
    /**
     * setDefault takes no value, so what it stores for the type is decided on the native side.
     */
    public native void setDefaultBool();
    
    public native void setString(String value);
    public native String getString();
    public native void setDefaultString();
    
    public native void setBinary(byte[] value);
    public native byte[] getBinary();
    public native void setDefaultBinary();
    
    public native void setAddress(Address value);
    public native Address getAddress();
    public native void setDefaultAddress();
    
    public native void setHash(Hash value);
    public native Hash getHash();
    public native void setDefaultHash();
    
    public native void setBigInt(BigInt value);
    public native BigInt getBigInt();
    public native void setDefaultBigInt();
    
    /**
     * Java has no unsigned primitives, so uint8 through uint64 all travel as BigInt. Range checks
     * on the value, if any, are left to the native side.
     */
    public native void setUint8(BigInt value);
    public native BigInt getUint8();
    public native void setDefaultUint8();
    
    public native void setUint16(BigInt value);
    public native BigInt getUint16();
    public native void setDefaultUint16();
    
    public native void setUint32(BigInt value);
    public native BigInt getUint32();
    public native void setDefaultUint32();
    
    public native void setUint64(BigInt value);
    public native BigInt getUint64();
    public native void setDefaultUint64();
    
    /**
     * int8, int16, int32 and int64 map one to one onto Java byte, short, int and long, so Java
     * types already bound their ranges.
     */
    public native void setInt8(byte value);
    public native byte getInt8();
    public native void setDefaultInt8();
    
    public native void setInt16(short value);
    public native short getInt16();
    public native void setDefaultInt16();
    
    public native void setInt32(int value);
    public native int getInt32();
    public native void setDefaultInt32();
    
    public native void setInt64(long value);
    public native long getInt64();
    public native void setDefaultInt64();
    
    public native void setDefaultBools();
    
    public native void setDefaultBinaries();
    
    /**
     * The plural types take list handles such as Addresses, Hashes, BigInts and Strings. Their
     * getters are grouped together after the setters.
     */
    public native void setAddresses(Addresses value);
    public native void setDefaultAddresses();
    
    public native void setHashes(Hashes value);
    public native void setDefaultHashes();
    
    public native void setBigInts(BigInts value);
    public native void setDefaultBigInts();
    
    public native void setStrings(Strings value);
    public native void setDefaultStrings();
    
    public native Addresses getAddresses();
    public native Hashes getHashes();
    public native BigInts getBigInts();
    public native Strings getStrings();
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Interface)) {
            return false;
        }
        Interface that = (Interface)o;
        return true;
    }
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Interface").append("{");
        return b.append("}").toString();
    }
}
