package unnamed;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Utils;

/**
 * BIP49 SegWit addresses: P2WPKH nested in P2SH, the redeem script being 0x0014 followed by the
 * public key hash.
 */
public class SegwitAddressEncoder {
    public final NetworkParameters params;

    public SegwitAddressEncoder(NetworkParameters params) {
        this.params = params;
    }

    public static byte[] redeemScript(byte[] pubKeyHash) {
        // 0x00 is witness version 0 and 0x14 pushes 20 bytes, so pubKeyHash must be 20 bytes long.
        // Its length is not checked here.
        byte[] script = new byte[2 + pubKeyHash.length];
        script[0] = 0x00;
        script[1] = 0x14;
        System.arraycopy(pubKeyHash, 0, script, 2, pubKeyHash.length);
        return script;
    }

    public String fromPubKeyHash(byte[] pubKeyHash) {
        // The address is the P2SH of the redeem script's HASH160, in Base58 with the network's
        // script-hash prefix.
        return LegacyAddress.fromScriptHash(params, Utils.sha256hash160(redeemScript(pubKeyHash))).toBase58();
    }

    /** From the 20-byte public key hash in hex. */
    public String convert(String hash160) {
        return fromPubKeyHash(HexUtils.hexToBytes(hash160));
    }

    public String fromKey(ECKey key) {
        return fromPubKeyHash(key.getPubKeyHash());
    }

    public String toAddress(String privateKey) {
        return fromKey(LegacyAddressEncoder.keyFrom(params, privateKey));
    }
}
