/*
 * Turns a notification-click broadcast into a click feedback message that the owning channel's
 * push manager sends to the server. The receiver only acts on an action string ending in the
 * configured IMEI. It reads a ClickFeedBean parcelable stored under a key with the same suffix and
 * stamps the message with the current time in whole seconds.
 */
package com.sina.push.builder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.model.ClickFeedBean;
import com.sina.push.util.Logger;

/**
 * 点击意图接收器
 * 
 * <p>
 * 点击意图接收器用于接收用户对手机通知的消息点击事件， 接收到消息之后立即发回到服务器，由服务器记录的点击数据
 * </p>
 */
final class ClickReceiver extends BroadcastReceiver {

    /**
     * Supplies both the IMEI and aid from its config and the push manager that sends the feedback.
     */
    final MpsChannel channel;

    ClickReceiver(MpsChannel channel) {
        super();
        this.channel = channel;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Logger.debug("ClickReceiver onReceive , action: "
                    + intent.getAction());
            String action = intent.getAction();
            String clickAction = "com.sina.notification.click.action." + channel.config.getImei();
            // Broadcasts meant for another IMEI's action are ignored.
            if (clickAction.equals(action)) {
                Logger.debug("onReceive clickAction:" + clickAction);
                ClickFeedBean bean = intent.getParcelableExtra("key.notification.click.packet"
                        + channel.config.getImei());
                if (bean != null) {
                    Logger.debug("ClickReceiver onReceive , ClickFeedBackMessage, msgID: "
                            + bean.getFeedBack());
                    // Milliseconds divided by 1000 and cast to int; for example, 5,500 ms gives 5.
                    int timeStamp = (int) (System.currentTimeMillis() / 1000);
                    ClickFeedBackMessage message = new ClickFeedBackMessage(
                            bean.getFeedBack(),
                            channel.config.getAid(), timeStamp);

                    // pushManager is null before MpsChannel.start creates it and after stop clears
                    // it; any exception thrown here is caught and printed below.
                    channel.pushManager.sendClickFeedback(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
