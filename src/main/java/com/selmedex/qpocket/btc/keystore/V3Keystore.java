/*
 * Builds a version-3 keystore from a private key. The constructor picks main or test network
 * parameters from the metadata, derives the address with either a segwit or a legacy encoder, and
 * wraps the key bytes in the crypto object from Crypto.createSCryptCrypto. changePassword decrypts
 * with the old password, turns the bytes back into the key string form that the metadata source
 * expects, and builds a new keystore that keeps the same id.
 */
package com.selmedex.qpocket.btc.keystore;

import com.google.common.base.Strings;
import com.selmedex.qpocket.btc.crypto.Crypto;

import java.util.UUID;

import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;

import unnamed.HexUtils;
import unnamed.LegacyAddressEncoder;
import unnamed.SegwitAddressEncoder;

/**
 * WalletKeystore V3,
 * include private key, address and metadata.
 * the type of it is V3Keystore.
 */
public class V3Keystore extends IMTKeystore implements ExportableKeystore {
    public static final int VERSION = 3;


    /**
     * 用私钥创建 V3 keystore
     *
     * @param metadata   keystore的附加属性
     * @param password   keystore的密码
     * @param privateKey 用来创建keystore的私钥
     *
     * @return 新的keystore
     */
    public static V3Keystore create(Metadata metadata, String password, String privateKey) {
        // Passing an empty id makes the constructor generate a fresh random UUID.
        return new V3Keystore(metadata, password, privateKey, "");
    }

    public V3Keystore() {
    }

    @Override
    public Keystore changePassword(String oldPassword, String newPassword) {
        String pk;
        byte[] bytes = crypto.decrypt(oldPassword);
        // A WIF-sourced key was encrypted as the bytes of its WIF string, so it is rebuilt as a
        // string; any other key was hex-decoded, so it is re-encoded as hex before the constructor
        // decodes it again.
        if ("WIF".equals(getMetadata().getSource())) {
            pk = new String(bytes);
        } else {
            pk = HexUtils.toHexString(bytes);
        }

        return new V3Keystore(metadata, newPassword, pk, id);
    }

    public V3Keystore(Metadata metadata, String password, String pk, String id) {

        NetworkParameters cfg;
        // 选定network 配置
        if (metadata.isMainNet()) {
            cfg = MainNetParams.get();
        } else {
            cfg = TestNet3Params.get();
        }

        // Only the "WIF" source keeps the key string's own bytes; every other source is treated as
        // hex text.
        byte[] prk = "WIF".equals(metadata.getSource()) ? pk.getBytes() : HexUtils.hexToBytes(pk);
        if ("P2WPKH".equals(metadata.getSegWit())) {
            SegwitAddressEncoder encoder = new SegwitAddressEncoder(cfg);
            // Both encoders receive the original key string pk, not the decoded bytes prk.
            address = encoder.toAddress(pk);
        } else {
            LegacyAddressEncoder encoder = new LegacyAddressEncoder(cfg);
            address = encoder.toAddress(pk);
        }

        // 创建加密器
        this.crypto = Crypto.createSCryptCrypto(password, prk);

        this.metadata = metadata;
        this.version = VERSION;
        // A null or empty id yields a new UUID, while changePassword passes the existing id so it
        // carries over to the re-encrypted keystore.
        this.id = Strings.isNullOrEmpty(id) ? UUID.randomUUID().toString() : id;
    }

}
