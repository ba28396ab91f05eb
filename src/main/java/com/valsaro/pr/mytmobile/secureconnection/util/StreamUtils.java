package com.valsaro.pr.mytmobile.secureconnection.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole response streams into memory.
 */
public final class StreamUtils {

    private static final int BUFFER_SIZE = 4096;

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end; a known length (not -1) must be met exactly.
     */
    public static byte[] readFullByteStream(final InputStream stream, final long length) throws IOException {
        if (stream == null) {
            throw new IOException("no stream to read");
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(length > 0 ? (int) length : BUFFER_SIZE);
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        if (length >= 0 && output.size() != length) {
            throw new IOException("expected " + length + " bytes, read " + output.size());
        }
        return output.toByteArray();
    }

    /**
     * Reads the stream as text in the given encoding; more than maxSize bytes fails.
     */
    public static String readFullStream(final InputStream stream, final String encoding, final int maxSize) throws IOException {
        if (stream == null) {
            throw new IOException("no stream to read");
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            if (output.size() + read > maxSize) {
                throw new IOException("response exceeds " + maxSize + " bytes");
            }
            output.write(buffer, 0, read);
        }
        return output.toString(encoding);
    }
}
