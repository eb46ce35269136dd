/*
 * Stand-in code, not the real push service: the push gateway (TCP port 4828), speaking the plain
 * mode of com.sina.push.protocol.
 */
package stub.push;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Each connection starts with the version exchange (type 0 -> type 2, plain mode). A connect (21)
 * gets one reply: 0x0d with a new or known aid when the device has no gdid yet (the client then
 * registers one), else 0x0b; both name the login address. A login (14) opens the session the
 * gateway pushes on (0x13) and answers heartbeats (16 -> 0x11), acks (18), clicks (22 -> 0x17),
 * uploads (25) and action acks (28) on.
 */
final class PushGateway {

    private final PushServer server;
    private ServerSocket listener;
    private final Set<Socket> sockets = new HashSet<>();

    PushGateway(PushServer server) {
        this.server = server;
    }

    synchronized void open() throws IOException {
        if (listener != null) {
            return;
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        // Binds to the loopback address only, so only processes on the same machine can reach this
        // gateway, whereas the real push gateway accepts clients over the network.
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PushServer.GATEWAY_PORT));
        listener = socket;
        Thread accept = new Thread(() -> acceptLoop(socket), "push-gateway");
        accept.setDaemon(true);
        accept.start();
    }

    synchronized void close() {
        if (listener != null) {
            try {
                listener.close();
            } catch (IOException e) {
                // closing anyway
            }
            listener = null;
        }
        for (Socket s : sockets.toArray(new Socket[0])) {
            closeQuietly(s);
        }
        sockets.clear();
    }

    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                synchronized (this) {
                    sockets.add(client);
                }
                Thread t = new Thread(() -> serve(client), "push-gateway-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            session = new Session(socket, out);
            Frames.Frame frame;
            while ((frame = Frames.read(in)) != null) {
                handle(session, frame);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (session != null && session.aid != null) {
                server.offline(session.aid, session);
            }
            closeQuietly(socket);
            synchronized (this) {
                sockets.remove(socket);
            }
        }
    }

    private void handle(Session session, Frames.Frame frame) throws IOException {
        switch (frame.type) {
            case 0: // version: compatible (2), version 0, plain mode (2), no compression
                session.send(new Frames.Body().number(0, 4).number(2, 1).number(0, 1), 2);
                break;
            case 21: { // connect: aid, gdid, ua, appid, gsid, uid, token, master
                String aid = frame.readString();
                String gwid = frame.readString();
                String ua = frame.readString();
                int appId = (int) frame.readNumber(2);
                connectReply(session, aid, "connect gwid=" + gwid + " ua=" + ua + " appid=" + appId);
                break;
            }
            case 12: { // auth: aid, gdid, ua, token, appid, gsid, uid, master
                String aid = frame.readString();
                String gdid = frame.readString();
                connectReply(session, aid, "auth gdid=" + gdid);
                break;
            }
            case 14: { // login: gwid, appid, aid, master
                frame.readString();
                int appId = (int) frame.readNumber(2);
                String aid = frame.readString();
                server.addAid(aid);
                session.aid = aid;
                server.online(aid, session);
                server.event("login " + aid + " appid=" + appId);
                session.send(new Frames.Body().number(0, 1), 0x0f);
                server.flushAid(aid);
                break;
            }
            case 16: { // heartbeat: aid, appid
                String aid = frame.readString();
                server.event("heartbeat " + aid);
                session.send(new Frames.Body().number(server.heartbeatInterval(), 2), 0x11);
                break;
            }
            case 18: { // push ack: msgid, aid
                String msgId = frame.readString();
                String aid = frame.readString();
                server.acknowledged(aid, msgId);
                break;
            }
            case 22: { // click: msgid, aid, time
                String msgId = frame.readString();
                String aid = frame.readString();
                long time = frame.readNumber(4);
                server.event("click " + msgId + " " + aid + " at " + time);
                session.send(new Frames.Body().string(msgId).number(0, 1), 0x17);
                break;
            }
            case 25: { // upload: block, logid, uid, gdid, aid
                byte[] block = frame.readBlock();
                String logId = frame.readString();
                server.event("upload " + logId + " " + new String(block, "UTF-8"));
                break;
            }
            case 28: { // action ack: type, value, result
                long type = frame.readNumber(2);
                long value = frame.readNumber(2);
                long result = frame.readNumber(2);
                server.event("action-ack " + type + " " + value + " " + result + " " + session.aid);
                break;
            }
            default:
                PushServer.log("ignored frame type " + frame.type);
        }
    }

    private void connectReply(Session session, String aid, String what) throws IOException {
        boolean known = aid.length() > 0 && server.isKnownAid(aid);
        if (known && server.gdidOf(aid) != null) {
            server.event("connect " + aid + " (" + what + ") -> login");
            session.send(new Frames.Body().number(1, 1).number(0, 1).number(0, 1)
                    .string(PushServer.LOGIN_HOST).number(PushServer.GATEWAY_PORT, 2), 0x0b);
            return;
        }
        String given = known ? aid : server.newAid();
        server.addAid(given);
        server.event("connect " + aid + " (" + what + ") -> aid " + given);
        session.send(new Frames.Body().number(0, 1).string(given).number(0, 1)
                .string(PushServer.LOGIN_HOST).number(PushServer.GATEWAY_PORT, 2), 0x0d);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One client connection. */
    final class Session {
        private final Socket socket;
        private final OutputStream out;
        private int serial;
        volatile String aid;

        Session(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        synchronized void send(Frames.Body body, int type) throws IOException {
            out.write(body.frame(type, serial++ & 0xFF));
            out.flush();
        }

        void sendPush(PushServer.Message m) {
            try {
                send(new Frames.Body().string(m.id).string(m.json).number(1, 1), 0x13);
                server.event("sent " + m.id + " " + aid);
            } catch (IOException e) {
                close();
            }
        }

        boolean sendAction(int code, int value) {
            try {
                send(new Frames.Body().number(code, 2).number(value, 2), 0x1b);
                server.event("action " + code + " " + value + " " + aid);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        boolean sendDisconnect(int reason, int code, int waitSeconds) {
            try {
                send(new Frames.Body().number(reason, 1).number(code, 2).number(waitSeconds, 2), 0x14);
                server.event("disconnect " + aid + " reason=" + reason + " wait=" + waitSeconds);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            closeQuietly(socket);
        }
    }
}
