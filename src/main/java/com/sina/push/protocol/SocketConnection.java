/*
 * Opens a TCP link to the push server and runs a handshake in the constructor, leaving the field
 * state at 0 for failure, 1 for plaintext, 2 when the RC4 key went out RSA-wrapped and 3 when it
 * went out raw. In states 2 and 3, sendMessage encrypts each outgoing body and parseMessage
 * decrypts each incoming one through the shared cipher in CryptoUtil. Every frame is read by
 * readResponseData using the same length prefix LengthEncoder writes. Request-response calls go
 * through sendRaw, which arms a TimeoutTask that closes the whole connection if no reply arrives
 * within ten seconds.
 */
package com.sina.push.protocol;

import android.content.Context;

import com.sina.push.message.C2SRC4KeyMessage;
import com.sina.push.message.VersionMessage;
import com.sina.push.net.NetworkState;
import com.sina.push.net.NetworkType;
import com.sina.push.util.HexLogger;
import com.sina.push.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.PublicKey;
import java.util.Timer;

public final class SocketConnection {

    private Socket socket = null;

    private OutputStream output = null;

    private BufferedInputStream input = null;

    /**
     * Only 2 and 3 turn on body encryption in sendMessage and parseMessage; 0 makes the
     * constructor throw.
     */
    private int state = 0;

    private byte[] rc4Key;

    private Context context;

    /**
     * Static, so shared by every instance; the constructor resets both counters.
     */
    public static int sentCount = 0;

    /**
     * Set to 1 once an RC4 key exchange gets a reply.
     */
    public static int handshakeCompleted = 0;

    public SocketConnection(String host, int port, Context ctx)
            throws IOException {
        socket = null;
        output = null;
        input = null;

        state = 1;

        // Fails before touching the network; this error and connect errors propagate as they are,
        // unlike the handshake errors below.
        if (NetworkState.networkType == NetworkType.UNKNOW) {
            throw new IOException("NoSignalException");
        }

        sentCount = 0;
        handshakeCompleted = 0;

        socket = new Socket();
        // Zero means reads never time out on their own; the timer in sendRaw bounds
        // request-response reads instead.
        socket.setSoTimeout(0);
        socket.connect(new InetSocketAddress(host, port), 5000);
        Logger.debug("Establish socket: host=" + host + ", port=" + port);

        output = socket.getOutputStream();
        input = new BufferedInputStream(socket.getInputStream());
        context = ctx;

        state = 1;

        try {
            // 1. SEND ----- VersionMessage
            VersionMessage versionPacket = new VersionMessage();
            Logger.debug("socket->send: " + versionPacket);
            // sendRaw returns null on timeout or I/O error, which the else branch below turns into
            // a failure.
            byte[] responseData = sendRaw(versionPacket.toPacket());
            if (responseData != null && responseData.length > 0) {
                // 2. RECV---------VersionResponse
                int sizeLength = getSizeLength(responseData[0]);
                int lvLen = readLengthValue(responseData, 0, sizeLength);

                BinaryMessage bModel = new BinaryMessage(responseData,
                        sizeLength, lvLen);
                // Type 1 marks the server as incompatible and 2 as compatible; any other type
                // leaves state at 1 and the handshake passes.
                int msgType = bModel.getMsgType();

                Logger.verbose("通知协议版本 MsgType = " + msgType);
                switch (msgType) {
                    case 1:// Incompatible
                        Logger.warn("通知协议不兼容 ");
                        this.state = 0;
                        break;
                    case 2: // compatible
                        byte[] trailerData = bModel.getTrailer();
                        // The trailer packs a 4-byte version, an encryption mode byte and a
                        // compression mode byte; any other length skips key exchange and keeps
                        // state 1.
                        if (trailerData.length == 6) {
                            byte[] tmp = new byte[4];
                            System.arraycopy(trailerData, 0, tmp, 0, 4);
                            int version = HexLogger.bytesToInt(tmp);

                            byte encryptMode = trailerData[4];

                            Logger.debug("socket->recv: [version=" + version
                                    + " encrytmode=" + encryptMode
                                    + " compressmode=" + trailerData[5] + "]");

                            switch (encryptMode) {
                                case 0:// request server public key
                                    // The server follows with a separate frame holding its RSA
                                    // key, read directly rather than through sendRaw, so no timer
                                    // bounds this read.
                                    byte[] keyResponse = readResponseData();
                                    int keyFrameSizeLength = getSizeLength(keyResponse[0]);
                                    int keyFrameLength = readLengthValue(keyResponse, 0, keyFrameSizeLength);
                                    BinaryMessage keyMessage = new BinaryMessage(keyResponse, keyFrameSizeLength, keyFrameLength);

                                    // The key trailer holds two length-prefixed fields, modulus
                                    // then exponent; for 0x02 0xAB 0xCD 0x01 0x03, n is AB CD,
                                    // exponentOffset is 3 and e is 03.
                                    byte[] keyData = keyMessage.getTrailer();
                                    int fieldSizeLength = getSizeLength(keyData[0]);
                                    int fieldLength = readLengthValue(keyData, 0, fieldSizeLength);

                                    byte[] n = null;
                                    // A zero-length field leaves n or e null, and exchangeRc4Key
                                    // then sends the key unwrapped, yet a reply still sets state
                                    // 2.
                                    if (fieldLength > 0) {
                                        n = new byte[fieldLength];
                                        System.arraycopy(keyData, fieldSizeLength + 0, n, 0, fieldLength);
                                        HexLogger.dump("rsakey n", n);
                                    }

                                    int exponentOffset = fieldSizeLength + fieldLength;

                                    fieldSizeLength = getSizeLength(keyData[exponentOffset]);

                                    fieldLength = readLengthValue(keyData, exponentOffset,
                                            fieldSizeLength);
                                    byte[] e = null;
                                    if (fieldLength > 0) {
                                        e = new byte[fieldLength];
                                        System.arraycopy(keyData, exponentOffset
                                                + fieldSizeLength, e, 0, fieldLength);
                                        HexLogger.dump("rsakey e", e);
                                    }

                                    // state changes only after the exchange, so the key packet
                                    // itself goes out without RC4 on its body.
                                    if (exchangeRc4Key(n, e)) {
                                        handshakeCompleted = 1;
                                        this.state = 2;
                                    } else {
                                        this.state = 0;
                                    }
                                    break;
                                case 1:
                                    // Mode 1 sends the RC4 key in the clear and then encrypts
                                    // bodies.
                                    if (exchangeRc4Key(null, null)) {
                                        handshakeCompleted = 1;
                                        this.state = 3;
                                    } else {
                                        this.state = 0;
                                    }
                                    break;
                                case 2:
                                    // Mode 2 skips key exchange, leaving state 1 so traffic stays
                                    // unencrypted.
                                    handshakeCompleted = 0;
                                    break;
                            }
                        }
                        break;
                }

                if (this.state == 0) {
                    throw new IOException("handshake failed");
                }
            } else {
                Logger.error("handshake responseData Null");
                throw new IOException("handshake responseData Null");
            }
        } catch (Exception e) {
            // Every failure inside the handshake, including the explicit throws above, closes the
            // socket and surfaces as one generic IOException.
            e.printStackTrace();
            close();
            throw new IOException("HandShakeException");
        }

    }

    public final BinaryMessage sendAndReceive(BinaryMessage msg)
            throws IOException {
        // Fails with IOException on timeout, I/O error or an empty reply; otherwise the reply is
        // decrypted if state is 2 or 3.
        byte[] rawData = sendRaw(msg);
        if (rawData == null || rawData.length <= 0) {
            throw new IOException("sendMessageWithResponse raw is null");
        }
        HexLogger.dump("c2l_link response", rawData);
        return parseMessage(rawData);
    }

    private byte[] sendRaw(BinaryMessage msg) {
        // The timer closes the connection after ten seconds, which breaks a blocked read so this
        // method returns null instead of hanging.
        Timer timer = startTimeoutTimer();
        byte[] rawData = null;
        try {
            sendMessage(msg);
            rawData = readResponseData();
        } catch (IOException e) {
            // Only IOException is swallowed here; anything else rethrown by sendMessage escapes,
            // with the timer still cancelled in finally.
            e.printStackTrace();
        } finally {
            cancelTimer(timer);
        }
        return rawData;
    }

    public final void sendMessage(BinaryMessage bModel) throws IOException {
        try {
            Logger.verbose("head.type=" + bModel.getMsgType() + " head.size="
                    + bModel.getEncodedValue());
            HexLogger.dump("sendBinMessage pre encrypt", bModel.getData());
            // The body is encrypted in place in the message's own array, so after this call the
            // object holds ciphertext.
            if (2 == this.state || this.state == 3) {
                int bodyOffset = bModel.getBodyOffset();

                byte[] origBody = bModel.getBody();
                byte[] encryptedBody = CryptoUtil.rc4Encrypt(origBody);

                byte[] allData = bModel.getData();
                if (allData.length == (bodyOffset + encryptedBody.length)) {
                    System.arraycopy(encryptedBody, 0, allData, bodyOffset,
                            encryptedBody.length);
                }
                HexLogger.dump("sendBinMessage after encrypt",
                        bModel.getData());
            }
            byte[] data = bModel.getData();
            if (data != null && data.length > 0) {
                Logger.verbose("socket->send: data.size=" + data.length);
                this.output.write(data);
                this.output.flush();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final BinaryMessage receiveMessage() throws IOException {
        try {
            // Reads with no timer, so this blocks until a frame arrives or the socket is closed.
            byte[] rawData = readResponseData();
            if (rawData.length > 0) {
                HexLogger.dump("readBinMessage", rawData);
                return parseMessage(rawData);
            } else {
                throw new IOException("readBinMessage raw is null");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Synchronized because TimeoutTask calls it from the timer thread while another thread may be
     * reading or closing. Each step is tried on its own so one failure does not skip the rest, and
     * nulling socket makes later calls do nothing.
     */
    public final synchronized void close() {
        if (this.socket != null) {
            try {
                this.socket.shutdownInput();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.socket.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.socket = null;
        }
    }

    private byte[] readResponseData() throws IOException {
        int counter = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] header = new byte[4];
        // a frame has at least 4 bytes (LEN and the 3 header bytes): read them whole
        new DataInputStream(this.input).readFully(header);
        counter = header.length;
        baos.write(header, 0, counter);

        int sizeLength = getSizeLength(header[0]);
        int lvLen = readLengthValue(header, 0, sizeLength);

        // Bytes still due are the prefix plus the length it encodes, less the four already read;
        // header 0x41 0x2C gives 2 + 300 - 4 = 298.
        counter = sizeLength + lvLen - counter;// rest count
        if (counter < 0) {
            throw new IOException("getResponseData frame shorter than its header");
        }

        Logger.verbose("getResponseData------sizeLength=" + sizeLength);
        Logger.verbose("getResponseData------dataLength=" + lvLen);
        Logger.verbose("getResponseData------buffer Length=" + counter);

        // Caps the remainder at 100 KiB before allocating.
        if (counter > 102400) {
            throw new IOException("getResponseData overload");
        }
        byte[] buffer = new byte[counter];

        int offset = 0;
        while (true) {
            if (counter <= 0) {
                break;
            }
            // read may return fewer bytes than asked, so the loop advances offset and recomputes
            // what is left until the buffer is full.
            int length = this.input.read(buffer, offset, counter);

            if (-1 == length) {
                throw new IOException("getResponseData reach end");
            }

            Logger.verbose("getResponseData.read------offset=" + offset);
            Logger.verbose("getResponseData.read------read size=" + length);
            baos.write(buffer, offset, length);
            offset += length;
            counter = buffer.length - offset;
            Logger.verbose("getResponseData.read------remaining size="
                    + counter);
        }

        baos.flush();
        Logger.verbose("socket->recv: data.size=" + baos.size());

        return baos.toByteArray();
    }

    private boolean exchangeRc4Key(byte[] n, byte[] e) {
        // Each call makes a fresh key, which also replaces the cipher in CryptoUtil used by every
        // connection.
        this.rc4Key = CryptoUtil.generateRc4Key();
        HexLogger.dump("rc4key_raw", this.rc4Key);
        byte[] rawSendingData = this.rc4Key;

        if (n != null && e != null) {
            PublicKey pk = CryptoUtil.createRsaPublicKey(n, e);
            byte[] encryptedStream = CryptoUtil.rsaEncrypt(this.rc4Key, pk);
            HexLogger.dump("rc4key", encryptedStream);
            rawSendingData = encryptedStream;
        }

        C2SRC4KeyMessage rc4Packet = new C2SRC4KeyMessage(rawSendingData);
        Logger.debug("socket->send: " + rc4Packet);
        BinaryMessage msg = rc4Packet.toPacket();
        HexLogger.dump("all", msg.getData());
        byte[] rawData = sendRaw(msg);

        // Any non-null reply counts as success; its content is not checked.
        if (rawData == null) {
            Logger.error("send rc4key Err!");
            return false;
        } else {
            Logger.debug("socket->recv: rc4key ok");
            return true;
        }
    }

    private BinaryMessage parseMessage(byte[] rawData) {
        BinaryMessage msgModel = null;
        if (rawData != null && rawData.length > 0) {
            int sizeLength = getSizeLength(rawData[0]);

            int lvLen = readLengthValue(rawData, 0, sizeLength);

            msgModel = new BinaryMessage(rawData, sizeLength, lvLen);

            // Decrypts the body in place, as sendMessage does for outgoing frames.
            if (this.state == 2 || this.state == 3) {
                byte[] origBody = msgModel.getBody();

                byte[] decryptedBody = CryptoUtil.rc4Decrypt(origBody);

                int bodyOffset = msgModel.getBodyOffset();
                byte[] allData = msgModel.getData();
                if (allData.length == (bodyOffset + decryptedBody.length)) {
                    System.arraycopy(decryptedBody, 0, allData, bodyOffset, decryptedBody.length);
                }

                HexLogger.dump("decrytData", msgModel.getData());
            }

        }
        return msgModel;
    }

    private static int getSizeLength(byte fByte) {
        // The top two bits of the first byte give the prefix length minus one; 0x41 gives 2.
        return (((fByte & 0xC0) >> 6) & 0x3) + 1;
    }

    private static int readLengthValue(byte[] raw, int offset, int sizeLen) {
        int len = 0;
        // The first byte contributes its low six bits and each later byte shifts in eight more,
        // reversing LengthEncoder.
        for (int i = offset; i < (offset + sizeLen); i++) {
            if (i == offset) {
                len = raw[i] & 0x3F;
            } else {
                len = len << 8 | (raw[i] & 0xFF);
            }
        }
        return len;
    }

    private Timer startTimeoutTimer() {
        Timer timeOutTimer = null;

        Logger.verbose("timeOutTimer");
        try {
            timeOutTimer = new Timer();
            // Each call creates a Timer with its own thread; a creation failure returns null,
            // which cancelTimer accepts.
            timeOutTimer.schedule(new TimeoutTask(this), 10000);
        } catch (Exception e) {
            e.printStackTrace();
            timeOutTimer = null;
        }

        return timeOutTimer;
    }

    private static void cancelTimer(Timer timer) {

        Logger.verbose("cancelTimer");

        if (timer != null) {
            // If the task already ran, cancelling has no effect and the connection is already
            // closed.
            timer.cancel();
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the throwable passes out untouched; callers write
        // throw sneakyThrow(t) only so the compiler sees the path end.
        throw (T) thrown;
    }
}
