package com.ixnotec.s4lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class IOUtil {
    /**
     * Default buffer read size.
     */
    private static final int BUFFER_SIZE = 1024;

    static final String UTF_8 = "UTF-8";

    private IOUtil() {
    }

    /**
     * Closes input stream and swallows any exceptions that may occur.
     * 
     * @param is
     */
    static void closeQuietly(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Closes output stream and swallows any exceptions that may occur.
     * 
     * @param os
     */
    static void closeQuietly(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Closes {@link Reader} and swallows any exceptions that may occur.
     * 
     * @param reader
     */
    static void closeQuietly(Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Closes {@link Writer} and swallows any exceptions that may occur.
     * 
     * @param writer
     */
    static void closeQuietly(Writer writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Read all bytes data until end of stream is reached. WARNING! stream is not closed when completed.
     * 
     * @param is
     * @return bytes containing data from stream.
     * @throws IOException
     */
    public static byte[] readAllFromStream(InputStream is) throws IOException {
        if (is == null) {
            throw new IOException("null InputStream");
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];

        for (int length; (length = is.read(buffer)) != -1;) {
            result.write(buffer, 0, length);
        }
        return result.toByteArray();
    }

    /**
     * Reads at most length bytes from an input stream. Fewer bytes may be returned if end of stream is reached. If
     * length is zero or less an empty array is returned.<br>
     * stream is not closed when completed.
     * 
     * @param is
     *            to read from
     * @param length
     *            l is maximum number to bytes to read.
     * @return bytes read from the stream
     * @throws IOException
     */
    public static byte[] readFromStream(InputStream is, int length) throws IOException {
        if (is == null) {
            throw new IOException("null InputStream");
        }

        byte[] returnBytes;
        if (length <= 0) {
            returnBytes = new byte[0];
        } else {
            byte[] bytes = new byte[length];
            int remain = is.read(bytes);
            if (remain < 0) {
                returnBytes = new byte[0];
            } else {
                // grab more bytes if available
                int offset = remain;
                while (offset < length && remain != -1) {
                    remain = is.read(bytes, offset, length - offset);
                    if (remain >= 0) {
                        offset += remain;
                    }
                }

                if (offset == length) {
                    returnBytes = bytes;
                } else {
                    returnBytes = new byte[offset];
                    for (int i = 0; i < offset; i++) {
                        returnBytes[i] = bytes[i];
                    }
                }
            }
        }
        return returnBytes;
    }
}
