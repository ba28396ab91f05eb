package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes device identifiers (IMEI, IMSI, ICCID) one way, as their SHA-256 digest, so reports never
 * hold the raw value.
 */
public final class DataEncoder {

    private DataEncoder() {
    }

    public static byte[] encode(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
