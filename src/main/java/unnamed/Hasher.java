package unnamed;

import com.valsaro.pr.mytmobile.secureconnection.util.HashUtil;

/** Hashes device identifiers for request headers (the SHA-256 hex digest of {@link HashUtil}). */
public final class Hasher {
    private static final Hasher INSTANCE = new Hasher();

    private Hasher() {
    }

    public static Hasher getInstance() {
        return INSTANCE;
    }

    public String hash(String value) {
        return HashUtil.getHash(value);
    }
}
