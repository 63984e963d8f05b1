/*
 * Encrypts a secret under a password and reads it back in the JSON shape of a V3 keystore's crypto
 * section. createSCryptCrypto draws a fresh salt and IV and derives a 32-byte key with scrypt. It
 * encrypts with the key's first 16 bytes and hashes its last 16 bytes with the cipher text into
 * the MAC. decryptChecked repeats the derivation from the stored parameters and checks the MAC
 * before it decrypts. fromJson and toJson move the fields to and from JSON.
 */
package com.selmedex.qpocket.btc.crypto;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.generators.SCrypt;
import org.bouncycastle.crypto.params.KeyParameter;
import org.json.JSONException;
import org.json.JSONObject;
import org.web3j.crypto.Hash;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.DecryptionException;
import unnamed.HexUtils;

/**
 * The "crypto" part of a V3 keystore: scrypt key derivation (pbkdf2 too, in keystores read),
 * aes-128-ctr encryption and a keccak-256 MAC over the second half of the derived key and the
 * cipher text.
 */
public class Crypto {
    public static final String CIPHER = "aes-128-ctr";
    public static final String KDF = "scrypt";
    public static final String KDF_PBKDF2 = "pbkdf2";
    /**
     * 1 << 12 is 4096, the scrypt cost used for keystores this class writes; R and P are the block
     * size and parallelism.
     */
    public static final int N = 1 << 12;
    public static final int R = 8;
    public static final int P = 6;
    /**
     * Length in bytes of the derived key: 16 for the AES-128 key plus 16 for the MAC.
     */
    public static final int DKLEN = 32;

    public String cipher = CIPHER;
    public String ciphertext;
    public String iv;
    public String kdf = KDF;
    public int n = N;
    public int r = R;
    public int p = P;
    public int dklen = DKLEN;
    /** The pbkdf2 (hmac-sha256) iteration count. */
    public int c;
    public String salt;
    public String mac;

    /**
     * Uses the default scrypt parameters; salt and IV are new on each call, so the same password
     * and data give a different result every time.
     */
    public static Crypto createSCryptCrypto(String password, byte[] plain) {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[32];
        byte[] iv = new byte[16];
        random.nextBytes(salt);
        random.nextBytes(iv);

        Crypto crypto = new Crypto();
        crypto.salt = HexUtils.bytesToHex(salt);
        crypto.iv = HexUtils.bytesToHex(iv);
        byte[] derivedKey = crypto.deriveKey(password);
        // CTR mode without padding keeps the length, so 32 plain bytes give 32 bytes of cipher
        // text.
        byte[] cipherText = aesCtr(Cipher.ENCRYPT_MODE, Arrays.copyOfRange(derivedKey, 0, 16), iv, plain);
        crypto.ciphertext = HexUtils.bytesToHex(cipherText);
        crypto.mac = HexUtils.bytesToHex(mac(derivedKey, cipherText));
        return crypto;
    }

    public byte[] deriveKey(String password) {
        // A keystore read with kdf "pbkdf2" uses HMAC-SHA256 with c iterations; any other kdf
        // value falls through to scrypt.
        if (KDF_PBKDF2.equals(kdf)) {
            PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
            generator.init(password.getBytes(StandardCharsets.UTF_8), HexUtils.hexToBytes(salt), c);
            // The generator takes the length in bits, so dklen 32 asks for 256 bits and returns 32
            // bytes.
            return ((KeyParameter) generator.generateDerivedParameters(dklen * 8)).getKey();
        }
        return SCrypt.generate(password.getBytes(StandardCharsets.UTF_8), HexUtils.hexToBytes(salt), n, r, p, dklen);
    }

    public static byte[] mac(byte[] derivedKey, byte[] cipherText) {
        // For 32 bytes of cipher text the body is 48 bytes: bytes 16 to 31 of the derived key,
        // then the cipher text.
        byte[] macBody = new byte[16 + cipherText.length];
        System.arraycopy(derivedKey, 16, macBody, 0, 16);
        System.arraycopy(cipherText, 0, macBody, 16, cipherText.length);
        return Hash.sha3(macBody);
    }

    public static byte[] aesCtr(int mode, byte[] key, byte[] iv, byte[] input) {
        try {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return c.doFinal(input);
        } catch (GeneralSecurityException e) {
            // A missing AES/CTR provider, or a key or IV of a length AES does not take, comes out
            // as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public byte[] decryptChecked(String password) throws DecryptionException {
        // Rejects any cipher but aes-128-ctr and any kdf but scrypt or pbkdf2; && binds tighter
        // than ||, so the two kdf tests form one term.
        if (!CIPHER.equals(cipher) || !KDF.equals(kdf) && !KDF_PBKDF2.equals(kdf)) {
            throw new DecryptionException("unsupported cipher or kdf: " + cipher + "/" + kdf);
        }
        byte[] derivedKey = deriveKey(password);
        byte[] cipherText = HexUtils.hexToBytes(ciphertext);
        // A wrong password gives another derived key and so another MAC, which is caught here
        // before decrypting, so the call fails instead of returning wrong bytes.
        if (!MessageDigest.isEqual(mac(derivedKey, cipherText), HexUtils.hexToBytes(mac))) {
            throw new DecryptionException("password incorrect");
        }
        return aesCtr(Cipher.DECRYPT_MODE, Arrays.copyOfRange(derivedKey, 0, 16), HexUtils.hexToBytes(iv), cipherText);
    }

    /** Throws IllegalArgumentException on a wrong password. */
    public byte[] decrypt(String password) {
        try {
            return decryptChecked(password);
        } catch (DecryptionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject kdfParams = new JSONObject()
                    .put("dklen", dklen).put("n", n).put("p", p).put("r", r).put("salt", salt);
            // n, p and r are written for every kdf; c is added only for pbkdf2.
            if (KDF_PBKDF2.equals(kdf)) {
                kdfParams.put("c", c);
            }
            return new JSONObject()
                    .put("cipher", cipher)
                    .put("ciphertext", ciphertext)
                    .put("cipherparams", new JSONObject().put("iv", iv))
                    .put("kdf", kdf)
                    .put("kdfparams", kdfParams)
                    .put("mac", mac);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a crypto object, or a whole keystore holding one under "crypto" (or "Crypto"). */
    public static Crypto fromJson(String json) throws DecryptionException {
        try {
            JSONObject o = new JSONObject(json);
            // A full keystore holds the fields one level down; with neither key present, the
            // object itself is read as the crypto part.
            if (o.has("crypto")) {
                o = o.getJSONObject("crypto");
            } else if (o.has("Crypto")) {
                o = o.getJSONObject("Crypto");
            }
            Crypto crypto = new Crypto();
            crypto.cipher = o.getString("cipher");
            crypto.ciphertext = o.getString("ciphertext");
            crypto.iv = o.getJSONObject("cipherparams").getString("iv");
            crypto.kdf = o.getString("kdf");
            JSONObject kdfParams = o.getJSONObject("kdfparams");
            // scrypt gives n, r and p; pbkdf2 gives its iteration count c.
            crypto.n = kdfParams.optInt("n");
            crypto.r = kdfParams.optInt("r");
            crypto.p = kdfParams.optInt("p");
            // optInt gives 0 for a missing key, so a pbkdf2 keystore reads n, r and p as 0 and a
            // scrypt one reads c as 0; deriveKey uses only the values for its own kdf.
            crypto.c = kdfParams.optInt("c");
            // dklen, salt and mac are required: a missing one throws JSONException, reported below
            // as "not a keystore".
            crypto.dklen = kdfParams.getInt("dklen");
            crypto.salt = kdfParams.getString("salt");
            crypto.mac = o.getString("mac");
            return crypto;
        } catch (JSONException e) {
            throw new DecryptionException("not a keystore", e);
        }
    }

    /**
     * Takes a whole keystore or only its crypto part, and throws DecryptionException for bad JSON,
     * an unsupported cipher or kdf, or a wrong password.
     */
    public static byte[] decryptPrivateKeyFromJson(String json, String password) throws DecryptionException {
        return fromJson(json).decryptChecked(password);
    }
}
