/*
 * Re-encodes a checksum-encoded address under a different 4-byte version prefix. Each public
 * method decodes the input with AddressChecksum.decode, drops the first four decoded bytes, puts
 * its own prefix from a hex constant in their place and encodes the result again with
 * AddressChecksum.encode. The three methods differ only in that hex constant.
 */
package unnamed;

import android.text.TextUtils;

public class AddressConverter
{
    public static String toXpub(String ethAddress)
    {
        // A null or empty input does not throw; it returns the literal text "Invalid target
        // version", so callers must compare against that string.
        if (!TextUtils.isEmpty(ethAddress))
        {
            byte version[] = HexUtils.hexToBytes("0488b21e");
            byte addBytesWithChecksum[] = AddressChecksum.decode(ethAddress);
            // The decoded data must be at least 4 bytes long, or this size goes negative and the
            // allocation throws NegativeArraySizeException; for example 82 decoded bytes keep 78.
            byte addressBytes[] = new byte[addBytesWithChecksum.length - 4];
            System.arraycopy(addBytesWithChecksum, 4, addressBytes, 0, addBytesWithChecksum.length - 4);
            // The prefix is also 4 bytes, so the output has the decoded length again: 4 + 78 = 82
            // in the example above.
            byte xpub[] = new byte[version.length + addressBytes.length];
            System.arraycopy(version, 0, xpub, 0, version.length);
            System.arraycopy(addressBytes, 0, xpub, version.length, addressBytes.length);

            return AddressChecksum.encode(xpub);
        }
        else
        {
            return "Invalid target version";
        }
    }

    public static String toTpub(String ethAddress)
    {
        // Same steps as toXpub, differing only in the version constant.
        if (!TextUtils.isEmpty(ethAddress))
        {
            byte version[] = HexUtils.hexToBytes("043587cf");
            byte addBytesWithChecksum[] = AddressChecksum.decode(ethAddress);
            byte addressBytes[] = new byte[addBytesWithChecksum.length - 4];
            System.arraycopy(addBytesWithChecksum, 4, addressBytes, 0, addBytesWithChecksum.length - 4);
            byte Tpub[] = new byte[version.length + addressBytes.length];
            System.arraycopy(version, 0, Tpub, 0, version.length);
            System.arraycopy(addressBytes, 0, Tpub, version.length, addressBytes.length);

            return AddressChecksum.encode(Tpub);
        }
        else
        {
            return "Invalid target version";
        }
    }
    public static String toYpub(String ethAddress)
    {
        // Same steps as toXpub, differing only in the version constant; the local is named Tpub as
        // in toTpub.
        if (!TextUtils.isEmpty(ethAddress))
        {
            byte version[] = HexUtils.hexToBytes("049d7cb2");
            byte addBytesWithChecksum[] = AddressChecksum.decode(ethAddress);
            byte addressBytes[] = new byte[addBytesWithChecksum.length - 4];
            System.arraycopy(addBytesWithChecksum, 4, addressBytes, 0, addBytesWithChecksum.length - 4);
            byte Tpub[] = new byte[version.length + addressBytes.length];
            System.arraycopy(version, 0, Tpub, 0, version.length);
            System.arraycopy(addressBytes, 0, Tpub, version.length, addressBytes.length);

            return AddressChecksum.encode(Tpub);
        }
        else
        {
            return "Invalid target version";
        }
    }
}
