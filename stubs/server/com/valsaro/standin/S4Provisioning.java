/*
 * Stand-in for the carrier's servers (test and start use only): the S4 provisioning part, as the
 * client in com.ixnotec.s4lib (S4Session, CSecurity, HttpRequest) and SessionUtils call it.
 * checkMSISDN, provision, getSetup (signed key info), getRes (signed file list) and getFile (device
 * config XML, account type JSON), all computed from the data file and the request.
 *
 * Signatures: the client checks PKCS#1 (block type 1) RSA of MD5(secret|imei|msisdn|MD5(payload))
 * against the stand-in's public key. Requests of an open session carry
 * X-SIAuthString = Base64(MD5(secret|imei|msisdn|MD5("/" + path?query + body))), checked here.
 * The shared secret and the setup key are derived from the stand-in's private key and the account,
 * so they hold across restarts of the server and of the app.
 */
package com.valsaro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.valsaro.standin.StandInServer.Reply;
import com.valsaro.standin.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

final class S4Provisioning {

    /** The SMS number handed out with a setup (the client does not use it for HTTP provisioning). */
    static final String SETUP_SMS = "0";
    static final String FILE_DEVICE_CONFIG = "deviceconf";
    static final String FILE_ACCOUNT_TYPE = "accounttype";

    /** The alert defaults DeviceConfig reads from Common and again from the model's element. */
    static final String[] ALERT_DEFAULTS = {
        "default_usage_minutes_alert_enabled", "default_usage_messages_alert_enabled",
        "default_payment_alert_enabled", "default_data_alert_enabled",
        "default_low_battery_alert_enabled", "default_handset_order_status_alert_enabled"};
    /** The texts DeviceConfig reads from the model's element. */
    static final String[] MODEL_TEXTS = {"survey_url", "urlVideo", "urlVideoButtonText", "helpLayout"};

    private S4Provisioning() {
    }

    // ---- provisioning host ----

    /** GET tmobile/checkMSISDN (X-TMOIMEI): the line's number as the network knows it. */
    static Reply checkMsisdn(Request r, JsonObject account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("msisdn", str(account, "msisdn"));
        return Reply.json(reply.toString());
    }

    /** POST tmobile/provision {msisdn, hni, imei, wdp}: status 2 with the setup, 4 or 5. */
    static Reply provision(Request r, JsonObject account) {
        JsonObject in;
        try {
            in = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            in = new JsonObject();
        }
        JsonObject reply = new JsonObject();
        String msisdn = str(in, "msisdn");
        String imei = str(in, "imei");
        if (account.has("blacklisted") && account.get("blacklisted").getAsBoolean()) {
            reply.addProperty("status", "5");
        } else if (msisdn.isEmpty() || !msisdn.equals(str(account, "msisdn"))
                || !imei.equals(str(account, "imei")) || !str(in, "hni").equals(hni(str(account, "imsi")))) {
            reply.addProperty("status", "4");
        } else {
            JsonObject setup = new JsonObject();
            setup.addProperty("url", "http://" + StandInServer.authority(StandInServer.S4_HOST) + StandInServer.S4_PATH);
            setup.addProperty("sms", SETUP_SMS);
            setup.addProperty("msisdn", msisdn);
            setup.addProperty("setupKey", setupKey(imei, msisdn));
            reply.addProperty("status", "2");
            reply.add("setup", setup);
        }
        return Reply.json(reply.toString());
    }

    // ---- S4 host (setup.url) ----

    /** GET getSetup?imei=&msisdn=&key=: the key info and its signature. */
    static Reply getSetup(Request r, JsonObject account) {
        String imei = r.param("imei");
        String msisdn = r.param("msisdn");
        if (!r.param("key").equals(setupKey(imei, msisdn)) || !imei.equals(str(account, "imei"))
                || !msisdn.equals(str(account, "msisdn"))) {
            return Reply.error(401, "stand-in: unknown setup key");
        }
        JsonObject info = new JsonObject();
        JsonObject subscriber = new JsonObject();
        subscriber.addProperty("id", str(account, "subscriberId"));
        subscriber.addProperty("msisdn", msisdn);
        JsonObject handset = new JsonObject();
        handset.addProperty("id", str(account, "handsetId"));
        JsonObject key = new JsonObject();
        key.addProperty("key", sharedSecret(account));
        info.add("subscriber", subscriber);
        info.add("handset", handset);
        info.add("keyInfo", key);
        String keyInfo = info.toString();
        // The client undoes escaped quotes and quoted objects before it hashes; so does the signer.
        String signed = keyInfo.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}");
        JsonObject reply = new JsonObject();
        reply.addProperty("keyInfo", keyInfo);
        reply.addProperty("signature", sign(signed.getBytes(StandardCharsets.UTF_8), account));
        return Reply.json(reply.toString());
    }

    /** GET getRes?sid=&hid=&device=&...: the file list, signed in the x-sisignature header. */
    static Reply getRes(Request r, JsonObject account) {
        Reply denied = checkSession(r, account);
        if (denied != null) {
            return denied;
        }
        if (!r.param("sid").equals(str(account, "subscriberId"))) {
            return Reply.error(404, "stand-in: unknown subscriber " + r.param("sid"));
        }
        String date = fileDate();
        String[] fids = {deviceConfigFid(r.param("device")), FILE_ACCOUNT_TYPE};
        JsonArray files = new JsonArray();
        StringBuilder digests = new StringBuilder();
        for (String fid : fids) {
            byte[] content = file(fid, account).body;
            JsonObject f = new JsonObject();
            f.addProperty("id", fid);
            f.addProperty("name", fid.startsWith(FILE_DEVICE_CONFIG) ? "deviceconf.xml" : "accounttype.json");
            f.addProperty("digest", hex(md5(content)));
            f.addProperty("date", date);
            f.addProperty("size", String.valueOf(content.length));
            files.add(f);
            digests.append(f.get("digest").getAsString());
        }
        JsonObject manifest = new JsonObject();
        // The profile id follows the files: a new id whenever a file changes.
        manifest.addProperty("id", hex(md5(digests.toString().getBytes(StandardCharsets.UTF_8))).substring(0, 8));
        manifest.add("files", files);
        Reply reply = Reply.json(manifest.toString());
        return reply.header("x-sisignature", sign(reply.body, account));
    }

    /** GET getFile?fid=&pid=&hid=: one file of the list. */
    static Reply getFile(Request r, JsonObject account) {
        Reply denied = checkSession(r, account);
        if (denied != null) {
            return denied;
        }
        return file(r.param("fid"), account);
    }

    private static Reply file(String fid, JsonObject account) {
        if (fid.equals(FILE_ACCOUNT_TYPE)) {
            return Reply.json(accountTypeFile(account));
        }
        if (fid.equals(FILE_DEVICE_CONFIG) || fid.startsWith(FILE_DEVICE_CONFIG + "-")) {
            String model = fid.length() > FILE_DEVICE_CONFIG.length() ? fid.substring(FILE_DEVICE_CONFIG.length() + 1) : "";
            return Reply.xml(deviceConfigFile(model, account));
        }
        return Reply.error(404, "stand-in: no file " + fid);
    }

    /** The device config file is per model: its id names the model the handset reported. */
    private static String deviceConfigFid(String model) {
        return model.matches("[A-Za-z_][A-Za-z0-9_.-]*") ? FILE_DEVICE_CONFIG + "-" + model : FILE_DEVICE_CONFIG;
    }

    /**
     * The "…accounttype…" file SessionUtils.processAccountTypeManifestFile reads: AccountType from the
     * data file, plus any of its other keys (CallerTune, "HTTP timeout", …) from the data file's
     * optional "accountTypeSettings" object; a key left out keeps the app's own value.
     */
    static String accountTypeFile(JsonObject account) {
        JsonObject out = new JsonObject();
        out.addProperty("AccountType", str(account, "accountType"));
        if (account.has("accountTypeSettings")) {
            for (Map.Entry<String, JsonElement> e : account.getAsJsonObject("accountTypeSettings").entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out.toString();
    }

    /**
     * The "…deviceconf…" XML DeviceConfig reads: root Device, Common with the alert defaults, and an
     * element for the handset's model with the alert defaults again, data_only, the texts and
     * customWallpaperIntent. Values come from the data file's optional "deviceConfig" object; one it
     * lacks gets what DeviceConfig makes of a missing element (false, or no text).
     */
    static String deviceConfigFile(String model, JsonObject account) {
        JsonObject conf = account.has("deviceConfig") ? account.getAsJsonObject("deviceConfig") : new JsonObject();
        StringBuilder alerts = new StringBuilder();
        for (String name : ALERT_DEFAULTS) {
            alerts.append("    ").append(element(name, String.valueOf(bool(conf, name)))).append('\n');
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Device>\n");
        xml.append("  <Common>\n").append(alerts).append("  </Common>\n");
        if (!model.isEmpty()) {
            xml.append("  <").append(model).append(">\n").append(alerts);
            xml.append("    ").append(element("data_only", String.valueOf(bool(conf, "data_only")))).append('\n');
            for (String name : MODEL_TEXTS) {
                if (!str(conf, name).isEmpty()) {
                    xml.append("    ").append(element(name, str(conf, name))).append('\n');
                }
            }
            if (!str(conf, "customWallpaperIntent").isEmpty()) {
                String label = str(conf, "customWallpaperLabel");
                xml.append("    <customWallpaperIntent")
                        .append(label.isEmpty() ? "" : " label=\"" + escape(label) + "\"")
                        .append('>').append(escape(str(conf, "customWallpaperIntent")))
                        .append("</customWallpaperIntent>\n");
            }
            xml.append("  </").append(model).append(">\n");
        }
        return xml.append("</Device>\n").toString();
    }

    // ---- keys, signatures, request check ----

    /**
     * Checks a request of an open session: X-SIAuthString must match, and hid must be the handset's.
     * Returns null when it passes, else the 401/404 reply. Provisioning requests are not checked:
     * a client may still carry a header made with an earlier session's secret there.
     */
    static Reply checkSession(Request r, JsonObject account) {
        String given = r.header("X-SIAuthString");
        // As HttpRequest builds it: path and body joined as text in the platform charset.
        byte[] signed = (r.pathAndQuery() + new String(r.body)).getBytes();
        String expected = Base64.getEncoder().encodeToString(sessionHash(md5(signed), account));
        if (given == null || !given.equals(expected)) {
            return Reply.error(401, "stand-in: X-SIAuthString does not match");
        }
        if (!r.param("hid").equals(str(account, "handsetId"))) {
            return Reply.error(404, "stand-in: unknown handset " + r.param("hid"));
        }
        return null;
    }

    /** MD5(secret | imei | msisdn | data), the value both directions sign. */
    private static byte[] sessionHash(byte[] data, JsonObject account) {
        String prefix = sharedSecret(account) + str(account, "imei") + str(account, "msisdn");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.writeBytes(prefix.getBytes(StandardCharsets.ISO_8859_1));
        all.writeBytes(data);
        return md5(all.toByteArray());
    }

    /** Base64 of the PKCS#1 block type 1 RSA signature (private key) over sessionHash(MD5(payload)). */
    static String sign(byte[] payload, JsonObject account) {
        Properties key = StandInServer.key();
        BigInteger n = new BigInteger(key.getProperty("modulus"), 16);
        BigInteger d = new BigInteger(key.getProperty("privateExponent"), 16);
        int size = (n.bitLength() + 7) / 8;
        byte[] value = sessionHash(md5(payload), account);
        byte[] block = new byte[size];
        block[1] = 1;
        Arrays.fill(block, 2, size - value.length - 1, (byte) 0xFF);
        System.arraycopy(value, 0, block, size - value.length, value.length);
        byte[] s = new BigInteger(1, block).modPow(d, n).toByteArray();
        byte[] out = new byte[size];
        int len = Math.min(s.length, size);
        System.arraycopy(s, s.length - len, out, size - len, len);
        return Base64.getEncoder().encodeToString(out);
    }

    /** The session's shared secret: from the stand-in's private key and the account. */
    static String sharedSecret(JsonObject account) {
        return derive("secret", str(account, "subscriberId"), str(account, "handsetId"),
                str(account, "imei"), str(account, "msisdn"));
    }

    /** The one-time key of a setup: from the stand-in's private key, the imei and the msisdn. */
    static String setupKey(String imei, String msisdn) {
        return derive("setup", imei, msisdn);
    }

    private static String derive(String... parts) {
        return hex(md5((StandInServer.key().getProperty("privateExponent") + "|" + String.join("|", parts))
                .getBytes(StandardCharsets.UTF_8)));
    }

    /** The HNI as S4Session.getHNI builds it: MCC and a 2-digit MNC, 3 digits for a full 310 IMSI. */
    static String hni(String imsi) {
        if (imsi.length() < 5) {
            return imsi;
        }
        int mnc = imsi.startsWith("310") && imsi.length() >= 15 ? 3 : 2;
        return imsi.substring(0, 3 + mnc);
    }

    // ---- small helpers ----

    private static String fileDate() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time;
        try {
            time = Files.getLastModifiedTime(StandInServer.ACCOUNT_COPY).toMillis();
        } catch (java.io.IOException e) {
            time = System.currentTimeMillis();
        }
        return f.format(new Date(time));
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }
}
