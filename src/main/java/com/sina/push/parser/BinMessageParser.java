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
        BaseResponse response = null;
        int code = message.getMsgType();
        byte[] data_b = message.getTrailer();

        switch (code) {
            case 0x0b:
                // 支持的连接信息
                response = new ConnectResponse();
                ConnectResponse connResponse = (ConnectResponse) response;
                connResponse.setName("ConnectResult");

                connResponse.setMajorVersion(data_b[0]);
                connResponse.setMinorVersion(data_b[1]);
                connResponse.setPatchVersion(data_b[2]);

                int l = readLengthSize(data_b, 3);
                int v_length = readBigEndian(data_b, 3, l);

                String addressing = readString(data_b, 3 + l, v_length);
                connResponse.setAddress(addressing);

                int port1 = readVarint(data_b, 3 + l + v_length, 2);
                connResponse.setPort(port1);
                break;
            case 0x0d:
                // 身份确认
                response = new AuthResponse();
                AuthResponse authResponse = (AuthResponse) response;
                authResponse.setName("AuthResult");

                authResponse.setStatus(data_b[0]);
                int data_l1 = readLengthSize(data_b, 1);
                int data_v_length1 = readBigEndian(data_b, 1, data_l1);
                String sessionID_str = readString(data_b, data_l1 + 1, data_v_length1);

                authResponse.setSessionId(sessionID_str);

                authResponse.setFlag(data_b[data_l1 + 1 + data_v_length1]);

                int data_l = readLengthSize(data_b, data_l1 + 2 + data_v_length1);
                int data_v_length = readBigEndian(data_b, data_l1 + 2 + data_v_length1, data_l);
                String address = readString(data_b, data_l1 + 2 + data_v_length1 + data_l, data_v_length);

                authResponse.setAddress(address);

                int port = readVarint(data_b, data_l1 + 2 + data_v_length1 + data_l + data_v_length, 2);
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
                response.setEncodedValue(message.getEncodedValue());

                HeartbeatResponse HBResponse = (HeartbeatResponse) response;
                HBResponse.setName("HeartBeat");

                int heartbeat = readVarint(data_b, 0, 2);
                HBResponse.setInterval(heartbeat);

                break;
            case 0x13:
                // 推送信息
                response = new PushItem();
                response.setEncodedValue(message.getEncodedValue());

                PushItem pushItem = (PushItem) response;
                pushItem.setName("PushMsg");

                int data_ll = readLengthSize(data_b, 0);
                int data_v_length2 = readBigEndian(data_b, 0, data_ll);
                String msgID = readString(data_b, data_ll, data_v_length2);

                pushItem.setMsgid(msgID);

                int data_l_ll = readLengthSize(data_b, data_ll + data_v_length2);
                int data_v_length_ll = readBigEndian(data_b, data_ll + data_v_length2, data_l_ll);
                String msgData = readString(data_b, data_ll + data_v_length2 + data_l_ll, data_v_length_ll);

                pushItem.setMsgData(msgData);
                pushItem.setFeedBack(data_b[data_b.length - 1]);
                break;
            case 0x14:
                // 断开连接
                response = new DisconnectResponse();

                DisconnectResponse disconnectResponse = (DisconnectResponse) response;
                disconnectResponse.setName("Disconnect");

                int reason = readVarint(data_b, 0, 1);
                disconnectResponse.setReason(reason);

                int code1 = readVarint(data_b, 1, 2);
                disconnectResponse.setCode(code1);

                int wait = readVarint(data_b, 3, 2);
                disconnectResponse.setWaitTime(wait);

                break;
            case 0x17:
                // 点击返回
                response = new ClickResponse();

                ClickResponse clickResponse = (ClickResponse) response;
                clickResponse.setName("ClickResult");

                int data_v_ll = readLengthSize(data_b, 0);
                int data_v_length_v_ll = readBigEndian(data_b, 0, data_v_ll);
                String msgId = readString(data_b, data_v_ll, data_v_length_v_ll);
                clickResponse.setMsgid(msgId);

                clickResponse.setFeedBack(data_b[data_b.length - 1]);

                break;
            case 0x1b:
                // action
                response = new ActionPacket();
                response.setEncodedValue(message.getEncodedValue());

                ActionPacket actionPacket = (ActionPacket) response;
                actionPacket.setName("ActionPacket");

                int action = readVarint(data_b, 0, 2);
                actionPacket.setActionCode(action);

                int param = readVarint(data_b, 2, 2);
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

    @SneakyThrows
    private static int readVarint(byte[] buffer, int offset, int length) {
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
        return (((buffer[offset] & 0xC0) >> 6) & 3) + 1;
    }

    private static int readBigEndian(byte[] buffer, int offset, int size) {
        int cnt = 0;
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                cnt = buffer[offset] & 0x3F;
            } else {
                cnt = (cnt << 8) | (buffer[i + offset] & 0xff);
            }
        }
        return cnt;
    }
}
