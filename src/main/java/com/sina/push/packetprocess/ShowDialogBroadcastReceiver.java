/*
 * Builds and shows an alert with a positive and a Cancel button for a push packet carried in the
 * broadcast, titled and worded by the same rules as the SDK notification. Only the positive button
 * sends the click broadcast, built with PacketProcessor.buildClickIntent and the IMEI read from
 * PushPreferences. Cancel just closes the dialog.
 */
package com.sina.push.packetprocess;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sina.push.response.MPS;
import com.sina.push.response.PushDataPacket;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

/**
 * 以系统对话框展示推送(mps的display为"dialog"), 点击按钮发出点击广播
 */
public class ShowDialogBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final PushDataPacket packet = intent.getParcelableExtra("key.push.packet");
        // Broadcasts with no packet extra, or with a packet that has no mps, show nothing.
        if (packet == null || packet.getMps() == null) {
            return;
        }
        final String imei = PushPreferences.getInstance(context).getImei();
        MPS mps = packet.getMps();
        Logger.debug("ShowDialogBroadcastReceiver: show push " + packet.getMsgId());
        // A null or empty act button text falls back to the platform's OK label.
        String button = mps.getActButton();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(PacketProcessor.getTitle(context, mps))
                .setMessage(mps.getContent())
                .setPositiveButton(TextUtils.isEmpty(button) ? context.getText(android.R.string.ok) : button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.sendBroadcast(PacketProcessor.buildClickIntent(imei, packet.getMsgId()));
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // A receiver context has no activity window token, so the dialog needs the system alert
        // window type before it can be shown. That window type requires the system alert window
        // permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
