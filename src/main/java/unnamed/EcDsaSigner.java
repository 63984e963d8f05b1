package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSAKCalculator;
import org.bouncycastle.math.ec.ECMultiplier;

import java.math.BigInteger;
import java.security.SecureRandom;

import static org.bouncycastle.math.ec.ECConstants.ZERO;

/**
 * EC-DSA signer.
 */
public class EcDsaSigner implements Signer
{
    public final DSAKCalculator kGenerator;

    public KeyParameters key;
    public SecureRandom  random;

    public EcDsaSigner( DSAKCalculator kGenerator )
    {
        this.kGenerator = kGenerator;
    }

    /**
     * Keeps the leftmost bitLength(n) bits of the message as a non-negative integer. With a
     * 256-bit n, a 64-byte message is shifted right by 256 bits, and a 32-byte message is used
     * whole.
     */
    public BigInteger truncate( BigInteger n, byte[] messageBytes )
    {
        int nBitLength = n.bitLength();
        int messageBitLength = messageBytes.length * 8;
        BigInteger trunc = new BigInteger( 1, messageBytes );
        return nBitLength < messageBitLength
               ? trunc.shiftRight( messageBitLength - nBitLength )
               : trunc;
    }

    /**
     * generate a signature for the given message using the key we were initialised with.
     *
     * @param message the message that will be verified later.
     */
    public BigInteger[] generateSignature( byte[] message )
    {
        // key is only set by init, so signing before init fails here with a NullPointerException.
        CurveParams   ec = key.getDomainParams();
        BigInteger    n = ec.getN();
        BigInteger    e = truncate( n, message );
        // Signing requires init with forSigning true; a public key here throws ClassCastException.
        BigInteger    d = (( PrivateKeyParams) key).getPrivateKey();

        BigInteger    r, s;

        if( kGenerator.isDeterministic() )
        {
            kGenerator.init( n, d, message );
        }
        else
        {
            // only deterministic k generation is supported
            kGenerator.init( n, random );
            throw null;
        }

        ECMultiplier x = createMultiplier();

        do // Generate s
        {
            BigInteger k;

            // A zero r or s would give an invalid signature, so a fresh k is drawn until both are
            // nonzero.
            do // Generate r
            {
                k = kGenerator.nextK();

                BigInteger p = x.multiply(ec.getG(), k ).normalize().getAffineXCoord().toBigInteger();
                r = p.mod(n);
            }
            while( r.equals(ZERO) );

            // s = k⁻¹ · (e + d·r) mod n.
            s = k.modInverse( n ).multiply( e.add( d.multiply( r )) ).mod( n );
        }
        while( s.equals( ZERO ));

        return new BigInteger[]{ r, s };
    }

    public ECMultiplier createMultiplier()
    {
        return new CombFixedPointMultiplier();
    }

    /**
     * initialise the signer for signing or for verifying an EC-DSA signature.
     *
     * @param forSigning true if we want to generate a signature, false otherwise.
     * @param param key parameters for signature generation.
     */
    public void init( boolean forSigning, CipherParameters param )
    {
        SecureRandom random = null;

        if( forSigning )
        {
            if( param instanceof ParametersWithRandom )
            {
                ParametersWithRandom rParam = (ParametersWithRandom) param;

                this.key = ( PrivateKeyParams ) rParam.getParameters();
                random = rParam.getRandom();
            }
            else
            {
                this.key = ( PrivateKeyParams ) param;
            }
        }
        else
        {
            // For verification, param must be public key parameters; any other type throws
            // ClassCastException.
            this.key = ( CurvePublicKeyParams ) param;
        }

        // random is kept only when signing with a non-deterministic generator; it falls back to
        // the registrar's SecureRandom when none was supplied, and is null otherwise.
        this.random = prepareRandom( forSigning && !kGenerator.isDeterministic(), random );
    }

    public SecureRandom prepareRandom( boolean needed, SecureRandom random )
    {
        return ! needed
               ? null
               : random != null
                 ? random
                 : CryptoServicesRegistrar.getSecureRandom();
    }


}
