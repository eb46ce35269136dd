/*
 * Decodes a binary socket message into a typed response object chosen by its message type, reading
 * fields from the message trailer. Strings are length-prefixed: readLengthSize takes the prefix
 * width from the top two bits of its first byte, and readLengthValue reads the count from the low
 * six bits plus any following bytes. readString then copies that many bytes starting right after
 * the prefix. Offsets are chained by hand, so each field starts where the previous one ended. Type
 * codes without a case give null.
 */
package com.sina.push.parser;

import com.sina.push.exception.PushException;
import com.sina.push.protocol.BinaryMessage;
import com.sina.push.response.ActionPacket;
import com.sina.push.response.AuthResponse;
import com.sina.push.response.BaseResponse;
import com.sina.push.response.ClickResponse;
import com.sina.push.response.ConnectResponse;
import com.sina.push.response.DisconnectResponse;
import com.sina.push.response.HeartbeatResponse;
import com.sina.push.response.LoginResponse;
import com.sina.push.response.PushItem;
import com.sina.push.util.HexLogger;

import lombok.SneakyThrows;

/**
 * 响应命令解析
 */

public final class BinMessageParser {

    /**
     * 解析Socket返回的命令类型， 解析后进入内部的对象中
     * 
     * @param message
     *            命令实体
     * @return BaseResponse BaseResponse的子类，由具体的命令确定
     */
    public static BaseResponse parse(BinaryMessage message) {
        // Stays null for any type code without a case, so callers receive null for unknown
        // messages.
        BaseResponse response = null;
        int code = message.getMsgType();
        byte[] data_b = message.getTrailer();

        switch (code) {
            case 0x0b:
                // 支持的连接信息
                response = new ConnectResponse();
                ConnectResponse connResponse = (ConnectResponse) response;
                connResponse.setName("ConnectResult");

                // Type 0x0b trailer: three version bytes, a length-prefixed address, then a
                // two-byte port.
                connResponse.setMajorVersion(data_b[0]);
                connResponse.setMinorVersion(data_b[1]);
                connResponse.setPatchVersion(data_b[2]);

                int addressSize = readLengthSize(data_b, 3);
                int addressLength = readLengthValue(data_b, 3, addressSize);

                String addressing = readString(data_b, 3 + addressSize, addressLength);
                connResponse.setAddress(addressing);

                // Example: an address prefix byte of 0x09 gives size 1 and length 9. The address
                // then starts at 4, and the port is read from bytes 13 and 14.
                int connectPort = readInt(data_b, 3 + addressSize + addressLength, 2);
                connResponse.setPort(connectPort);
                break;
            case 0x0d:
                // 身份确认
                response = new AuthResponse();
                AuthResponse authResponse = (AuthResponse) response;
                authResponse.setName("AuthResult");

                // Type 0x0d trailer: status byte, prefixed session id, flag byte, prefixed address
                // and two-byte port. Every later offset adds sessionIdSize + sessionIdLength.
                authResponse.setStatus(data_b[0]);
                int sessionIdSize = readLengthSize(data_b, 1);
                int sessionIdLength = readLengthValue(data_b, 1, sessionIdSize);
                String sessionId = readString(data_b, sessionIdSize + 1, sessionIdLength);

                authResponse.setSessionId(sessionId);

                // The flag byte sits right after the session id, and the address prefix begins one
                // byte later, hence the + 2 in the offsets below.
                authResponse.setFlag(data_b[sessionIdSize + 1 + sessionIdLength]);

                int addressFieldSize = readLengthSize(data_b, sessionIdSize + 2 + sessionIdLength);
                int addressFieldLength = readLengthValue(data_b, sessionIdSize + 2 + sessionIdLength, addressFieldSize);
                String address = readString(data_b, sessionIdSize + 2 + sessionIdLength + addressFieldSize, addressFieldLength);

                authResponse.setAddress(address);

                int port = readInt(data_b, sessionIdSize + 2 + sessionIdLength + addressFieldSize + addressFieldLength, 2);
                authResponse.setPort(port);
                break;
            case 0x0f:
                // 登录结果
                response = new LoginResponse();

                LoginResponse loginResponse = (LoginResponse) response;
                loginResponse.setName("LoginResult");

                loginResponse.setResult(data_b[0]);

                break;
            case 0x11:
                // 心跳
                response = new HeartbeatResponse();
                // Only the heartbeat, push and action responses keep the message's encoded value.
                response.setEncodedValue(message.getEncodedValue());

                HeartbeatResponse heartbeatResponse = (HeartbeatResponse) response;
                heartbeatResponse.setName("HeartBeat");

                // The interval is the first two trailer bytes, converted by HexLogger.bytesToInt.
                int heartbeat = readInt(data_b, 0, 2);
                heartbeatResponse.setInterval(heartbeat);

                break;
            case 0x13:
                // 推送信息
                response = new PushItem();
                response.setEncodedValue(message.getEncodedValue());

                PushItem pushItem = (PushItem) response;
                pushItem.setName("PushMsg");

                // Push trailer: prefixed message id, then prefixed data. The feedback flag comes
                // from the trailer's last byte, not from the position after the data.
                int msgIdSize = readLengthSize(data_b, 0);
                int msgIdLength = readLengthValue(data_b, 0, msgIdSize);
                String msgID = readString(data_b, msgIdSize, msgIdLength);

                pushItem.setMsgid(msgID);

                int msgDataSize = readLengthSize(data_b, msgIdSize + msgIdLength);
                int msgDataLength = readLengthValue(data_b, msgIdSize + msgIdLength, msgDataSize);
                String msgData = readString(data_b, msgIdSize + msgIdLength + msgDataSize, msgDataLength);

                pushItem.setMsgData(msgData);
                pushItem.setFeedBack(data_b[data_b.length - 1]);
                break;
            case 0x14:
                // 断开连接
                response = new DisconnectResponse();

                DisconnectResponse disconnectResponse = (DisconnectResponse) response;
                disconnectResponse.setName("Disconnect");

                // Disconnect trailer: one-byte reason at 0, two-byte code at 1 and 2, and two-byte
                // wait at 3 and 4.
                int reason = readInt(data_b, 0, 1);
                disconnectResponse.setReason(reason);

                int disconnectCode = readInt(data_b, 1, 2);
                disconnectResponse.setCode(disconnectCode);

                int wait = readInt(data_b, 3, 2);
                disconnectResponse.setWaitTime(wait);

                break;
            case 0x17:
                // 点击返回
                response = new ClickResponse();

                ClickResponse clickResponse = (ClickResponse) response;
                clickResponse.setName("ClickResult");

                // Click trailer: prefixed message id, with the feedback flag again taken from the
                // last byte.
                int clickMsgIdSize = readLengthSize(data_b, 0);
                int clickMsgIdLength = readLengthValue(data_b, 0, clickMsgIdSize);
                String msgId = readString(data_b, clickMsgIdSize, clickMsgIdLength);
                clickResponse.setMsgid(msgId);

                clickResponse.setFeedBack(data_b[data_b.length - 1]);

                break;
            case 0x1b:
                // action
                response = new ActionPacket();
                response.setEncodedValue(message.getEncodedValue());

                ActionPacket actionPacket = (ActionPacket) response;
                actionPacket.setName("ActionPacket");

                // Action trailer: two-byte code at offset 0 and two-byte parameter at offset 2.
                int action = readInt(data_b, 0, 2);
                actionPacket.setActionCode(action);

                int param = readInt(data_b, 2, 2);
                actionPacket.setActionParam(param);

                break;
        }

        return response;
    }

    @SneakyThrows
    private static String readString(byte[] buffer, int offset, int length) {
        if (length > 102400) {
            throw new PushException(
                    "BinMessageParser.getStringData:read length overflow");
        }

        if (length > buffer.length - offset + 1) {
            throw new PushException(
                    "BinMessageParser.getStringData: server data error");
        }

        byte[] dst = new byte[length];
        System.arraycopy(buffer, offset, dst, 0, length);
        return new String(dst);
    }

    /**
     * Applies the same length checks as readString, then converts the copied bytes with
     * HexLogger.bytesToInt.
     */
    @SneakyThrows
    private static int readInt(byte[] buffer, int offset, int length) {
        if (length > 102400) {
            throw new PushException(
                    "BinMessageParser.getStringData:read length overflow");
        }

        if (length > buffer.length - offset + 1) {
            throw new PushException(
                    "BinMessageParser.getStringData: server data error");
        }

        byte[] dst = new byte[length];
        System.arraycopy(buffer, offset, dst, 0, length);
        return HexLogger.bytesToInt(dst);
    }

    // the top two bits of the first byte hold the length field size minus one
    private static int readLengthSize(byte[] buffer, int offset) {
        // Example: a first byte of 0x85 (1000 0101) has top bits 10, which give 2; adding one
        // makes the prefix three bytes wide.
        return (((buffer[offset] & 0xC0) >> 6) & 3) + 1;
    }

    /**
     * Example: size 2 with bytes 0x41 0x2C. The low six bits of 0x41 give 1, which is shifted left
     * 8 and or-ed with 0x2C to give 300.
     */
    private static int readLengthValue(byte[] buffer, int offset, int size) {
        int cnt = 0;
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                cnt = buffer[offset] & 0x3F;
            } else {
                // Later bytes are added big-endian, each masked with 0xff so a negative byte
                // cannot spread sign bits into the count.
                cnt = (cnt << 8) | (buffer[i + offset] & 0xff);
            }
        }
        return cnt;
    }
}
