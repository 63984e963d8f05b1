/*
 * Static text helpers: the line separator is read once with two fallbacks, byte/char conversions
 * are single-byte, UTF-8 decoding uses Bouncy Castle's transcoder, and ASCII lower-casing ignores
 * the default locale.
 */
package unnamed;

import org.bouncycastle.util.encoders.UTF8;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class Strings
{

	public static String lineSeparator;

	/**
	 * A failed privileged property read falls back to the %n format, then to a bare newline.
	 */
	static
	{
		try
		{
			lineSeparator = AccessController.doPrivileged(
					new PrivilegedAction<String>()
					{

						@Override
						public String run()
						{
							return System.getProperty("line.separator");
						}
					}
			);
		} catch (Exception e)
		{
			try
			{
				lineSeparator = String.format("%n");
			} catch (Exception es)
			{
				lineSeparator = "\n";
			}
		}
	}

	public static char[] toCharArray(byte[] bs)
	{
		char[] cs = new char[bs.length];
		for (int i = 0; i != cs.length; ++i)
		{
			// Masking keeps bytes unsigned, so byte -1 becomes char 255 rather than 65535.
			cs[i] = (char)(bs[i] & 0xff);
		}
		return cs;
	}

	public static String toLatin1String(byte[] bytes)
	{
		return new String(toCharArray(bytes));
	}

	public static String toUtf8String(byte[] bytes)
	{
		// UTF-8 never yields more UTF-16 units than it has bytes, so bytes.length is enough room;
		// a negative length marks malformed input.
		char[] chars = new char[bytes.length];
		int len = UTF8.transcodeToUTF16(bytes, chars);
		if (len < 0)
		{
			throw new IllegalArgumentException("Invalid UTF-8 input");
		}
		return new String(chars, 0, len);
	}

	public static byte[] toByteArray(String string)
	{
		byte[] bytes = new byte[string.length()];
		for (int i = 0; i != bytes.length; i++)
		{
			char ch = string.charAt(i);
			// Only the low 8 bits of each char are kept, e.g. 0x0141 becomes 0x41.
			bytes[i] = (byte)ch;
		}
		return bytes;
	}

	/**
	 * Make a string lower case ensuring the transformation's independent of the default locale.
	 * Only the ASCII letters A-Z are changed.
	 *
	 * @param s input string.
	 * @return lower case equivalent
	 */
	public static String toLowerAscii(String s)
	{
		char[] c = s.toCharArray();
		boolean changed = false;

		for (int i = 0; i != c.length; i++)
		{
			char ch = c[i];
			if ('A' <= ch && 'Z' >= ch)
			{
				changed = true;
				c[i] = (char)(ch - 'A' + 'a');
			}
		}

		// With no letter changed, the same instance is returned and no copy is made.
		if (changed)
		{
			return new String(c);
		}

		return s;
	}

}
