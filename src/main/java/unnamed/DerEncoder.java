package unnamed;

/**
 * A helper class that builds a structure and returns its DER encoding, or null on failure
 */
public class DerEncoder
{
	public static byte[] encodeDer(SignatureValue sig, OrderValue order)
	{
		try
		{
			final SignatureStructure sigDER = new SignatureStructure(sig, order);
			final byte[] derByteArray = toDerBytes(sigDER);
			return derByteArray;
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	public static byte[] toDerBytes(SignatureStructure sigDER)
	{
		try
		{
			return sigDER.getEncoded("DER");
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
