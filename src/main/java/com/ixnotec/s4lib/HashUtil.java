package com.ixnotec.s4lib;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * Utility class to generate MD5 hashes on strings, streams, etc.
 * 
 */
public final class HashUtil {
    private HashUtil() {
    }

    /**
     * Create 128 bit hash of data read from input stream
     * 
     * @param is
     * @return MD5 hash of input stream
     * @throws IOException
     */
    public static String hash(InputStream is) throws IOException {
        if (is == null) {
            throw new IOException("null InputStream");
        }
        MD5Digest md5 = new MD5Digest();

        byte[] bytes = new byte[md5.getDigestSize()];
        byte[] buf = new byte[512];

        int r;
        while ((r = is.read(buf)) > 0) {
            md5.update(buf, 0, r);
        }

        md5.doFinal(bytes, 0);
        String sig = new String(Hex.encode(bytes));
        sig = sig.toUpperCase();
        return sig;
    }

    /**
     * Create 128 bit hash of input data String
     * 
     * @param data
     * @return MD5 hash of data string
     */
    public static String hash(String data) {
        data = data == null ? "" : data;
        return hash(data.getBytes());
    }

    /**
     * Create 128 bit hash of input data byte array
     * 
     * @param pData
     *            Data to generate md5 hash. If null then md5 is generated with empty string ("").
     * @return MD5 hash of data byte array
     */
    public static String hash(byte[] pData) {
        byte[] data = pData == null ? "".getBytes() : pData;
        String hash1 = new String(Hex.encode(hashToByteArr(data)));
        return hash1.toUpperCase();
    }

    public static byte[] hashToByteArr(byte[] pData) {
        byte[] data = pData == null ? "".getBytes() : pData;

        MD5Digest md5 = new MD5Digest();
        byte[] hash = new byte[md5.getDigestSize()];
        md5.update(data, 0, data.length);
        md5.doFinal(hash, 0);
        return hash;
    }
}
