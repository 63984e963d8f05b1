/*
 * Wraps a stream and counts the bytes that pass through it. Every read overload routes its result
 * through countBytes, which adds to the count or, at end of stream, throws if fewer than
 * expectedLength bytes arrived.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that checks that it read the expected amount of data from the wrapped
 * {@link InputStream}.
 */
public final class ExpectedLengthInputStream extends FilterInputStream
{


    public final long expectedLength;
    /**
     * Only grows; an int counter, compared against the long expectedLength.
     */
    public int bytesRead;

    @NonNull
    public static InputStream wrap(@NonNull InputStream other, long expectedLength)
    {
        return new ExpectedLengthInputStream(other, expectedLength);
    }

    public ExpectedLengthInputStream(@NonNull InputStream in, long expectedLength)
    {
        super(in);
        this.expectedLength = expectedLength;
    }

    /**
     * Takes a byte count or -1 for end of stream and returns it unchanged. A zero-length read adds
     * nothing. Reading more than expected is never reported.
     */
    public final int countBytes(int read) throws IOException
    {
        if (read >= 0)
        {
            bytesRead += read;
        }
        else
        {
            // Example: expectedLength 100 with 60 bytes read leaves 40, so end of stream here
            // throws.
            long expected = expectedLength - bytesRead;
            if (expected > 0)
            {
                throw new IOException("Failed to read all expected data"
                    + ", expected: " + expectedLength
                    + ", but read: " + bytesRead);
            }
        }
        return read;
    }


    @Override
    public synchronized int available() throws IOException
    {
        // Reports the larger of the bytes still expected and what the wrapped stream has ready;
        // with 100 expected, 60 read and 10 ready it returns 40.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException
    {
        int read = super.read();
        // A single-byte read counts as 1 and end of stream as -1, so the returned byte value is
        // not added as a count.
        countBytes(read >= 0 ? 1 : -1);
        return read;
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        // Delegates to the three-argument overload so that the bytes are counted only once.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int byteCount) throws IOException
    {
        return countBytes(super.read(buffer, offset, byteCount));
    }
}
