/*
 * Packs the client's authentication fields into a type-12 packet. The header takes its first byte
 * from SocketConnection.handshakeCompleted and its serial from SocketConnection.sentCount, which
 * each toPacket call advances. The strings and numbers then follow in a fixed order.
 */
package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class AuthMessage {

    private String gdid;
    private String aid;
    private String client_ua;
    private String tokenid;
    private int appid;
    private String gsid;
    /**
     * uid is an int here and is written with size 4, while ConnectMessage keeps its uid as a long
     * and uses writeLong.
     */
    private int uid;
    private int master;
    
    
    
    public AuthMessage(String aid, String gdid, String client_ua, String tokenid, int appid,
                       String gsid) {
        super();
        this.aid = aid;
        this.gdid = gdid;
        this.client_ua = client_ua;
        this.tokenid = tokenid;
        this.appid = appid;
        this.gsid = gsid;
        this.uid = 1;//默认为1
        this.master = 0;
    }

    public final BinaryMessage toPacket(){
        // The post-increment puts the counter's current value in the header and then bumps it. The
        // byte cast keeps only the low 8 bits, so a count of 300 goes out as 44.
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 12,
                (byte) SocketConnection.sentCount++);
        mb.writeString(aid)
                .writeString(gdid)
                .writeString(client_ua)
                .writeString(tokenid)
                .writeSized(appid, 2)
                .writeString(gsid)
                .writeSized(uid, 4)
                .writeSized(master, 1);
        return mb.build();
    }


    @Override
    public final String toString() {
        return "AuthMessage [gdid=" + gdid + ", aid=" + aid + ", client_ua="
                + client_ua + ", tokenid=" + tokenid + ", appid=" + appid
                + ", gsid=" + gsid + ", uid=" + uid + ", master=" + master
                + "]";
    }
}
