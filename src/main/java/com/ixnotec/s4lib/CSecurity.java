/*
 * Derives a 16-byte key by MD5-hashing a configured shared secret, device identifier and phone
 * number together with caller-supplied bytes. That key is used to produce hex signatures for
 * outgoing data and to check incoming signatures. The identity values live in static fields set
 * through the setters and shared process-wide, so they must be set before any signing or checking.
 * Checking decrypts the signature with an RSA public key built once when the class loads, then
 * compares the result byte for byte with the derived key.
 */
package com.ixnotec.s4lib;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import java.math.BigInteger;
import org.bouncycastle.util.encoders.Hex;

/**
 * Security utility class. Used to verify incoming signatures and to generate security signatures for outgoing http
 * requests.
 * 
 */
final class CSecurity {
    /**
     * Process-wide identity values, written only by the setters and read on every key derivation.
     */
    private static String imei, phoneNumber;
    private static RSAKeyParameters rsaPubKey;
    private static String sharedSecret;

    static {
        loadWellKnownPublicKey();
    }

    private CSecurity() {
    }

    /**
     * Returns null until loadKeys passes. Otherwise each char of the three strings is cut to its
     * low byte and written in the order secret, identifier, phone number, followed by the data
     * bytes. For example, a 2-char secret, a 1-char identifier, a 1-char number and 16 data bytes
     * fill a 20-byte buffer.
     */
    private static byte[] generateKey(byte[] httpResponseData) {
        byte[] key;
        if (!loadKeys()) {
            key = null;
        } else {
            int keyLen = sharedSecret.length() + imei.length() + phoneNumber.length() + httpResponseData.length;
            byte[] concatenation = new byte[keyLen];
            int index = 0;

            for (int i = 0; i < sharedSecret.length(); i++) {
                concatenation[index++] = (byte) sharedSecret.charAt(i);
            }
            for (int i = 0; i < imei.length(); i++) {
                concatenation[index++] = (byte) imei.charAt(i);
            }
            for (int i = 0; i < phoneNumber.length(); i++) {
                concatenation[index++] = (byte) phoneNumber.charAt(i);
            }

            for (int i = 0; i < httpResponseData.length; i++) {
                concatenation[index++] = httpResponseData[i];
            }

            // HashUtil.hash returns uppercase hex, so decoding it yields the 16 raw MD5 bytes.
            key = Hex.decode(HashUtil.hash(concatenation));
        }
        return key;
    }

    /**
     * Returns the derived key as 32 lowercase hex characters, or null while the phone number or
     * shared secret is unset or empty.
     */
    public static String generateSignatureFromHash(byte[] data) {
        String signature = null;

        byte[] sharedKey = generateKey(data);
        if (sharedKey != null) {
            sharedKey = Hex.encode(sharedKey);
            signature = new String(sharedKey);
        }

        return signature;
    }

    /**
     * Only checks that the phone number and shared secret are non-null and non-empty; nothing is
     * loaded here.
     */
    private static boolean loadKeys() {
        return (phoneNumber != null && phoneNumber.length() > 0)
                && (sharedSecret != null && sharedSecret.length() > 0);
    }

    /**
     * Runs from the static initializer; the null check means the key is built once.
     */
    private static void loadWellKnownPublicKey() {
        if (rsaPubKey == null) {
            BigInteger n = new BigInteger("E3731F24C96F5137D6CB8A7A463115E695CA43C08FF2E59"
                    + "1FD8107E170AF9F562BF7E349D8E69F8C38A10203390A36" + "5BA720DB1B10B921D9469DAA95E722" + "43C8BD55CE34AF"
                    + "193CE9110A2C088AA79EFBB844E7D609F3A55057FE70E0E" + "26ADEE9D1424D0BC1D5E3075ACE6B4"
                    + "08702B4DC89014FCAA56C020D0DC38A9B98446A6D", 16);
            // s4.publicModulus (hex), when set, is the modulus of a stand-in server's key
            n = new BigInteger(System.getProperty("s4.publicModulus", n.toString(16)), 16);
            BigInteger e = new BigInteger("0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010001", 16);
            rsaPubKey = new RSAKeyParameters(false, n, e);
        }
    }

    /**
     * Null or empty input returns false before Hex.decode runs; hash must be hex text.
     */
    public static boolean rsaVerify(String hash, byte[] data) {
        boolean verified = hash != null && hash.length() != 0
                && data != null && data.length != 0
                && verifySignature(Hex.decode(hash), data);
        return verified;
    }

    public static void setIMEI(String imei) {
        CSecurity.imei = imei;
    }

    public static void setMSISDN(String msisdn) {
        CSecurity.phoneNumber = msisdn;
    }

    public static void setSharedSecret(String sharedSecret) {
        CSecurity.sharedSecret = sharedSecret;
    }

    /**
     * A decryption exception leaves value null, so the method returns false instead of throwing. A
     * match needs equal lengths and every byte equal.
     */
    private static boolean verifySignature(byte[] hash, byte[] signature) {
        boolean verified = false;
        byte[] key = generateKey(hash);

        if (key != null) {
            byte[] value = null;

            try {
                value = RSAHelper.decrypt(rsaPubKey, signature);
            } catch (Exception e) {
            }

            if (value != null && key.length == value.length) {
                verified = true;
                for (int i = 0; i < value.length; i++) {
                    if (key[i] != value[i]) {
                        verified = false;
                        break;
                    }
                }
            }
        }

        return verified;
    }

}
