/*
 * Stand-in for the carrier's servers (test and start use only): what the tabbed app's Home tab
 * fetches. The app-config XML (billboards, wildcards, device management, Qelp URLs) and its
 * placeholder images are built from the data file's "appConfig"; the data-usage XML from its plan,
 * usage and cycle, for a request whose headers carry the "dataUsageService" credentials; the pages
 * the billboards and wildcards open are plain pages named after their text.
 */
package com.valsaro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

public final class HomeReplies {

    /** ApplicationConfigOperation: live and staging config hosts, the config's file name, its images' folder. */
    static final Set<String> CONFIG_HOSTS = Set.of("cdn.service.example", "test-cdn.service.example");
    static final String CONFIG_FILE = "AccessAndroid.xml";
    static final String IMAGE_DIR = "images/";
    /** MobileDataUsageOperation: production and pre-production usage hosts and path. */
    static final Set<String> USAGE_HOSTS = Set.of("selfhelp.carrier.example", "pre.selfhelp.example");
    static final String USAGE_PATH = "/myaccountservice/getdususage";
    /** The host of the pages the billboards and wildcards of the data file open. */
    static final Set<String> PAGE_HOSTS = Set.of("www.carrier.example");

    private HomeReplies() {
    }

    /** The app-config XML; images are named relative to the config's own folder on the host asked. */
    static String config(StandInServer.Request r, JsonObject account) {
        JsonObject cfg = account.getAsJsonObject("appConfig");
        String base = "http://" + StandInServer.authority(r.host) + r.path.substring(0, r.path.lastIndexOf('/') + 1) + IMAGE_DIR;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AccessAndroid>\n");
        banners(xml, "Billboards", "Billboard", cfg, base);
        banners(xml, "Wildcards", "Wildcard", cfg, base);
        xml.append("  <DeviceManagment>\n");
        for (var e : cfg.getAsJsonObject("deviceManagement").entrySet()) {
            tag(xml, "    ", e.getKey(), e.getValue().getAsString());
        }
        xml.append("  </DeviceManagment>\n  <Properties>\n");
        for (JsonElement e : EspReplies.arr(cfg, "qelpUrls")) {
            JsonObject q = e.getAsJsonObject();
            String model = EspReplies.str(q, "model");
            xml.append("    <QelpUrl").append(model.isEmpty() ? "" : " model=\"" + esc(model) + "\"")
                    .append('>').append(esc(EspReplies.str(q, "url"))).append("</QelpUrl>\n");
        }
        return xml.append("  </Properties>\n</AccessAndroid>\n").toString();
    }

    private static void banners(StringBuilder xml, String list, String item, JsonObject cfg, String base) {
        xml.append("  <").append(list).append(">\n");
        for (JsonElement e : EspReplies.arr(cfg, list.toLowerCase(Locale.US))) {
            JsonObject b = e.getAsJsonObject();
            String image = EspReplies.str(b, "image");
            // "md5" stands for a checksum the config states by hand; without it, the served image's own.
            String md5 = b.has("md5") ? EspReplies.str(b, "md5") : md5(png(EspReplies.str(b, "color")));
            xml.append("    <").append(item).append(">\n");
            tag(xml, "      ", "ImageUrl", base + image + ".png");
            tag(xml, "      ", "MD5", md5);
            tag(xml, "      ", "Target", EspReplies.str(b, "target"));
            if (b.has("text")) {
                tag(xml, "      ", "Text", EspReplies.str(b, "text"));
            }
            xml.append("    </").append(item).append(">\n");
        }
        xml.append("  </").append(list).append(">\n");
    }

    /** The placeholder image of a billboard or wildcard named in the config; null for an unknown name. */
    static byte[] image(String name, JsonObject account) {
        JsonObject b = banner(account, "image", name);
        return b == null ? null : png(EspReplies.str(b, "color"));
    }

    /** The page a billboard or wildcard opens (its target), titled with its text; null for none. */
    static String page(String url, JsonObject account) {
        JsonObject b = banner(account, "target", url);
        if (b == null) {
            return null;
        }
        String text = esc(EspReplies.str(b, "text"));
        return "<html><head><title>" + text + "</title></head><body><h1>" + text + "</h1></body></html>\n";
    }

    private static JsonObject banner(JsonObject account, String key, String value) {
        JsonObject cfg = account.getAsJsonObject("appConfig");
        for (String list : new String[] {"billboards", "wildcards"}) {
            for (JsonElement e : EspReplies.arr(cfg, list)) {
                if (EspReplies.str(e.getAsJsonObject(), key).equals(value)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The data-usage XML: used and plan data in MB (an empty limit for an unlimited plan), the
     * cycle's last day as MM/dd. A request without the service's user name, a UTC time, a UE, or
     * with a password other than the one derived from its own UTC day, gets an error returnCode.
     */
    static String usage(StandInServer.Request r, JsonObject account) {
        JsonObject service = account.getAsJsonObject("dataUsageService");
        String utc = r.header("UTC");
        String refusal = null;
        if (!EspReplies.str(service, "username").equals(r.header("username"))) {
            refusal = "Unknown user";
        } else if (utc == null || !utc.matches("\\d{14}")) {
            refusal = "Missing or malformed UTC";
        } else if (r.header("UE") == null || r.header("UE").isEmpty()) {
            refusal = "Missing UE";
        } else if (!password(utc, EspReplies.str(service, "secret")).equals(r.header("password"))) {
            refusal = "Authentication failed";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DUSUsage>\n");
        if (refusal != null) {
            tag(xml, "  ", "returnCode", "401");
            tag(xml, "  ", "errorMsg", refusal);
            return xml.append("</DUSUsage>\n").toString();
        }
        JsonObject plan = account.getAsJsonObject("plan");
        JsonObject usage = account.getAsJsonObject("usage");
        String dataMB = EspReplies.str(plan, "dataMB");
        boolean unlimited = "unlimited".equals(dataMB);
        tag(xml, "  ", "userType", EspReplies.str(account, "accountType"));
        tag(xml, "  ", "AsOfDate", LocalDateTime.parse(EspReplies.str(usage, "asOf"))
                .format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US)));
        tag(xml, "  ", "checkbackin", EspReplies.str(service, "checkBackIn"));
        tag(xml, "  ", "monthlyPlanDataLimit", unlimited ? "" : dataMB + " MB");
        tag(xml, "  ", "totalUsageToDate", EspReplies.str(usage, "dataMB") + " MB");
        if (!unlimited) {
            tag(xml, "  ", "dataThrottleLimit", dataMB + " MB");
        }
        tag(xml, "  ", "billCycleEndDate", LocalDate.parse(EspReplies.str(account.getAsJsonObject("cycle"), "end"))
                .format(DateTimeFormatter.ofPattern("MM/dd", Locale.US)));
        return xml.append("</DUSUsage>\n").toString();
    }

    /** The password the usage server expects: Base64 of SHA-256 over the UTC day (yyyyMMdd) and the shared secret. */
    static String password(String utc, String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((utc.substring(0, 8) + secret).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 96x32 PNG of one solid colour (#RRGGBB). */
    static byte[] png(String color) {
        BufferedImage img = new BufferedImage(96, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tag(StringBuilder xml, String indent, String name, String value) {
        xml.append(indent).append('<').append(name).append('>').append(esc(value))
                .append("</").append(name).append(">\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
