/*
 * Checks that a V3 keystore built from one fixed secp256k1 key gives the expected Bitcoin mainnet
 * address, decrypts only with its password, and keeps its id and address across a password change.
 * Expected addresses are derived separately through bitcoinj from the same key. A wrong password
 * is expected to surface as an IllegalArgumentException, from decrypt or from changePassword.
 */
package com.selmedex.qpocket.btc.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.Utils;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.ScriptBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.utils.Numeric;

import java.nio.charset.StandardCharsets;

import unnamed.KeystoreSource;
import unnamed.TestWallets;

/** The V3 keystore the wallet keys rest on: address, encrypt/decrypt round trip, wrong password, new password. */
@RunWith(RobolectricTestRunner.class)
public class V3KeystoreTest {
    static final String KEY = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";
    /**
     * The same key as an ECKey, so the expected addresses come from bitcoinj and not from the
     * keystore under test.
     */
    static final ECKey EC = ECKey.fromPrivate(Numeric.toBigInt(KEY));

    /**
     * Fails the test if decrypt returns at all; only an IllegalArgumentException counts as a
     * refusal, so any other exception propagates and also fails the test.
     */
    private static void assertRefused(V3Keystore keystore, String password) {
        try {
            keystore.getCrypto().decrypt(password);
            fail("opened with " + password);
        } catch (IllegalArgumentException expected) {
            // the mac does not match
        }
    }

    @Test
    public void privateKeyRoundTripsOnlyWithItsPassword() {
        // Type PRIVATE takes the key as hex, and a null third field gives the legacy
        // pay-to-public-key-hash address checked next.
        V3Keystore keystore = V3Keystore.create(new Metadata("PRIVATE", Metadata.MAINNET, null), "pw-1", KEY);
        assertEquals(LegacyAddress.fromKey(MainNetParams.get(), EC).toString(), keystore.getAddress());
        assertEquals(3, keystore.getVersion());
        assertArrayEquals(Numeric.hexStringToByteArray(KEY), keystore.getCrypto().decrypt("pw-1"));
        assertRefused(keystore, "pw-2");

        // The encrypted part is a standard V3 crypto section: other tools open it.
        String json = KeystoreSource.toKeystoreJson(keystore.getAddress(), keystore.getCrypto());
        // openKeystore returns the raw key bytes for the right password and null for a wrong one,
        // as the next assertion expects.
        assertArrayEquals(Numeric.hexStringToByteArray(KEY), TestWallets.openKeystore(json, "pw-1"));
        assertNull(TestWallets.openKeystore(json, "pw-2"));
    }

    @Test
    public void segWitMetadataGivesTheNestedSegWitAddress() {
        // With P2WPKH the address is a script-hash address: hash160 of the key's P2WPKH output
        // script, encoded with the legacy script-hash format.
        V3Keystore keystore = V3Keystore.create(new Metadata("PRIVATE", Metadata.MAINNET, "P2WPKH"), "pw-1", KEY);
        String expected = LegacyAddress.fromScriptHash(MainNetParams.get(),
                Utils.sha256hash160(ScriptBuilder.createP2WPKHOutputScript(EC).getProgram())).toString();
        assertEquals(expected, keystore.getAddress());
    }

    @Test
    public void changingThePasswordKeepsKeyIdAndAddress() {
        String wif = EC.getPrivateKeyAsWiF(MainNetParams.get());
        // Imported as WIF, the decrypted payload is the WIF string's UTF-8 bytes rather than the
        // raw key, which is why the check below decodes it as text.
        V3Keystore keystore = V3Keystore.create(new Metadata("WIF", Metadata.MAINNET, null), "pw-1", wif);
        assertEquals(LegacyAddress.fromKey(MainNetParams.get(), EC).toString(), keystore.getAddress());

        // changePassword returns a new keystore. The original object is used again below, where
        // only a wrong old password should make it fail.
        V3Keystore changed = (V3Keystore) keystore.changePassword("pw-1", "pw-2");
        assertEquals(keystore.getId(), changed.getId());
        assertEquals(keystore.getAddress(), changed.getAddress());
        assertEquals(wif, new String(changed.getCrypto().decrypt("pw-2"), StandardCharsets.UTF_8));
        assertRefused(changed, "pw-1");
        try {
            keystore.changePassword("wrong", "pw-3");
            fail("changed without the old password");
        } catch (IllegalArgumentException expected) {
            // the old password must open it
        }
    }
}
