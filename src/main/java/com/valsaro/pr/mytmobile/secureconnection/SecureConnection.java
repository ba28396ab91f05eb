package com.valsaro.pr.mytmobile.secureconnection;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valsaro.pr.mytmobile.secureconnection.content.exception.HandshakeFailedException;
import com.valsaro.pr.mytmobile.secureconnection.content.exception.JsonHelperParseException;
import com.valsaro.pr.mytmobile.secureconnection.content.parser.JsonHelper;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.UnauthorizedException;
import com.valsaro.pr.mytmobile.secureconnection.util.DeviceInfo;
import com.valsaro.pr.mytmobile.secureconnection.util.HashUtil;
import com.valsaro.pr.mytmobile.secureconnection.util.StreamUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The class represents main library interface.<br>
 * Perform handshake first to initialize connection, than send requests and handle responses.
 */
public class SecureConnection {

    private static final int DEFAULT_SSL_PORT = 443;

    private static final String JSON_DEVICE_INFO_FIELD_NAME = "deviceInfo";
    private static final String JSON_DEVICE_ID_FIELD_NAME = "deviceId";

    private static Context applicationContext = null;

    private static NetworkClient networkClient = new NetworkClient();

    private static SecureConnection instance = null;

    private static DeviceInfo deviceInfo = null;

    private static Uri handshakeUri;

    private static Configuration libraryConfiguration;

    private SecurityHelper securityHelper;

    private String deviceId;

    private byte[] fingerprint;

    private String imsi;

    private String normalizedImei;

    private String msisdn;

    private SecureConnection() {
    }

    /**
     * Adds deviceId and deviceInfo to the caller's JSON; a null request becomes an object holding
     * only these two fields.
     */
    private String addJsonProtocolData(final String json) throws JsonHelperParseException {
        String processedJson;
        if (json != null) {
            processedJson = JsonHelper.getJsonBuilder(json)
                    .setStringProperty(JSON_DEVICE_ID_FIELD_NAME, deviceId)
                    .appendObject(JSON_DEVICE_INFO_FIELD_NAME, deviceInfo)
                    .build();
        } else {
            processedJson = JsonHelper.getJsonBuilder()
                    .setStringProperty(JSON_DEVICE_ID_FIELD_NAME, deviceId)
                    .appendObject(JSON_DEVICE_INFO_FIELD_NAME, deviceInfo)
                    .build();
        }
        return processedJson;
    }

    /**
     * The server must rebuild this exact concatenation to check the signature, so the order IMEI,
     * IMSI, JSON must not change. getBytes() uses the platform default charset.
     */
    private byte[] calculateHmac(final String jsonRequest) {
        String dataToHMACSignature = normalizedImei + imsi + jsonRequest;
        return securityHelper.signWithSecretKey(dataToHMACSignature.getBytes());
    }

    /**
     * A null deviceId means no handshake has succeeded since the last clear. The certificate is
     * reloaded from the server and must still hash to the fingerprint from the handshake; a
     * mismatch drops all connection data.
     */
    private void checkHandshakeAndVerifyFingerprint() throws UnauthorizedException, CertificateException {
        if (deviceId == null) {
            throw new UnauthorizedException();
        }
        try {
            if (securityHelper.verifyServerFingerprint(fingerprint)) {
                DebugLog.i("server fingerprint verified");
            } else {
                clearConnectionData();
                throw new UnauthorizedException("fingerprint does not match");
            }
        } finally {
            // Dropping the cached certificate forces the next call to open a fresh TLS connection
            // and recheck the certificate the server presents now.
            securityHelper.cleanCertificate();
        }
    }

    /**
     * The server echoes SHA-256 hashes of the IMEI and IMSI read at handshake time. A response
     * without these fields throws NullPointerException, which performHandshake turns into
     * HandshakeFailedException.
     */
    private boolean checkImeiImsi(final HandshakeResponse handshakeResponse) {
        return handshakeResponse.imei.equals(HashUtil.getHash(HashUtil.HashAlgorithm.SHA256, normalizedImei)) &&
                handshakeResponse.imsi.equals(HashUtil.getHash(HashUtil.HashAlgorithm.SHA256, imsi));
    }

    /**
     * Leaves the instance in the "no handshake" state that checkHandshakeAndVerifyFingerprint
     * rejects. The secret key and securityHelper are kept.
     */
    private void clearConnectionData() {
        deviceId = null;
        fingerprint = null;
        imsi = null;
        normalizedImei = null;
        msisdn = null;
    }

    private StreamedFile doDownloadFile(final Uri uri,
                                        final String jsonRequest) throws NetworkException {
        try {
            // The HMAC must cover the same string that goes into the entity, so both use this one
            // variable.
            String jsonRequestToSend = jsonRequest;
            HttpEntity requestEntity = NetworkClient.createEntity(jsonRequestToSend, false);
            HttpUriRequest downloadFileRequest = networkClient.newPostRequest(uri, requestEntity);
            NetworkClient.setHmac(downloadFileRequest, calculateHmac(jsonRequestToSend));
            return networkClient.downloadFile(downloadFileRequest);
        } catch (IOException exception) {
            DebugLog.logException(exception);
            throw new NetworkException(exception.getMessage(), exception);
        }
    }

    private String doDownloadText(final Uri uri,
                                  final String jsonRequest) throws NetworkException {
        try {
            String jsonRequestToSend = jsonRequest;
            HttpEntity requestEntity = NetworkClient.createEntity(jsonRequestToSend,
                    false);
            HttpUriRequest downloadTextRequest = networkClient.newPostRequest(uri,
                    requestEntity);
            NetworkClient.setHmac(downloadTextRequest, calculateHmac(jsonRequestToSend));
            return networkClient.downloadText(downloadTextRequest);
        } catch (NetworkException exception) {
            DebugLog.logException(exception);
            throw exception;
        } catch (IOException exception) {
            DebugLog.logException(exception);
            throw new NetworkException(exception.getMessage(), exception);
        }
    }

    private void doExecuteRequest(final Uri uri,
                                  final String jsonRequest,
                                  final boolean useGzipCompression) throws NetworkException {
        try {
            // With gzip the HMAC still covers the uncompressed JSON string, not the bytes sent.
            String jsonRequestToSend = jsonRequest;
            HttpEntity requestEntity = NetworkClient.createEntity(jsonRequestToSend,
                    useGzipCompression);
            HttpUriRequest request = networkClient.newPostRequest(uri, requestEntity);
            NetworkClient.setHmac(request, calculateHmac(jsonRequestToSend));
            networkClient.executeRequest(request);
        } catch (NetworkException exception) {
            DebugLog.logException(exception);
            throw exception;
        } catch (IOException exception) {
            DebugLog.logException(exception);
            throw new NetworkException(exception.getMessage(), exception);
        }
    }

    public static Configuration getConfiguration() {
        return libraryConfiguration;
    }

    /**
     * Returns the instance of the class.
     * Library should be initialized first by calling {@link SecureConnection#initialize(Context, Configuration)} method.
     *
     * @return SecureConnection instance
     */
    public static synchronized SecureConnection getInstance() {
        // applicationContext doubles as the "initialized" flag: it is non-null only after
        // initialize.
        if (applicationContext != null) {
            if (instance == null) {
                instance = new SecureConnection();
            }
        } else {
            throw new IllegalStateException();
        }
        return instance;
    }

    private static String getUserAgentName(final Context context, final DeviceInfo deviceInfo) {
        String packageName = "";
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            // the empty defaults are used
        }

        // Example result: "<http.agent> (com.example.app/1.0/#3; vendor/model)". If the package
        // lookup fails, the fields stay "", "" and 0.
        return System.getProperty("http.agent", "") +
                " (" + packageName +
                "/" + versionName +
                "/" + "#" + versionCode +
                "; " + deviceInfo.getVendor() +
                "/" + deviceInfo.getModel() +
                ")";
    }

    /**
     * Initializes the library.<br>
     * Should be called before any other methods will be used.<br>
     * Repeated calling of the method throws {@link IllegalStateException}.
     *
     * @param context              Application context
     * @param libraryConfiguration should be used to configure library
     */
    public static synchronized void initialize(final Context context,
                                               final Configuration libraryConfiguration) {
        // The handshake URI is checked before any static state is set. A rejected configuration
        // therefore leaves the library uninitialized, and initialize can be called again.
        if (applicationContext == null) {
            if (libraryConfiguration.getHandshakeUri() != null) {
                handshakeUri = libraryConfiguration.getHandshakeUri();
            } else {
                throw new IllegalArgumentException("handshake uri is not set");
            }
            SecureConnection.libraryConfiguration = libraryConfiguration;
            if (libraryConfiguration.isDebugLogEnabled()) {
                DebugLog.setEchoEnabled(true);
                DebugLog.setEnabled(true);
                DebugLog.prepare(context);
                DebugLog.setLevel(DebugLog.Level.Information);
            }
            // Only the application context is kept, so the library does not hold on to an
            // activity. Setting it marks the library as initialized for getInstance and for repeat
            // calls.
            applicationContext = context.getApplicationContext();
            if (libraryConfiguration.isMmsRoutingEnabled()) {
                MmsRouter.initialize(applicationContext);
            }
            deviceInfo = new DeviceInfo(applicationContext);
            networkClient.setCustomUserAgent(getUserAgentName(context, deviceInfo));
        } else {
            throw new IllegalStateException();
        }
    }

    private void prepareHandshakeRequest(final HttpUriRequest request) {
        NetworkClient.setBinaryContentType(request);
        // If the class cannot be loaded, created or cast, the exception is only logged and the
        // request goes out unmodified.
        if (SecureConnection.getConfiguration().isGgsnEmulationEnabled()) {
            try {
                Class requestModifierClass = Class.forName("xq");
                IRequestModifier requestModifier = (IRequestModifier) requestModifierClass.newInstance();
                requestModifier.modify(request, normalizedImei, imsi, msisdn);
            } catch (Exception exception) {
                DebugLog.logException(exception);
            }
        }
    }

    private synchronized void prepareSecurityHelperInstance() throws GeneralSecurityException {
        if (securityHelper == null) {
            // Uri.getPort() returns -1 when the URI has no explicit port. The helper is built once
            // and stays bound to this host and port.
            int handshakeUriPort = handshakeUri.getPort() == -1 ? SecureConnection.DEFAULT_SSL_PORT : handshakeUri.getPort();
            securityHelper = SecurityHelper.create(handshakeUri.getHost(), handshakeUriPort);
        }
    }

    private byte[] executeHandshakeRequest(final byte[] handshakeRequest) throws NetworkException {
        StreamedFile streamedFile = null;
        try {
            HttpEntity requestEntity = NetworkClient.createEntity(handshakeRequest);
            HttpUriRequest request = networkClient.newPostRequest(handshakeUri, requestEntity);
            prepareHandshakeRequest(request);
            streamedFile = networkClient.downloadFile(request);
            // The whole handshake response is read into memory. dispose in finally releases the
            // entity even when reading fails.
            return StreamUtils.readFullByteStream(streamedFile.getFileStream(), streamedFile.getFileSize());
        } catch (IOException exception) {
            DebugLog.logException(exception);
            throw new NetworkException(exception.getMessage(), exception);
        } finally {
            if (streamedFile != null) {
                streamedFile.dispose();
            }
        }
    }

    /**
     * Downloading file method.<br>
     * It uses HttpEntity for streaming data.
     *
     * @param serviceUri          service uri to send request
     * @param jsonRequestToDecode json object containing all the request parameters
     * @return StreamedFile
     * @throws RequestExecutionException throws in case when exception occured during request execution
     * @throws UnauthorizedException     throws in case of authorization is expired or something else has broken
     */
    public synchronized StreamedFile downloadFile(final Uri serviceUri,
                                                  final String jsonRequestToDecode) throws RequestExecutionException,
            UnauthorizedException {
        try {
            checkHandshakeAndVerifyFingerprint();
            return doDownloadFile(serviceUri, addJsonProtocolData(jsonRequestToDecode));
        } catch (UnauthorizedException exception) {
            clearConnectionData();
            throw exception;
        } catch (Exception exception) {
            DebugLog.logException(exception);
            throw new RequestExecutionException(exception.getMessage(), exception);
        }
    }

    /**
     * Downloading text method.
     *
     * @param serviceUri          service uri to send request
     * @param jsonRequestToDecode json object containing all the request parameters
     * @return String
     * @throws RequestExecutionException throws in case when exception occured during request execution
     * @throws UnauthorizedException     throws in case of authorization is expired or something else has broken
     */
    public synchronized String downloadText(final Uri serviceUri,
                                            final String jsonRequestToDecode) throws RequestExecutionException,
            UnauthorizedException {
        try {
            checkHandshakeAndVerifyFingerprint();
            return doDownloadText(serviceUri, addJsonProtocolData(jsonRequestToDecode));
        } catch (UnauthorizedException exception) {
            clearConnectionData();
            throw exception;
        } catch (Exception exception) {
            DebugLog.logException(exception);
            throw new RequestExecutionException(exception.getMessage(), exception);
        }
    }

    /**
     * Executes request without data compression and downloading response.<br>
     * Use the method if wanted request has no response.
     *
     * @param serviceUri          service uri to send request
     * @param jsonRequestToDecode json object containing all the request parameters
     * @throws RequestExecutionException throws in case when exception occured during request execution
     * @throws UnauthorizedException     throws in case of authorization is expired or something else has broken
     */
    public synchronized void executeRequest(final Uri serviceUri,
                                            final String jsonRequestToDecode) throws RequestExecutionException,
            UnauthorizedException {
        try {
            checkHandshakeAndVerifyFingerprint();
            doExecuteRequest(serviceUri, addJsonProtocolData(jsonRequestToDecode), false);
        } catch (UnauthorizedException exception) {
            clearConnectionData();
            throw exception;
        } catch (Exception exception) {
            DebugLog.logException(exception);
            throw new RequestExecutionException(exception.getMessage(), exception);
        }
    }

    /**
     * Executes request with data compression without downloading a response.<br>
     * Use the method if you want to send request with huge amount of data.
     *
     * @param serviceUri          service uri to send request
     * @param jsonRequestToDecode json object containing all the request parameters
     * @throws RequestExecutionException throws in case when exception occured during request execution
     * @throws UnauthorizedException     throws in case of authorization is expired or something else has broken
     */
    public synchronized void executeRequestWithDataCompression(final Uri serviceUri,
                                                               final String jsonRequestToDecode) throws RequestExecutionException,
            UnauthorizedException {
        try {
            checkHandshakeAndVerifyFingerprint();
            doExecuteRequest(serviceUri, addJsonProtocolData(jsonRequestToDecode), true);
        } catch (UnauthorizedException exception) {
            clearConnectionData();
            throw exception;
        } catch (Exception exception) {
            DebugLog.logException(exception);
            throw new RequestExecutionException(exception.getMessage(), exception);
        }
    }

    /**
     * Provides <i>public key</i> used in environment.
     *
     * @return PublicKey instance
     * @throws GeneralSecurityException
     */
    public synchronized PublicKey getServerPublicKey() throws GeneralSecurityException {
        // The certificate is loaded on demand and dropped afterwards, so every call contacts the
        // server.
        prepareSecurityHelperInstance();
        try {
            return securityHelper.getServerPublicKey();
        } finally {
            securityHelper.cleanCertificate();
        }
    }

    /**
     * Performs handshake with server in order to provide security through encrypted connection.<br>
     * The method sends information necessary for server to distinct requests from different clients based on unique id.<br>
     * Must be called before any requests are sent (next method could be used).<br>
     *
     * @throws HandshakeFailedException
     */
    public synchronized void performHandshake() throws HandshakeFailedException {
        boolean requirementsSatisfied;
        try {
            // Order matters. generateSecretKey sets the IV and keys the cipher and HMAC before
            // getSecretKey and getIV are read for the request.
            prepareSecurityHelperInstance();
            securityHelper.generateSecretKey();
            // Cleared before the device values are read, so a failed handshake leaves deviceId
            // null and requests are refused.
            clearConnectionData();
            normalizedImei = DeviceInfo.getNormalizedImei(applicationContext);
            imsi = DeviceInfo.getImsi(applicationContext);
            msisdn = DeviceInfo.getMsisdn(applicationContext);
            HandshakeRequest request = new HandshakeRequest(securityHelper.getSecretKey(),
                    securityHelper.getIV(),
                    HashUtil.getHash(normalizedImei),
                    HashUtil.getHash(imsi),
                    deviceInfo);
            String jsonReq = JsonHelper.toJson(request);
            // The request is encrypted with the server certificate's RSA key. The response comes
            // back encrypted with the freshly generated AES key and IV.
            byte[] encryptedJsonRequest = securityHelper.encryptWithServerKey(jsonReq.getBytes());
            DebugLog.i("handshake data encrypted");
            byte[] encrypted = executeHandshakeRequest(encryptedJsonRequest);
            byte[] decrypted = securityHelper.decryptWithSecretKey(encrypted);
            String jsonResp = new String(decrypted);
            DebugLog.w(jsonResp);
            HandshakeResponse handshakeResponse = JsonHelper.parseResponse(jsonResp, HandshakeResponse.class);
            // deviceId and fingerprint are stored only when both checks pass; otherwise they stay
            // null from clearConnectionData.
            requirementsSatisfied = checkImeiImsi(handshakeResponse)
                    && securityHelper.verifyServerFingerprint(handshakeResponse.fingerprint);
            if (requirementsSatisfied) {
                deviceId = handshakeResponse.deviceId;
                fingerprint = handshakeResponse.fingerprint;
            }
        } catch (Exception exception) {
            DebugLog.logException(exception);
            throw new HandshakeFailedException(exception);
        } finally {
            // securityHelper is null here if it could not be created.
            if (securityHelper != null) {
                securityHelper.cleanCertificate();
            }
        }
        // thrown outside the try block so that it is not wrapped by the catch above
        if (!requirementsSatisfied) {
            throw new HandshakeFailedException("could not satisfy one of the handshake requirements");
        }
    }

    @ProtocolData
    static class HandshakeRequest {

        private final byte[] clientKey;

        private final byte[] iv;

        private final String imei;

        private final String imsi;

        private final DeviceInfo deviceInfo;

        public HandshakeRequest(final byte[] clientKey,
                                final byte[] iv,
                                final String imei,
                                final String imsi,
                                final DeviceInfo deviceInfo) {
            this.clientKey = clientKey;
            this.iv = iv;
            this.imei = imei;
            this.imsi = imsi;
            this.deviceInfo = deviceInfo;
        }
    }

    @ProtocolData
    static class HandshakeResponse {

        String deviceId;

        byte[] fingerprint;

        String imei;

        String imsi;

        private HandshakeResponse() {
        }
    }
}
