/*
 * Builds the type-21 connect packet from the client's identity strings, app id, user id and token.
 * The first header byte comes from SocketConnection.handshakeCompleted, and the serial comes from
 * post-incrementing SocketConnection.sentCount. Building a packet that is never sent still uses up
 * a number.
 */
package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class ConnectMessage {
    private String aid;
    private String gdid;
    private String client_ua;
    private int appid;
    private String gsid;
    /**
     * uid is a long and goes out through writeLong, unlike AuthMessage, which sends an int uid
     * with size 4.
     */
    private long uid;
    private String tokenid;
    private int master;

    public ConnectMessage(String aid, String gdid, String client_ua,
                          int appid, String gsid, long uid, String tokenid) {
        super();
        this.aid = aid;
        this.gdid = gdid;
        this.client_ua = client_ua;
        this.appid = appid;
        this.gsid = gsid;
        this.uid = uid;
        this.tokenid = tokenid;
        // master has no constructor parameter or setter, so the final size-1 field of the packet
        // is always 0.
        this.master = 0;

    }

    public final BinaryMessage toPacket() {

        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 21,
                (byte) SocketConnection.sentCount++);

        mb.writeString(aid)
                .writeString(gdid)
                .writeString(client_ua)
                .writeSized(appid, 2)
                .writeString(gsid)
                .writeLong(uid)
                .writeString(tokenid)
                .writeSized(master, 1);
        return mb.build();

    }

    @Override
    public final String toString() {
        return "ConnectMessage [aid=" + aid + ", gdid=" + gdid + ", client_ua="
                + client_ua + ", appid=" + appid + ", gsid=" + gsid + ", uid="
                + uid + ", tokenid=" + tokenid + ", master=" + master + "]";
    }

}
