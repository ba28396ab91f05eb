/*
 * Holds the client side of the cryptography for one server host and port: an AES key with a random
 * IV that drives a cipher and an HMAC-SHA256 signer, plus the server's X.509 certificate fetched
 * over a TLS socket. The create factory derives the certificate subject from the host name, and
 * generateSecretKey must run before decryptWithSecretKey or signWithSecretKey, since it
 * initialises both the cipher and the MAC. The certificate is loaded lazily by getServerPublicKey,
 * encryptWithServerKey and verifyServerFingerprint. It stays cached until cleanCertificate clears
 * it, so the next use opens a new connection.
 */
package com.valsaro.pr.mytmobile.secureconnection;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.os.ConditionVariable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.util.ByteArrayBuffer;

final class SecurityHelper {

    private static final String MAC_ALGORITHM_NAME = "HmacSHA256";

    /**
     * Matches the last two dot-separated labels of the host, so "api.example.com" gives
     * "example.com"; a host without a dot, such as "localhost", makes create throw.
     */
    private static final String CERTIFICATE_SUBJECT_REGEX = "[\\w-]+\\.\\w+$";

    private static final String SERVER_TRANSFORMATION = "RSA/NONE/PKCS1Padding";

    /**
     * Used both as the connect timeout and as the socket read timeout while fetching the
     * certificate.
     */
    private static final int SOCKET_TIMEOUT = 10 * 1000; //ms

    /**
     * Key size in bits, giving a 32-byte AES key.
     */
    private static final int CLIENT_KEY_LENGTH = 256;

    private static final String CLIENT_KEY_ALGORITHM_NAME = "AES";

    private static final String CLIENT_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final String certificateSubject;

    private final Cipher clientCipher;

    private final Mac hmac;

    private final int serverPort;

    private final String serverHost;

    private byte[] iv;

    private SecretKey secretKey;

    private X509Certificate x509;

    private SecurityHelper(final Cipher cipher,
                           final Mac mac,
                           final String serverHost,
                           final int serverPort,
                           final String certificateSubject) {
        clientCipher = cipher;
        hmac = mac;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.certificateSubject = certificateSubject;
    }

    static SecurityHelper create(final String serverHost,
                                 final int serverPort) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CLIENT_TRANSFORMATION);
        Mac mac = Mac.getInstance(MAC_ALGORITHM_NAME);
        Pattern pattern = Pattern.compile(CERTIFICATE_SUBJECT_REGEX);
        Matcher matcher = pattern.matcher(serverHost);
        if (matcher.find()) {
            String certSubject = matcher.group(0);
            return new SecurityHelper(cipher, mac, serverHost, serverPort, certSubject);
        } else {
            throw new GeneralSecurityException("cannot retrieve certificate subject from hostname");
        }
    }

    private void initCipher() throws InvalidAlgorithmParameterException,
            InvalidKeyException {
        if (clientCipher.getAlgorithm().contains("AES")) {
            // The IV is as long as the cipher block, 16 bytes for AES, and a new one is drawn on
            // every generateSecretKey call; getIV exposes it so it can be sent with the key.
            iv = new byte[clientCipher.getBlockSize()];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // The cipher is initialised only in decrypt mode, and decryptWithSecretKey relies on
            // this state.
            clientCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        } else {
            clientCipher.init(Cipher.DECRYPT_MODE, secretKey);
        }
        // The MAC is keyed with the same secret key, so signatures change whenever a new key is
        // generated.
        hmac.init(secretKey);
    }

    void cleanCertificate() {
        x509 = null;
    }

    byte[] decryptWithSecretKey(final byte[] data) throws BadPaddingException, IllegalBlockSizeException {
        return clientCipher.doFinal(data);
    }

    byte[] encryptWithServerKey(final byte[] data) {
        try {
            PublicKey publicKey = getServerPublicKey();
            if (publicKey.getAlgorithm().equals("RSA")) {
                RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
                // Block size is the modulus length in bytes, e.g. 256 for a 2048-bit key; PKCS#1
                // v1.5 padding takes 11 bytes, leaving 245 bytes of plaintext per block.
                int blockSize = rsaPublicKey.getModulus().bitLength() / 8;
                int maxBlockSize = blockSize - 11;
                Cipher cipher = Cipher.getInstance(SERVER_TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // Capacity estimate: for 500 bytes, 500/245 = 2, plus 1 gives 3 blocks of 256, so
                // 768 bytes, which is exactly the output size.
                ByteArrayBuffer buffer = new ByteArrayBuffer(blockSize * (data.length / maxBlockSize + 1));
                int i = 0;
                // The strict comparison leaves the final chunk non-empty for non-empty data: 490
                // bytes gives one 245-byte chunk here and 245 bytes below. Empty data skips the
                // loop and encrypts zero bytes once.
                while (i + maxBlockSize < data.length) {
                    byte[] block = cipher.doFinal(data, i, maxBlockSize);
                    buffer.append(block, 0, block.length);
                    i += maxBlockSize;
                }
                byte[] block = cipher.doFinal(data, i, data.length - i);
                buffer.append(block, 0, block.length);
                return buffer.toByteArray();
            } else {
                throw new GeneralSecurityException("Unsupported public key algorithm is used by server");
            }
        } catch (GeneralSecurityException exception) {
            // Rethrows the checked exception unchanged without declaring it, so callers can still
            // receive a GeneralSecurityException at runtime.
            throw sneakyThrow(exception);
        }
    }

    void generateSecretKey() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(CLIENT_KEY_ALGORITHM_NAME);
        generator.init(CLIENT_KEY_LENGTH);
        secretKey = generator.generateKey();
        initCipher();
    }

    byte[] getIV() {
        return iv;
    }

    byte[] getSecretKey() {
        // Returns null until generateSecretKey has run.
        return secretKey != null ? secretKey.getEncoded() : null;
    }

    PublicKey getServerPublicKey() throws CertificateException {
        if (x509 == null) {
            loadCertificate();
        }
        // loadCertificate either sets the certificate field or throws, so this dereference follows
        // a successful load.
        return x509.getPublicKey();
    }

    void loadCertificate() throws CertificateException {
        SSLSocketFactory ssf = (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocket socket = null;
        try {
            socket = (SSLSocket) ssf.createSocket();
            socket.setSoTimeout(SOCKET_TIMEOUT);
            socket.connect(new InetSocketAddress(serverHost, serverPort), SOCKET_TIMEOUT);
            // block() below waits, without a timeout, until the listener opens this condition once
            // the TLS handshake completes.
            final ConditionVariable handshakeCompleted = new ConditionVariable();
            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    handshakeCompleted.open();
                }
            });
            socket.startHandshake();
            handshakeCompleted.block();
            // Keeps the first X.509 peer certificate whose subject DN contains the derived
            // subject, for example "example.com", and returns early.
            for (Certificate cert : socket.getSession().getPeerCertificates()) {
                if (cert.getType().equals("X.509")) {
                    X509Certificate x509Certificate = (X509Certificate) cert;
                    if (x509Certificate.getSubjectDN().getName().contains(certificateSubject)) {
                        x509 = x509Certificate;
                        return;
                    }
                }
            }
            // Reached when no peer certificate's subject contains the expected name.
            throw new CertificateException("Could not retrieve server certificate");
        } catch (IOException io) {
            DebugLog.logException(io);
            // I/O failures are wrapped as CertificateException, so callers handle a single
            // exception type.
            throw new CertificateException(io);
        } finally {
            // The socket is closed on every path; the chosen certificate was already copied into
            // the field.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException io) {
                    DebugLog.logException(io);
                }
            }
        }
    }

    byte[] signWithSecretKey(final byte[] data) {
        return hmac.doFinal(data);
    }

    boolean verifyServerFingerprint(final byte[] expectedFingerprint) throws CertificateException {
        if (x509 == null) {
            loadCertificate();
        }
        try {
            // The fingerprint is a SHA-1 digest of the certificate's DER encoding, compared byte
            // for byte; a null expected value yields false.
            byte[] sha1hash = MessageDigest.getInstance("SHA-1").digest(x509.getEncoded());
            return Arrays.equals(expectedFingerprint, sha1hash);
        } catch (NoSuchAlgorithmException ex) {
            throw new CertificateException("Can't get certificate fingerprint");
        }
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception propagates as is and
        // the RuntimeException return type only satisfies throw at the call site.
        throw (T) thrown;
    }
}
