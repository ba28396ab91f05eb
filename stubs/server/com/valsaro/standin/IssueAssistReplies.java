/*
 * Stand-in for the carrier's servers (test and start use only): the IssueAssist service of the
 * tabbed app's secure channel. Its TLS certificate and key pair are in stubs/issueassist-tls.p12
 * (subject CN=service.example, the last two labels of the handshake host); the JVM trusts it
 * through javax.net.ssl.trustStore. The handshake takes the client's AES key, RSA-encrypted with
 * the certificate's key, for the subscriber of the data file whose hashed IMEI and IMSI it names;
 * the requests after it carry an X-HMAC over that subscriber's IMEI, IMSI and the JSON, made with
 * the client's key. The subscriber data (data plan) is computed from the data file; the feedback,
 * the IQ toggle's statistics and the analytics events a device posts are added to the working copy's
 * "issueAssist" lists; the throughput measurement's transfers go to THROUGHPUT_HOST.
 */
package com.valsaro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsaro.standin.StandInServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class IssueAssistReplies {

    /** ServerType: production, staging and development handshake hosts. */
    static final Set<String> HOSTS = Set.of("assist.service.example", "test-assist.service.example",
            "dev-assist.service.example");
    static final String SERVICE_PATH = "/IssueAssistService.svc/";
    /** The throughput measurement's transfers. */
    static final String THROUGHPUT_HOST = "throughput.service.example";
    /** The TLS key pair and certificate; the same file is the test JVM's trust store (pom.xml). */
    static final Path KEY_STORE = Paths.get("stubs", "issueassist-tls.p12");
    static final String KEY_ALIAS = "issueassist";
    static final char[] KEY_PASSWORD = "standin".toCharArray();
    /** SecureConnection.checkImeiImsi: the IMEI is its first 14 digits. */
    private static final int NORMALIZED_IMEI_LENGTH = 14;

    /** The client key of each device id a handshake gave out. */
    private static final Map<String, byte[]> SESSIONS = new ConcurrentHashMap<>();

    private IssueAssistReplies() {
    }

    static Reply route(StandInServer.Request r, JsonObject account) {
        if (!r.method.equals("POST") || !r.path.startsWith(SERVICE_PATH)) {
            return null;
        }
        switch (r.path.substring(SERVICE_PATH.length())) {
            case "Handshake":
                return handshake(r, account);
            case "GetSubscriberData":
                return subscriberData(r, account);
            case "SendFeedback":
                return record(r, account, "feedback", null);
            case "PostStatistics":
                return record(r, account, "statistics", null);
            case "SendAnalyticsEvents":
                return record(r, account, "analyticsEvents", "events");
            default:
                return null;
        }
    }

    /** The TLS context of the listener on port 443, with the stand-in's own key and certificate. */
    static SSLContext tlsContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), KEY_PASSWORD);
        // The JVM's first TLS provider: under Robolectric that is Conscrypt, as on the device.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            ks.load(in, KEY_PASSWORD);
        }
        return ks;
    }

    /**
     * The RSA-encrypted HandshakeRequest {clientKey, iv, imei, imsi, deviceInfo}, in chunks of the
     * modulus size; answered with the AES/CBC-encrypted HandshakeResponse {deviceId, fingerprint,
     * imei, imsi}. A device that is not the data file's subscriber is refused (403).
     */
    private static Reply handshake(StandInServer.Request r, JsonObject account) {
        JsonObject request;
        X509Certificate certificate;
        try {
            KeyStore ks = keyStore();
            PrivateKey key = (PrivateKey) ks.getKey(KEY_ALIAS, KEY_PASSWORD);
            certificate = (X509Certificate) ks.getCertificate(KEY_ALIAS);
            int block = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            for (int i = 0; i < r.body.length; i += block) {
                json.write(rsa.doFinal(r.body, i, Math.min(block, r.body.length - i)));
            }
            request = JsonParser.parseString(json.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return Reply.error(400, "stand-in: cannot read the handshake: " + e);
        }
        String imei = sha256(normalizedImei(account));
        String imsi = sha256(EspReplies.str(account, "imsi"));
        if (!imei.equals(EspReplies.str(request, "imei")) || !imsi.equals(EspReplies.str(request, "imsi"))) {
            return Reply.error(403, "stand-in: no subscriber with this IMEI and IMSI");
        }
        byte[] clientKey = bytes(request, "clientKey");
        String deviceId = UUID.randomUUID().toString();
        SESSIONS.put(deviceId, clientKey);
        JsonObject response = new JsonObject();
        response.addProperty("deviceId", deviceId);
        try {
            response.add("fingerprint", new Gson().toJsonTree(
                    MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())));
            response.addProperty("imei", imei);
            response.addProperty("imsi", imsi);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clientKey, "AES"),
                    new IvParameterSpec(bytes(request, "iv")));
            byte[] body = aes.doFinal(response.toString().getBytes(StandardCharsets.UTF_8));
            return new Reply(200, "application/octet-stream", body);
        } catch (GeneralSecurityException e) {
            return Reply.error(400, "stand-in: cannot answer the handshake: " + e);
        }
    }

    /** {"hasValidDataPlan": bool} for a request of a device the handshake knows, with its HMAC right. */
    private static Reply subscriberData(StandInServer.Request r, JsonObject account) {
        Reply denied = checkHmac(r, account);
        if (denied != null) {
            return denied;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("hasValidDataPlan", hasValidDataPlan(account));
        return Reply.json(reply.toString());
    }

    /**
     * Adds what a device posts (the request's JSON without deviceId and deviceInfo, or the array
     * member {@code member} of it) to the working copy's "issueAssist.<list>", and answers
     * {"received": the number the list now holds}. A device whose X-HMAC is wrong is refused (401).
     */
    private static Reply record(StandInServer.Request r, JsonObject account, String list, String member) {
        Reply denied = checkHmac(r, account);
        if (denied != null) {
            return denied;
        }
        JsonObject posted = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        posted.remove("deviceId");
        posted.remove("deviceInfo");
        JsonObject issueAssist = account.has("issueAssist") ? account.getAsJsonObject("issueAssist") : new JsonObject();
        JsonArray items = issueAssist.has(list) ? issueAssist.getAsJsonArray(list) : new JsonArray();
        if (member == null) {
            items.add(posted);
        } else if (posted.has(member) && posted.get(member).isJsonArray()) {
            items.addAll(posted.getAsJsonArray(member));
        } else {
            return Reply.error(400, "stand-in: no " + member);
        }
        issueAssist.add(list, items);
        account.add("issueAssist", issueAssist);
        NmcReports.save(account);
        JsonObject reply = new JsonObject();
        reply.addProperty("received", items.size());
        return Reply.json(reply.toString());
    }

    /**
     * The throughput measurement's host: GET /throughput/download sends the data file's
     * "issueAssist.downloadBytes" bytes; PUT /throughput/upload takes the body and answers how many
     * bytes came.
     */
    static Reply throughput(StandInServer.Request r, JsonObject account) {
        if (r.method.equals("GET") && r.path.equals("/throughput/download")) {
            JsonObject issueAssist = account.getAsJsonObject("issueAssist");
            int size = issueAssist != null && issueAssist.has("downloadBytes") ? issueAssist.get("downloadBytes").getAsInt() : 0;
            return new Reply(200, "application/octet-stream", new byte[size]);
        }
        if (r.method.equals("PUT") && r.path.equals("/throughput/upload")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("received", r.body.length);
            return Reply.json(reply.toString());
        }
        return null;
    }

    /**
     * A data plan: the plan's own data allowance, or a current data feature. */
    static boolean hasValidDataPlan(JsonObject account) {
        JsonObject plan = account.getAsJsonObject("plan");
        if (plan != null && plan.has("dataMB") && plan.get("dataMB").getAsDouble() > 0) {
            return true;
        }
        for (JsonElement e : EspReplies.arr(account, "features")) {
            JsonObject f = e.getAsJsonObject();
            if (f.has("isData") && f.get("isData").getAsBoolean() && "current".equals(EspReplies.str(f, "status"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 401 when the device id is unknown or the X-HMAC is not the Base64 HMAC-SHA256, with the
     * device's key, of the subscriber's IMEI (14 digits), IMSI and the request's JSON.
     */
    static Reply checkHmac(StandInServer.Request r, JsonObject account) {
        String json = r.bodyText();
        byte[] key;
        try {
            key = SESSIONS.get(EspReplies.str(JsonParser.parseString(json).getAsJsonObject(), "deviceId"));
        } catch (RuntimeException e) {
            return Reply.error(400, "stand-in: not a JSON request");
        }
        if (key == null) {
            return Reply.error(401, "stand-in: no handshake for this device");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            String signed = normalizedImei(account) + EspReplies.str(account, "imsi") + json;
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(r.header("X-HMAC"))) {
                return Reply.error(401, "stand-in: wrong X-HMAC");
            }
        } catch (GeneralSecurityException e) {
            return Reply.error(500, "stand-in: " + e);
        }
        return null;
    }

    private static String normalizedImei(JsonObject account) {
        String imei = EspReplies.str(account, "imei");
        return imei.length() > NORMALIZED_IMEI_LENGTH ? imei.substring(0, NORMALIZED_IMEI_LENGTH) : imei;
    }

    /** HashUtil.getHash: lowercase hex SHA-256 of the UTF-8 bytes. */
    private static String sha256(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A byte[] as Gson writes it: an array of ints. */
    private static byte[] bytes(JsonObject o, String name) {
        return new Gson().fromJson(o.get(name), byte[].class);
    }
}
