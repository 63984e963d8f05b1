package unnamed;

import org.bitcoinj.core.DumpedPrivateKey;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.NetworkParameters;

/**
 * Legacy (P2PKH, Base58Check) Bitcoin addresses.
 */
public class LegacyAddressEncoder {
    public final NetworkParameters params;

    public LegacyAddressEncoder(NetworkParameters params) {
        this.params = params;
    }

    /** A private key as 64 hex digits (compressed public key) or as WIF. */
    public static ECKey keyFrom(NetworkParameters params, String privateKey) {
        String hex = HexUtils.strip(privateKey);
        // Exactly 64 hex digits (32 bytes) is a raw key; a WIF, 51 or 52 characters long, goes to
        // Base58 decoding.
        if (hex.length() == 64 && hex.matches("[0-9a-fA-F]+")) {
            return ECKey.fromPrivate(HexUtils.hexToBytes(hex));
        }
        // A WIF keeps its own compression flag, and one made for another network is rejected by
        // fromBase58.
        return DumpedPrivateKey.fromBase58(params, privateKey.trim()).getKey();
    }

    public String toAddress(String privateKey) {
        return LegacyAddress.fromKey(params, keyFrom(params, privateKey)).toBase58();
    }

    public String fromKey(ECKey key) {
        return LegacyAddress.fromKey(params, key).toBase58();
    }

    /** From the 20-byte public key hash in hex. */
    public String convert(String hash160) {
        // hash160 must decode to 20 bytes; fromPubKeyHash rejects any other length.
        return LegacyAddress.fromPubKeyHash(params, HexUtils.hexToBytes(hash160)).toBase58();
    }
}
