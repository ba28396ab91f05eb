package com.valsaro.pr.mytmobile.secureconnection.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes identifiers (IMEI, IMSI, storage ids) to lowercase hex digests, SHA-256 by default.
 */
public final class HashUtil {

    /**
     * Digest algorithms by their MessageDigest names.
     */
    public enum HashAlgorithm {
        SHA256("SHA-256");

        private final String algorithmName;

        HashAlgorithm(final String algorithmName) {
            this.algorithmName = algorithmName;
        }
    }

    private static final String ENCODING = "UTF-8";

    private HashUtil() {
    }

    public static String getHash(final String value) {
        return getHash(HashAlgorithm.SHA256, value);
    }

    /**
     * Returns the hex digest of the UTF-8 bytes of value; a null value hashes as "".
     */
    public static String getHash(final HashAlgorithm algorithm, final String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.algorithmName);
            byte[] hash = digest.digest((value != null ? value : "").getBytes(ENCODING));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        } catch (UnsupportedEncodingException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
