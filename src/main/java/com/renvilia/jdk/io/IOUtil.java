package com.renvilia.jdk.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil
{
    private IOUtil()
    {
    }

    /**
     * Reads the whole stream as text in the platform charset, and closes it.
     */
    public static String streamAsString(InputStream in) throws IOException
    {
        return new String(getBytes(in, true));
    }

    /**
     * Reads the rest of the stream. It is closed only when close is true, so a caller can read one
     * entry of a ZipInputStream and go on to the next.
     */
    public static byte[] getBytes(InputStream in, boolean close) throws IOException
    {
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            if (close)
            {
                in.close();
            }
        }
    }
}
