/*
 * Stand-in code, not the real push service: a local replacement for the push gateway and the push
 * HTTP API that com.sina.push talks to, written from the client library's side of the protocol.
 */
package stub.push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push service stand-in: the gateway on port 4828 (plain mode of com.sina.push.protocol) and the
 * HTTP API (gdid register, sc_get_msgs and update.php over HTTPS on 443), all on 127.0.0.1; the
 * client reaches them through the host names of stubs/hosts.
 * <p>
 * Devices are known by the aid the gateway (or the poll) hands out, and by the gdid the register call
 * hands out for that aid; the gdid is the client id the app registers with the mail server. A message
 * pushed to a gdid waits in that gdid's queue until the client acknowledges it on the socket or takes
 * it with a poll. Everything is kept in memory.
 * </p>
 * Mail stand-in: {@code PushServer.start().pushToClient(clientId, json)}.
 */
public final class PushServer {

    public static final int GATEWAY_PORT = 4828;
    public static final int HTTPS_PORT = 443;
    /** The host the gateway names for the login step. */
    static final String LOGIN_HOST = "gw5.push.example";

    private static PushServer instance;

    /** One message waiting for its client. */
    static final class Message {
        final String id;
        final String json;
        boolean inFlight;

        Message(String id, String json) {
            this.id = id;
            this.json = json;
        }
    }

    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<String, String> gdidByAid = new HashMap<>();
    private final Map<String, Integer> appIdByGdid = new HashMap<>();
    private final Map<String, Deque<Message>> queues = new HashMap<>();
    private final Map<String, PushGateway.Session> sessions = new HashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final int heartbeatInterval = 300;

    private final PushGateway gateway = new PushGateway(this);
    private final PushHttpApi httpApi = new PushHttpApi(this);

    private PushServer() {
    }

    /** Starts the stand-in once per JVM (class loader) and returns it. */
    public static synchronized PushServer start() {
        if (instance == null) {
            PushServer server = new PushServer();
            try {
                server.gateway.open();
                server.httpApi.open();
            } catch (IOException e) {
                server.gateway.close();
                server.httpApi.close();
                throw new IllegalStateException("push stand-in cannot start: " + e, e);
            }
            instance = server;
            log("started: gateway :" + GATEWAY_PORT + ", https :" + HTTPS_PORT);
        }
        return instance;
    }

    /** Stops the servers and forgets all state. */
    public static synchronized void shutdown() {
        if (instance != null) {
            instance.gateway.close();
            instance.httpApi.close();
            instance = null;
        }
    }

    static void log(String line) {
        System.out.println("[push stand-in] " + line);
    }

    // ---------------------------------------------------------------- API for the mail stand-in and tests

    /**
     * Pushes a message to the client registered as {@code clientId} (a gdid): at once on its live
     * socket session, else it waits for the next login or poll. When the JSON has no "app-id" the
     * app id the client registered with is added.
     *
     * @return the message id
     */
    public String pushToClient(String clientId, String json) {
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        Message message;
        synchronized (this) {
            if (!object.has("app-id") && appIdByGdid.containsKey(clientId)) {
                object.addProperty("app-id", appIdByGdid.get(clientId));
            }
            message = new Message("m" + sequence.incrementAndGet(), object.toString());
            queueOf(clientId).add(message);
        }
        event("push " + message.id + " -> " + clientId);
        flush(clientId);
        return message.id;
    }

    /** Sends a control frame (0x1b) with the given code and value on the client's session. */
    public boolean sendAction(String clientId, int code, int value) {
        PushGateway.Session session = sessionOf(clientId);
        return session != null && session.sendAction(code, value);
    }

    /** Sends a disconnect frame (0x14) on the client's session. */
    public boolean disconnect(String clientId, int reason, int code, int waitSeconds) {
        PushGateway.Session session = sessionOf(clientId);
        return session != null && session.sendDisconnect(reason, code, waitSeconds);
    }

    /** Opens or closes the gateway port (closing it also drops the live sessions). */
    public void setGatewayEnabled(boolean enabled) throws IOException {
        if (enabled) {
            gateway.open();
        } else {
            gateway.close();
        }
    }

    /** True while the client has a logged-in socket session. */
    public boolean isOnline(String clientId) {
        return sessionOf(clientId) != null;
    }

    /** The gdid registered for an aid, or null. */
    public synchronized String gdidOf(String aid) {
        return gdidByAid.get(aid);
    }

    /** What happened so far, one line per event ("login aid", "ack m1 aid", "click m1 aid", ...). */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    // ---------------------------------------------------------------- state shared by gateway and HTTP API

    int heartbeatInterval() {
        return heartbeatInterval;
    }

    void event(String line) {
        events.add(line);
        log(line);
    }

    synchronized String newAid() {
        return "aid" + sequence.incrementAndGet();
    }

    synchronized boolean isKnownAid(String aid) {
        return gdidByAid.containsKey(aid);
    }

    synchronized void addAid(String aid) {
        if (!gdidByAid.containsKey(aid)) {
            gdidByAid.put(aid, null);
        }
    }

    /** The register call: the gdid of the aid, made on first call. */
    String register(String aid, int appId) {
        String gdid;
        synchronized (this) {
            gdid = gdidByAid.get(aid);
            if (gdid == null) {
                gdid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                gdidByAid.put(aid, gdid);
            }
            appIdByGdid.put(gdid, appId);
        }
        event("register " + aid + " -> " + gdid);
        flush(gdid);
        return gdid;
    }

    /** Links an aid to a gdid the client already holds (poll, aid report). */
    synchronized void link(String aid, String gdid) {
        if (gdid != null && gdid.length() > 0) {
            gdidByAid.put(aid, gdid);
        }
    }

    synchronized void online(String aid, PushGateway.Session session) {
        PushGateway.Session old = sessions.put(aid, session);
        if (old != null && old != session) {
            old.close();
        }
    }

    void offline(String aid, PushGateway.Session session) {
        String gdid;
        synchronized (this) {
            if (sessions.get(aid) != session) {
                return;
            }
            sessions.remove(aid);
            gdid = gdidByAid.get(aid);
            if (gdid != null) {
                for (Message m : queueOf(gdid)) {
                    m.inFlight = false;
                }
            }
        }
        event("offline " + aid);
    }

    synchronized boolean hasSession(String aid) {
        return sessions.containsKey(aid);
    }

    synchronized PushGateway.Session sessionOf(String gdid) {
        for (Map.Entry<String, String> e : gdidByAid.entrySet()) {
            if (gdid.equals(e.getValue()) && sessions.containsKey(e.getKey())) {
                return sessions.get(e.getKey());
            }
        }
        return null;
    }

    /** Sends the waiting messages of a gdid on its session, if it has one. */
    void flush(String gdid) {
        if (gdid == null) {
            return;
        }
        List<Message> toSend = new ArrayList<>();
        PushGateway.Session session;
        synchronized (this) {
            session = sessionOf(gdid);
            if (session == null) {
                return;
            }
            for (Message m : queueOf(gdid)) {
                if (!m.inFlight) {
                    m.inFlight = true;
                    toSend.add(m);
                }
            }
        }
        for (Message m : toSend) {
            session.sendPush(m);
        }
    }

    void flushAid(String aid) {
        String gdid;
        synchronized (this) {
            gdid = gdidByAid.get(aid);
        }
        flush(gdid);
    }

    /** The client acknowledged a message on the socket. */
    void acknowledged(String aid, String msgId) {
        synchronized (this) {
            String gdid = gdidByAid.get(aid);
            if (gdid != null) {
                queueOf(gdid).removeIf(m -> m.id.equals(msgId));
            }
        }
        event("ack " + msgId + " " + aid);
    }

    /** The poll takes every waiting message of the gdid. */
    synchronized List<Message> take(String gdid) {
        Deque<Message> queue = queueOf(gdid);
        List<Message> all = new ArrayList<>(queue);
        queue.clear();
        return all;
    }

    private Deque<Message> queueOf(String gdid) {
        return queues.computeIfAbsent(gdid, k -> new ArrayDeque<>());
    }
}
