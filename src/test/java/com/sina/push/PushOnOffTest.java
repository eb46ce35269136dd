/*
 * Covers the SDK's socket life cycle, first against a test server and then against raw local
 * sockets. Push on gets a gdid, keeps the session with heartbeats, and logs in again after a
 * server-requested disconnect; push off stops the service and its dispatch threads. The
 * lower-level tests open a SocketConnection to a one-shot ServerSocket driven by serve. Each
 * script writes exact bytes to check the handshake and how frames are read. Those tests set
 * NetworkState to WIFI before connecting.
 */
package com.sina.push;

import android.os.Looper;

import com.sina.mail.pushmsg.MailPushManager;
import com.sina.push.net.NetworkState;
import com.sina.push.net.NetworkType;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.SocketConnection;
import com.sina.push.response.HeartbeatResponse;
import com.sina.push.util.PushPreferences;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.push.PushServiceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Push on (connect, login, gdid, heartbeat, reconnect after a disconnect) and off. */
@RunWith(RobolectricTestRunner.class)
public class PushOnOffTest extends PushTestSupport {
    @Test
    public void pushOnKeepsTheSessionAndPushOffStopsTheService() throws Exception {
        // Dispatch threads already alive are recorded so the final check only waits for the ones
        // this service starts.
        final Set<Thread> dispatchers = PushTestSupport.threads("Dispatch-message");
        final MailPushManager push = MailPushManager.getInstance();
        push.startPush();
        PushTestSupport.waitFor("the gdid", 20000, () -> push.getClientId().length() > 0);
        final String gdid = push.getClientId();
        final String aid = PushPreferences.getInstance(RuntimeEnvironment.getApplication()).getAid();
        PushTestSupport.waitFor("the socket session", 20000, () -> server.isOnline(gdid));
        assertTrue(push.isServiceRunning());

        // the heartbeat alarm fires one interval (5 min) later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // setUp makes alarms auto-schedule, so advancing the looper by the interval fires the
        // heartbeat. The server then logs it with the aid.
        PushTestSupport.waitFor("a heartbeat", 20000, () -> PushTestSupport.hasEvent(server, "heartbeat " + aid));

        // the gateway asks to reconnect after 1 s
        assertTrue(server.disconnect(gdid, 0, 1, 1));
        // A second login with the same aid shows the client reconnected on its own after the
        // disconnect.
        PushTestSupport.waitFor("the second login", 20000, () -> PushTestSupport.countEvents(server, "login " + aid) == 2);

        push.stopPush();
        // Stopping goes through main-looper work, so each check advances the looper one second
        // until the host no longer holds a service.
        PushTestSupport.waitFor("the service to stop", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return PushServiceHost.service() == null;
        });
        PushTestSupport.waitFor("the session to end", 10000, () -> !server.isOnline(gdid));
        PushTestSupport.waitFor("the service's dispatch threads to end", 10000,
                () -> dispatchers.containsAll(PushTestSupport.threads("Dispatch-message")));
    }

    @Test
    public void pushOffAfterOpeningAnUnsupportedChannel() throws Exception {
        // This test only needs open and close to return without throwing when no channel is
        // created.
        PushManager push = PushManager.getInstance(RuntimeEnvironment.getApplication());
        push.open("1024", "mail", "100", "100"); // a channel id that is not a number: no channel
        // pump runs the start intents that open and close queue for the service.
        PushServiceHost.pump();
        push.close();
        PushServiceHost.pump();
    }

    @Test
    public void aHandshakeWithoutReplyFailsAndClosesTheSocket() throws Exception {
        // SocketConnection runs with this static network type set. setUp resets it to UNKNOW
        // before each test, so it has to be set here.
        NetworkState.networkType = NetworkType.WIFI;
        // Port 0 with a backlog of 1 gives a free loopback port that accepts a single client.
        try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<Integer> peer = serve(gateway, s -> {
                s.shutdownOutput(); // no reply to the version request
                s.setSoTimeout(5000);
                // Once the client gives up and closes, this read sees end of stream, so it returns
                // -1. The 5 s socket timeout keeps the read from blocking forever.
                return s.getInputStream().read();
            });
            try {
                // The constructor performs the handshake, so a missing reply must surface here as
                // an IOException.
                new SocketConnection("127.0.0.1", gateway.getLocalPort(), RuntimeEnvironment.getApplication());
                fail("connected without a handshake");
            } catch (IOException expected) {
                assertEquals(-1, (int) peer.get(10, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    public void aFrameSplitInTwoIsReadWholeAndOneCutShortFails() throws Exception {
        NetworkState.networkType = NetworkType.WIFI;
        try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            serve(gateway, s -> {
                OutputStream out = s.getOutputStream();
                out.write(new byte[] {9, 0, 2, 0, 0, 0, 0, 0, 2, 0}); // version reply: plain mode
                // The pauses make the writes arrive separately, so the client must keep reading
                // until the frame is complete.
                Thread.sleep(300);
                out.write(0x40); // a heartbeat reply (300 s) with a 2-byte length, its first byte alone
                Thread.sleep(300);
                // Together with the single byte written above, these 68 bytes form the heartbeat
                // reply that the first receive must return.
                byte[] rest = new byte[68];
                rest[0] = 67;
                rest[2] = 0x11;
                rest[4] = 1;
                rest[5] = 0x2C;
                out.write(rest);
                out.write(new byte[] {5, 0, 0x11, 0}); // a heartbeat reply cut off after its header
                s.shutdownOutput();
                return 0;
            });
            final SocketConnection conn = new SocketConnection("127.0.0.1", gateway.getLocalPort(),
                    RuntimeEnvironment.getApplication());
            assertEquals(300, ((HeartbeatResponse) BinMessageParser.parse(conn.receiveMessage())).getInterval());
            // The cut frame is read on its own thread. If the reader blocked instead of failing,
            // the 5 s timeout would trip rather than the test hanging.
            FutureTask<BinaryMessage> cut = new FutureTask<>(conn::receiveMessage);
            new Thread(cut).start();
            try {
                cut.get(5, TimeUnit.SECONDS);
                fail("read a frame that was cut short");
            } catch (ExecutionException expected) {
                // The read is expected to fail with an IOException once the server closes its
                // output in the middle of the frame.
                assertTrue(expected.getCause() instanceof IOException);
            } finally {
                conn.close();
            }
        }
    }

    @Test
    public void aFrameShorterThanItsHeaderFailsTheConnection() throws Exception {
        NetworkState.networkType = NetworkType.WIFI;
        try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            serve(gateway, s -> {
                OutputStream out = s.getOutputStream();
                out.write(new byte[] {9, 0, 2, 0, 0, 0, 0, 0, 2, 0}); // version reply: plain mode
                out.write(new byte[] {2, 0, 0x11, 3, 0, 0x11, 0}); // a 3-byte frame, then a heartbeat reply
                s.shutdownOutput();
                return 0;
            });
            SocketConnection conn = new SocketConnection("127.0.0.1", gateway.getLocalPort(),
                    RuntimeEnvironment.getApplication());
            try {
                // The first frame is shorter than its header, so the receive must fail rather than
                // skip ahead to the heartbeat that follows it.
                conn.receiveMessage();
                fail("read a frame shorter than its header");
            } catch (IOException expected) {
            } finally {
                conn.close();
            }
        }
    }

    /**
     * Server-side exchange run on the accepted socket. Its int result is what the FutureTask
     * returned by serve yields.
     */
    private interface Script {
        int run(Socket socket) throws Exception;
    }

    /** Accepts one connection, reads its version request (8 bytes) and runs the script on it. */
    private static FutureTask<Integer> serve(ServerSocket gateway, Script script) {
        FutureTask<Integer> peer = new FutureTask<>(() -> {
            try (Socket s = gateway.accept()) {
                // Consumes the client's version request so the script starts writing at the
                // server's reply.
                new DataInputStream(s.getInputStream()).readFully(new byte[8]);
                return script.run(s);
            }
        });
        // Runs on its own thread because the SocketConnection constructor blocks on the handshake
        // in the test thread.
        new Thread(peer).start();
        return peer;
    }
}
