/*
 * Hands out EC KeyFactory objects: one shared instance built lazily on first use, or a new one per
 * call for a named or supplied provider. An EC algorithm missing from the JRE is turned into an
 * Error, so callers only handle NoSuchProviderException, and only for the provider-name overload.
 */
package com.brilefen.wallet.tron.keystore;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

public final class ECKeyFactory {

  public static final String ALGORITHM = "EC";
  public static final String algorithmAssertionMsg = "Assumed the JRE supports EC key factories";

  /* Holder class: the shared instance is created on the first call to getInstance(). */
  public static class Holder {

    /**
     * Set once during class initialization of Holder, which the JVM runs exactly once even under
     * concurrent first calls, so every getInstance() caller gets the same object.
     */
    public static final KeyFactory INSTANCE;

    static {
      try {
        INSTANCE = KeyFactory.getInstance(ALGORITHM);
      } catch (NoSuchAlgorithmException x) {
        throw new Error(algorithmAssertionMsg, x);
      }
    }
  }

  public static KeyFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static KeyFactory getInstance(String provider)
      throws NoSuchProviderException {
    KeyFactory f = null;
    try {
      f = KeyFactory.getInstance(ALGORITHM, provider);
    } catch (NoSuchAlgorithmException x) {
      throw new Error(algorithmAssertionMsg, x);
    }
    return f;
  }

  public static KeyFactory getInstance(Provider provider) {
    KeyFactory f = null;
    try {
      f = KeyFactory.getInstance(ALGORITHM, provider);
    } catch (NoSuchAlgorithmException x) {
      throw new Error(algorithmAssertionMsg, x);
    }
    return f;
  }
}
