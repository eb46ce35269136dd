/*
 * Routes each parsed push packet by its mps display value to one of three targets: a system
 * notification, a dialog broadcast or a plain broadcast to the app. Every action string ends with
 * the device IMEI taken from the service settings. Packets the SDK shows itself are marked handled
 * first. The two static helpers are shared with ShowDialogBroadcastReceiver, so both display paths
 * use the same title rule and the same click intent.
 */
package com.sina.push.packetprocess;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sina.push.model.ClickFeedBean;
import com.sina.push.response.MPS;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.SinaPushService;
import com.sina.push.util.Logger;

/**
 * 处理本应用的推送数据包
 * <p>
 * mps的display为"notification"时由SDK弹出通知, 为"dialog"时由SDK弹出对话框(ShowDialogBroadcastReceiver);
 * 用户点击后发出点击广播, 由ClickReceiver向服务器反馈. 其他数据包以广播(action 10001)交给应用.
 * </p>
 */
public final class PacketProcessor {

    private final SinaPushService service;

    public PacketProcessor(SinaPushService service) {
        this.service = service;
    }

    public final void processPacket(PushDataPacket packet) {
        String imei = service.getSettings().getImei();
        MPS mps = packet.getMps();
        // A packet without mps has a null display and falls through to the plain app broadcast.
        String display = mps == null ? null : mps.getDisplay();
        Logger.debug("PacketProcessor.processPacket: [id=" + packet.getMsgId() + ", display=" + display + "]");

        if ("notification".equals(display)) {
            packet.setHandled(true);
            showNotification(packet, imei);
        } else if ("dialog".equals(display)) {
            // Set before the packet goes into the intent, so the copy the dialog receiver gets
            // carries handled=true.
            packet.setHandled(true);
            Intent intent = new Intent("com.sina.showdialog.action." + imei);
            intent.putExtra("key.push.packet", packet);
            service.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("action", 10001);
            intent.putExtra("KEY_MSG_MPS_PUSH_DATA", packet);
            intent.setAction("com.sina.push.msg.broadcast." + imei);
            service.sendBroadcast(intent);
        }
    }

    private void showNotification(PushDataPacket packet, String imei) {
        MPS mps = packet.getMps();
        // The msgId hash serves as both the PendingIntent request code and the notification id. A
        // second packet with the same msgId therefore replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT replaces its click intent. msgId must be non-null.
        PendingIntent click = PendingIntent.getBroadcast(service, packet.getMsgId().hashCode(),
                buildClickIntent(imei, packet.getMsgId()), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(service)
                .setSmallIcon(service.getApplicationInfo().icon)
                .setContentTitle(getTitle(service, mps))
                .setContentText(mps.getContent())
                .setTicker(mps.getContent())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(click)
                .build();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(packet.getMsgId().hashCode(), notification);
    }

    /**
     * @return 标题: 普通标题的参数, 没有时为应用名称
     */
    static CharSequence getTitle(Context context, MPS mps) {
        // The first title argument wins, so args ["News"] give "News"; an empty list falls back to
        // the application label.
        if (!mps.getTitleLocArgs().isEmpty()) {
            return mps.getTitleLocArgs().get(0);
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    /**
     * 点击广播: ClickReceiver 据此向服务器发送点击反馈
     */
    static Intent buildClickIntent(String imei, String msgId) {
        ClickFeedBean bean = new ClickFeedBean();
        bean.setFeedBack(msgId);
        Intent intent = new Intent("com.sina.notification.click.action." + imei);
        // The extra key also ends with the IMEI, so the click receiver must build the same key to
        // read the bean.
        intent.putExtra("key.notification.click.packet" + imei, bean);
        return intent;
    }
}
