/*
 * Splits one comma-separated text command into an Intent holding the integer code plus either a
 * single parameter or a parameter array. It wraps that Intent in a Command and hands it to the
 * service's command router if one exists.
 */
package com.sina.push.bridge;

import android.content.Intent;
import android.text.TextUtils;

import com.sina.push.model.Command;
import com.sina.push.service.SinaPushService;
import com.sina.push.util.Logger;

/**
 * 处理客户端应用通过Messenger(what=7)发来的文本命令
 * <p>
 * 命令格式: "命令码[,参数...]", 例如 "105" 或 "106,gsid,uid"; 与startService发送的命令一样交给渠道管理器
 * </p>
 */
public final class BridgeManager {

    private final SinaPushService service;

    public BridgeManager(SinaPushService service) {
        this.service = service;
    }

    public final void handleCommand(String command) {
        Logger.debug("BridgeManager.handleCommand: " + command);
        if (TextUtils.isEmpty(command)) {
            return;
        }
        // Example: "106,gsid,uid" gives code 106 and params ["gsid", "uid"]. "105," gives code
        // alone, because split drops trailing empty strings.
        String[] parts = command.split(",");
        Intent intent = new Intent();
        // Only the code is trimmed; a non-numeric code throws NumberFormatException out of this
        // method.
        intent.putExtra("key.command", Integer.parseInt(parts[0].trim()));
        if (parts.length == 2) {
            // One parameter goes under a different key than two or more, so the receiver must
            // check both keys.
            intent.putExtra("key.command.param", parts[1]);
        } else if (parts.length > 2) {
            String[] params = new String[parts.length - 1];
            System.arraycopy(parts, 1, params, 0, params.length);
            intent.putExtra("key.command.params", params);
        }
        // With no router, the command is silently dropped.
        if (service.getCommandRouter() != null) {
            service.getCommandRouter().onChannelOperation(new Command(intent));
        }
    }
}
