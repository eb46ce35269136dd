/*
 * Stand-in code, not the real push service: the push HTTP API (api.push.example) that
 * com.sina.push calls over HTTPS: gdid register, sc_get_msgs (poll) and update.php (aid report).
 */
package stub.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS uses the key in the PKCS12 file named by the system property javax.net.ssl.trustStore (the
 * same file is the client's trust store; default stubs/push-tls.p12, password "changeit", or
 * javax.net.ssl.trustStorePassword). The poll's "data" is DES (ECB, PKCS5) under the key the client's
 * HttpMessageParser uses, then Base64.
 */
final class PushHttpApi {

    /** The DES key of com.sina.push.parser.HttpMessageParser. */
    private static final String DES_KEY = "YOUR_KEY";

    private final PushServer server;
    private HttpsServer https;

    PushHttpApi(PushServer server) {
        this.server = server;
    }

    void open() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(local, PushServer.HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/2/push/register", handler(this::register));
        https.createContext("/2/push/sc_get_msgs", handler(this::poll));
        https.createContext("/2/push/update.php", handler(this::reportAid));
        https.start();
    }

    void close() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("javax.net.ssl.trustStore", "stubs/push-tls.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load the stand-in key from " + path, e);
        }
    }

    private interface Api {
        String answer(Map<String, String> params) throws Exception;
    }

    private HttpHandler handler(Api api) {
        return exchange -> {
            byte[] reply;
            int status = 200;
            try {
                reply = api.answer(params(exchange)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        };
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        parse(body.toString(StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** GET https://api.push.example/2/push/register: the gdid of the device key (aid). */
    private String register(Map<String, String> p) {
        String aid = p.getOrDefault("device_key", "");
        JsonObject reply = new JsonObject();
        if (aid.isEmpty()) {
            reply.addProperty("errno", "21");
            reply.addProperty("errmsg", "device_key missing");
            return reply.toString();
        }
        server.addAid(aid);
        String gdid = server.register(aid, Integer.parseInt(p.getOrDefault("app_id", "0")));
        JsonObject data = new JsonObject();
        data.addProperty("gdid", gdid);
        reply.addProperty("result", "0");
        reply.addProperty("conn_type", "1");
        reply.add("data", data);
        return reply.toString();
    }

    /**
     * POST https://api.push.example/2/push/sc_get_msgs. An unknown aid gets code 1 with a new aid; else
     * code 0 with the waiting messages of the gdid. ConnectType 1 (socket only) while the device has a
     * socket session, else 2 (poll beside the socket).
     */
    private String poll(Map<String, String> p) throws Exception {
        String aid = p.getOrDefault("aid", "");
        String gdid = p.getOrDefault("gdid", "");
        JsonObject data = new JsonObject();
        JsonObject response = new JsonObject();
        if (aid.isEmpty() || !server.isKnownAid(aid)) {
            String given = server.newAid();
            server.addAid(given);
            server.link(given, gdid);
            server.event("poll " + gdid + " -> aid " + given);
            response.addProperty("code", 1);
            response.addProperty("msg", "new aid");
            data.addProperty("Result", 1);
            data.addProperty("Aid", given);
            data.addProperty("MessageCount", 0);
        } else {
            server.link(aid, gdid);
            List<PushServer.Message> messages = server.take(gdid);
            JsonArray items = new JsonArray();
            for (PushServer.Message m : messages) {
                items.add("<message><Msgid>" + xml(m.id) + "</Msgid><FeedBack>0</FeedBack><MsgData>"
                        + xml(m.json) + "</MsgData></message>");
            }
            server.event("poll " + gdid + " -> " + messages.size() + " message(s)");
            response.addProperty("code", 0);
            response.addProperty("msg", "ok");
            data.addProperty("Result", 0);
            data.addProperty("ConnectType", server.hasSession(aid) ? 1 : 2);
            data.addProperty("ReconnectWait", 300);
            data.addProperty("MessageCount", messages.size());
            data.addProperty("Aid", aid);
            data.add("Msg", items);
        }
        response.addProperty("dext", "");
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        reply.addProperty("data", encrypt(data.toString()));
        return reply.toString();
    }

    /** POST https://api.push.example/2/push/update.php: the client reports its (new) aid. */
    private String reportAid(Map<String, String> p) {
        String aid = p.getOrDefault("device_key", "");
        JsonObject reply = new JsonObject();
        if (aid.isEmpty()) {
            reply.addProperty("errno", "21");
            reply.addProperty("errmsg", "device_key missing");
            return reply.toString();
        }
        server.addAid(aid);
        server.link(aid, p.get("gdid"));
        server.event("aid report " + aid + " gdid=" + p.get("gdid"));
        reply.addProperty("result", "0");
        reply.addProperty("message", "ok");
        return reply.toString();
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
