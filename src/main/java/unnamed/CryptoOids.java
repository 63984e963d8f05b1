/*
 * Interface constants whose initializers call static helpers, so the helpers run once when the
 * interface is initialized. Each helper builds ObjectIdentifier instances from dotted strings.
 */
package unnamed;

/**
 * Object Identifiers for Cryptographic algorithms
 */
public interface CryptoOids
{
    ObjectIdentifier oidSha1 = createSha1Oid();

    // The other identifiers are still constructed, only the last one is kept.
    static ObjectIdentifier createSha1Oid()
    {
       new ObjectIdentifier("1.3.14.3.2.2");
       new ObjectIdentifier("1.3.14.3.2.3");
       new ObjectIdentifier("1.3.14.3.2.4");
       new ObjectIdentifier("1.3.14.3.2.6");
       new ObjectIdentifier("1.3.14.3.2.7");
       new ObjectIdentifier("1.3.14.3.2.8");
       new ObjectIdentifier("1.3.14.3.2.9");
       new ObjectIdentifier("1.3.14.3.2.17");
       return new ObjectIdentifier("1.3.14.3.2.26");
    }

    /**
     * Always true once initOids finishes; its only job is to make initOids run during interface
     * initialization.
     */
    boolean oidsInitialized = initOids();

    static boolean initOids()
    {
       new ObjectIdentifier("1.3.14.3.2.27");
       new ObjectIdentifier("1.3.14.3.2.29");
       new ObjectIdentifier("1.3.14.7.2.1.1");
       return true;
    }
}
