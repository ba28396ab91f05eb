/*
 * Stand-in for the carrier's servers (test and start use only): one plain HTTP server on the loopback
 * address that answers the requests the app's code makes. Every reply is computed from the data file
 * (a working copy of stubs/account.json) and the request. The code's host names reach it through
 * stubs/hosts (-Djdk.net.hosts.file); the Host header tells which server was addressed.
 */
package com.valsaro.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The data file as committed, and the working copy each request reads. */
    static final Path ACCOUNT_SOURCE = Paths.get("stubs", "account.json");
    static final Path ACCOUNT_COPY = Paths.get("target", "standin-account.json");
    /** The stand-in's RSA key pair: modulus and privateExponent in hex. */
    static final Path KEY_FILE = Paths.get("stubs", "standin-key.properties");

    /** Read by CSecurity.loadWellKnownPublicKey: the modulus the app verifies signatures with. */
    public static final String MODULUS_PROPERTY = "s4.publicModulus";
    /** JVM-wide mark of the port an instance listens on, seen by every class loader. */
    private static final String RUNNING_PROPERTY = "standin.running";

    /** Config.NETWORK_URL: checkMSISDN and provision. */
    static final Set<String> PROVISIONING_HOSTS = Set.of("service.example");
    /** The host and path handed out as setup.url; the debug screen's NMC server is the same host. */
    static final Set<String> S4_HOSTS = Set.of("nmc.carrier.example");
    static final String S4_HOST = "nmc.carrier.example";
    static final String S4_PATH = "/s4/";
    /** MyAccountPersistence.getESPServerUrl(), default and debug environment. */
    static final Set<String> ESP_HOSTS = Set.of("selfhelp.example", "esp.carrier.example");
    static final String ESP_PATH = "/myaccountservice/selfhelp/esplite";
    /** MyAccountPersistence.getMedioServerUrl(), default and debug environment. */
    static final Set<String> MEDIO_HOSTS = Set.of("offers.example", "cms.vendor.example");
    static final String MEDIO_PATH = "/channelmanager/channels/v1/carrier/channels/clientmyacct/";

    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static boolean running;
    private static int port;

    private StandInServer() {
    }

    /**
     * Starts the server on 127.0.0.1 (port from -Dstandin.port, default 80), once per JVM. Sets the
     * s4.publicModulus system property from the key file, so it must run before the app's code first
     * loads CSecurity. Makes the working copy of the data file if there is none.
     */
    public static synchronized void start() {
        System.setProperty(MODULUS_PROPERTY, key().getProperty("modulus"));
        if (running) {
            return;
        }
        if (!Files.exists(ACCOUNT_COPY)) {
            reset();
        }
        port = Integer.getInteger("standin.port", 80);
        int tlsPort = Integer.getInteger("standin.tlsPort", 443);
        try {
            server = listen(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
            // The IssueAssist handshake host's TLS port, where the app reads the server certificate.
            HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tlsPort), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(IssueAssistReplies.tlsContext()));
            tlsServer = (HttpsServer) listen(tls);
            System.setProperty(RUNNING_PROPERTY, String.valueOf(port));
        } catch (BindException e) {
            // An instance of an earlier class loader of this JVM already answers on this port.
            if (!String.valueOf(port).equals(System.getProperty(RUNNING_PROPERTY))) {
                throw new IllegalStateException("stand-in: port " + port + " is taken by another program", e);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: cannot listen on 127.0.0.1:" + port + " and " + tlsPort, e);
        }
        running = true;
    }

    private static HttpServer listen(HttpServer s) throws InterruptedException {
        s.createContext("/", StandInServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so its dispatcher thread is one too and keeps no JVM alive.
        Thread starter = new Thread(s::start, "standin-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return s;
    }

    /** Copies stubs/account.json over the working copy, dropping any change a test made to it. */
    public static synchronized void reset() {
        try {
            Files.createDirectories(ACCOUNT_COPY.getParent());
            Files.copy(ACCOUNT_SOURCE, ACCOUNT_COPY, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot copy " + ACCOUNT_SOURCE, e);
        }
    }

    /** The data file, read fresh: a change to the working copy shows in the next reply. */
    public static JsonObject account() {
        try {
            if (!Files.exists(ACCOUNT_COPY)) {
                reset();
            }
            try (Reader in = Files.newBufferedReader(ACCOUNT_COPY, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read " + ACCOUNT_COPY, e);
        }
    }

    /** The "host[:port]" part of URLs that point back at this server. */
    static String authority(String host) {
        return port == 80 || port == 0 ? host : host + ":" + port;
    }

    static Properties key() {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(KEY_FILE)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read " + KEY_FILE, e);
        }
        return p;
    }

    /** One request as the routes see it: the raw path and query are what the client signed. */
    static final class Request {
        final String method;
        final String host;
        final String path;
        final String query;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange exchange;

        Request(HttpExchange ex) throws IOException {
            URI uri = ex.getRequestURI();
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase();
            host = h.indexOf(':') >= 0 ? h.substring(0, h.indexOf(':')) : h;
            path = uri.getRawPath();
            query = uri.getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.putIfAbsent(decode(name), decode(value));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            exchange = ex;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Path and query as they appeared on the request line. */
        String pathAndQuery() {
            return query == null ? path : path + "?" + query;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }

    /** A reply: status, content type, body, extra headers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, String body) {
            this(status, contentType, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=UTF-8", json);
        }

        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=UTF-8", xml);
        }

        static Reply error(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text + "\n");
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static void handle(HttpExchange ex) {
        Reply reply;
        String line = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        try {
            reply = route(new Request(ex));
        } catch (Exception e) {
            reply = Reply.error(500, "stand-in: " + e);
        }
        if (Boolean.getBoolean("standin.log")) {
            System.out.println("stand-in: " + line + " -> " + reply.status);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    private static Reply route(Request r) {
        JsonObject account = account();
        if (PROVISIONING_HOSTS.contains(r.host)) {
            if (r.path.equals("/tmobile/checkMSISDN") && r.method.equals("GET")) {
                return S4Provisioning.checkMsisdn(r, account);
            }
            if (r.path.equals("/tmobile/provision") && r.method.equals("POST")) {
                return S4Provisioning.provision(r, account);
            }
        } else if (S4_HOSTS.contains(r.host) && r.path.startsWith(S4_PATH)) {
            String api = r.path.substring(S4_PATH.length());
            switch (api) {
                case "getSetup":
                    return S4Provisioning.getSetup(r, account);
                case "getRes":
                    return S4Provisioning.getRes(r, account);
                case "getFile":
                    return S4Provisioning.getFile(r, account);
                case "reports":
                    return report(r, account);
                default:
                    break;
            }
        } else if (ESP_HOSTS.contains(r.host) && r.path.startsWith(ESP_PATH + "/")) {
            String xml = EspReplies.direct(r.pathAndQuery().substring(ESP_PATH.length()), account);
            if (xml != null) {
                return Reply.xml(xml);
            }
        } else if (MEDIO_HOSTS.contains(r.host)
                && (r.path.equals(MEDIO_PATH) || (r.path + "/").equals(MEDIO_PATH))) {
            String json = MedioReplies.offers(account);
            if (json != null) {
                return Reply.json(json);
            }
        } else if (HomeReplies.CONFIG_HOSTS.contains(r.host) && r.method.equals("GET")) {
            String dir = r.path.substring(0, r.path.lastIndexOf('/') + 1);
            if (r.path.endsWith("/" + HomeReplies.CONFIG_FILE)) {
                return Reply.xml(HomeReplies.config(r, account));
            }
            byte[] png = !dir.endsWith("/" + HomeReplies.IMAGE_DIR) || !r.path.endsWith(".png") ? null
                    : HomeReplies.image(r.path.substring(dir.length(), r.path.length() - 4), account);
            if (png != null) {
                return new Reply(200, "image/png", png);
            }
        } else if (HomeReplies.USAGE_HOSTS.contains(r.host) && r.path.equals(HomeReplies.USAGE_PATH)) {
            return Reply.xml(HomeReplies.usage(r, account));
        } else if (IssueAssistReplies.HOSTS.contains(r.host)) {
            Reply reply = WfcReplies.route(r, account);
            if (reply == null) {
                reply = IssueAssistReplies.route(r, account);
            }
            if (reply != null) {
                return reply;
            }
        } else if (IssueAssistReplies.THROUGHPUT_HOST.equals(r.host)) {
            Reply reply = IssueAssistReplies.throughput(r, account);
            if (reply != null) {
                return reply;
            }
        } else if (HomeReplies.PAGE_HOSTS.contains(r.host)) {
            String html = HomeReplies.page("http://" + r.host + r.pathAndQuery(), account);
            if (html != null) {
                return new Reply(200, "text/html; charset=UTF-8", html);
            }
        }
        return Reply.error(404, "stand-in: nothing at " + r.method + " " + r.host + r.pathAndQuery());
    }

    /** POST setup.url + reports?rid=&hid=&pid=&mid=, signed with the session's shared secret. */
    private static Reply report(Request r, JsonObject account) {
        if (!r.method.equals("POST")) {
            return Reply.error(405, "stand-in: reports takes POST");
        }
        Reply denied = S4Provisioning.checkSession(r, account);
        if (denied != null) {
            return denied;
        }
        int rid;
        try {
            rid = Integer.parseInt(r.param("rid"));
        } catch (NumberFormatException e) {
            return Reply.error(400, "stand-in: bad rid " + r.param("rid"));
        }
        JsonObject reply = NmcReports.reply(rid, r.bodyText(), account);
        if (reply == null) {
            return Reply.error(404, "stand-in: no report " + rid);
        }
        return Reply.json(reply.toString());
    }
}
