/*
 * Stand-in for the mail server (test/start-command code, not part of the app): a local HTTP server
 * (JDK com.sun.net.httpserver) that answers every call of com.sina.mail.api.MailApi, plus the
 * addresses its replies carry (attachments, disk files, upload parts, banner images, pages, the
 * update package), from the in-memory MailState seeded from seed.json.
 */
package stub.mail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Use: {@code MailServer server = new MailServer(); server.start(18080); ... server.stop();}
 * Every start begins again from the seed.
 * <p>
 * Addresses (all under http://localhost:port/; the access token goes as access_token, in the query
 * or the form; downloads take it as k):
 * oauth2/access_token (code), account/settings, client/version, client/app.apk,
 * folders/list, mails/list (fid, start, count), mails/get (mid), mails/search (keyword, fid),
 * mails/read (mids), mails/replied (mid), mails/tag (mids, add, remove), mails/move (mids, to),
 * mails/delete (mids), mails/spam (mid, spam, block), mails/send and mails/draft (to, cc, bcc,
 * subject, body, att, reply_mid, forward_mid, draft_mid), attachments/upload (multipart file),
 * attachments/download (id, k), contacts/list, contacts/recent, phone/verify_code (phone,
 * register), phone/verify (phone, sign), phone/register (phone, sign, password), phone/bind
 * (phone, sign), feedback (multipart body, subject, file...), log/collect (mac, errors, version),
 * log/upload (type, data), notice/setting (device_id, enabled), notice/client (device_id,
 * client_id, enabled), notice/pull (mac, notice_id), disk/list (path), disk/delete (path, name),
 * disk/media (path), disk/file (id, k), disk/upload_url (path, name), disk/upload (ticket),
 * disk/multipart/init (path, name, bytes, sha1, partnum), PUT s3/{upload}/{part} (sign),
 * disk/multipart/parts (upload_id, upload_key), disk/multipart/complete (upload_id, upload_key,
 * hash), images/{name}, pages/{name}, client/mobile/page.php (page_id).
 * </p>
 * Model replies carry errors as {"r": code, "d": message}; an unknown or missing token is HTTP 401.
 */
public final class MailServer {

    /** Where a new inbox mail goes for each push client id the recipient registered. */
    public interface PushSink {
        void push(String clientId, String json);
    }

    /** The seed file, read from the working directory (the repository root). */
    static final String SEED_FILE = "stubs/server/stub/mail/seed.json";

    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;
    private MailState state;
    private int port;
    private volatile PushSink pushSink = new PushSink() {
        @Override
        public void push(String clientId, String json) {
            // The push stand-in's entry point (stubs/server/stub/push). It is running whenever an
            // app registered a push client id, since that id comes from it.
            try {
                stub.push.PushServer.start().pushToClient(clientId, json);
            } catch (RuntimeException e) {
                System.out.println("[stub.mail] push to " + clientId + " failed: " + e);
            }
        }
    };

    public synchronized void start(int port) throws Exception {
        stop();
        this.port = port;
        state = new MailState(loadSeed(), "http://localhost:" + port + "/");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub.mail");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Replaces where new-mail pushes go (null: nowhere). */
    public void setPushSink(PushSink sink) {
        this.pushSink = sink;
    }

    /** The last verification code made for phone, as printed to the log. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** What feedback and telemetry uploads were stored, as JSON texts. */
    public java.util.List<String> received() {
        java.util.List<String> all = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject entry : state.feedback()) {
            all.add(entry.toString());
        }
        for (com.google.gson.JsonObject entry : state.logs()) {
            all.add(entry.toString());
        }
        return all;
    }

    private MailState.Seed loadSeed() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(SEED_FILE).toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, MailState.Seed.class);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            FormData form = new FormData(exchange);
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            Object reply = route(exchange.getRequestMethod(), path, form);
            if (reply instanceof MailState.Blob) {
                MailState.Blob blob = (MailState.Blob) reply;
                send(exchange, 200, blob.type, blob.data);
            } else {
                String json = reply instanceof JsonElement ? reply.toString() : String.valueOf(reply);
                send(exchange, 200, "text/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (MailState.HttpError e) {
            send(exchange, e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object route(String method, String path, FormData f) {
        String token = f.get("access_token");
        if (path.startsWith("s3/")) {
            String[] parts = path.split("/");
            if (!"PUT".equals(method) || parts.length != 3) {
                throw new MailState.HttpError(405, "Method Not Allowed");
            }
            return state.putPart(parts[1], Integer.parseInt(parts[2]), f.text("sign"), f.body);
        }
        if (path.startsWith("images/")) {
            return state.image(path.substring("images/".length()));
        }
        if (path.startsWith("pages/")) {
            return state.page(path.substring("pages/".length()));
        }
        switch (path) {
        case "oauth2/access_token":
            return state.login(f.text("code"));
        case "account/settings":
            return state.settings(token);
        case "client/version":
            return state.version();
        case "client/app.apk":
            return state.updatePackage();
        case "client/mobile/page.php":
            return state.page(f.text("page_id"));
        case "folders/list":
            return state.folders(token);
        case "mails/list":
            return state.listMails(token, f.number("fid", 1), f.number("start", 0), f.number("count", 20));
        case "mails/get":
            return state.getMail(token, f.text("mid"));
        case "mails/search":
            return state.search(token, f.text("keyword"), f.number("fid", 0));
        case "mails/read":
            return state.markRead(token, f.list("mids"));
        case "mails/replied":
            return state.markReplied(token, f.text("mid"));
        case "mails/tag":
            return state.tag(token, f.list("mids"), f.list("add"), f.list("remove"));
        case "mails/move":
            return state.move(token, f.list("mids"), f.number("to", -1));
        case "mails/delete":
            return state.delete(token, f.list("mids"));
        case "mails/spam":
            return state.reportSpam(token, f.text("mid"), f.flag("spam"), f.get("block"));
        case "mails/send":
            return state.send(token, f, pushSink);
        case "mails/draft":
            return state.saveDraft(token, f);
        case "attachments/upload":
            return state.uploadAttachment(token, f);
        case "attachments/download":
            return state.attachment(f.text("id"), f.get("k"));
        case "contacts/list":
            return state.contacts(token);
        case "contacts/recent":
            return state.recentContacts(token);
        case "phone/verify_code":
            return state.requestCode(f.text("phone"), f.flag("register"));
        case "phone/verify":
            return state.verifyPhone(f.text("phone"), f.text("sign"));
        case "phone/register":
            return state.registerPhone(f.text("phone"), f.text("sign"), f.text("password"));
        case "phone/bind":
            return state.bindPhone(token, f.text("phone"), f.text("sign"));
        case "feedback":
            return state.feedback(token, f);
        case "log/collect":
            return state.log("collect", f);
        case "log/upload":
            return state.log("upload", f);
        case "notice/setting":
            return state.noticeSetting(token, f.get("device_id"), f.flag("enabled"));
        case "notice/client":
            return state.pushClient(token, f.get("device_id"), f.get("client_id"), f.flag("enabled"));
        case "notice/pull":
            return state.pullNotices(token, f.number("notice_id", 0));
        case "disk/list":
            return state.listDisk(token, f.text("path"));
        case "disk/delete":
            return state.deleteDisk(token, f.text("path"), f.text("name"));
        case "disk/media":
            return state.diskMedia(token, f.text("path"));
        case "disk/file":
            return state.diskFile(f.text("id"), f.get("k"));
        case "disk/upload_url":
            return state.uploadUrl(token, f.text("path"), f.text("name"));
        case "disk/upload":
            return state.upload(f.text("ticket"), f);
        case "disk/multipart/init":
            return state.initUpload(token, f, port);
        case "disk/multipart/parts":
            return state.listParts(token, f.text("upload_id"), f.text("upload_key"));
        case "disk/multipart/complete":
            return state.completeUpload(token, f.text("upload_id"), f.text("upload_key"), f.text("hash"));
        default:
            throw new MailState.HttpError(404, "Not Found");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
