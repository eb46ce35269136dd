/*
 * Runs inside SinaPushService and routes each incoming Command to the active Channel, creating,
 * switching or restarting that channel as needed. Command 2 opens or switches a channel, stores
 * the app parameters and broadcasts the outcome. Command 4 re-registers the gdid on storage type
 * 0, and 5 and 6 start the channel if it is absent or else dispatch. Command 106 stores gsid and
 * uid before dispatching. Other codes start the channel when checkRunning finds no task and then
 * dispatch. The channel field and PushPreferences hold the state shared across calls, and
 * closeChannel needs a channel to have been created.
 */
package com.sina.push.channel;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.sina.push.GdidRegister;
import com.sina.push.message.UploadMessage;
import com.sina.push.model.ActionResult;
import com.sina.push.model.Command;
import com.sina.push.service.SinaPushService;
import com.sina.push.service.ipc.ActionResultMessage;
import com.sina.push.util.HexLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.util.Iterator;

/**
 * 渠道管理器
 * 
 */
public final class ChannelManager {
	
	/**
	 * Null before initChannel, after a switch drops it, or when the stored type is unsupported.
	 */
	private Channel channel;
	
	private PushPreferences settings;
	
	private SinaPushService pushService;
	
	/**
	 * Set only by initChannel and used only in log lines.
	 */
	private int channelType = 0;
	
    public ChannelManager(SinaPushService service) {
        this.pushService=service;
        settings = PushPreferences.getInstance(service);
    }
    
    /**
     * Returns 0 when a running service shares this process, runs in the package's :remote process,
     * and the alarm scheduler reports the push task running; otherwise it returns -1. At most 1000
     * services are examined. Because the result is only 0 or -1, command 2 treats any running task
     * as channel 0.
     */
    public final int checkRunning() {
        ActivityManager activityManager = (ActivityManager)pushService.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator iterator = activityManager.getRunningServices(1000).iterator();
        int result = -1;
        do {
           if (!iterator.hasNext())  return result;
           RunningServiceInfo serviceInfo = (RunningServiceInfo) iterator.next();
           if ((serviceInfo.pid != Process.myPid()) || (!(pushService.getPackageName()+":remote").equals(serviceInfo.process))) continue;
           boolean isRunning = pushService.getAlarmScheduler().isPushTaskRunning();
           if (!isRunning) continue;
           result = 0;
           return result;
        } while (true);
    }

    /**
     * 启动渠道实例
     */
    private void initChannel() {
    	// A stored storage type that ChannelFactory does not support leaves no channel.
    	channelType = settings.getStorageType();
    	Logger.info("ChannelManager.initChannel="+channelType);
      channel = ChannelFactory.create(pushService, channelType);
      if (channel != null)
          channel.start();
    }

    /**
     * 关闭渠道实例
     */
    public final void closeChannel(){
    	Logger.info("ChannelManager.closeChannel="+channelType);
    	channel.stop();
    }

    /**
     * 渠道的操作处理
     */
    public final void onChannelOperation(Command command) {
        if(command == null) return;
        switch (command.getCmdCode()){
	        case 2: {
	        	// The result starts as openChannel and becomes switchChannel if a task is running.
	        	// It is broadcast with action 10002 on each of the three exits of this case.
	        	ActionResultMessage actionResultMessage = new ActionResultMessage();
	        	actionResultMessage.setType(1);
	        	ActionResult actionResult = new ActionResult();
	        	actionResult.setAction("openChannel");
	             //渠道切换操作
	             int nextChannel = command.getChannelCode();
	             int currChannel = this.checkRunning();
	             Logger.info("current running Channel="+currChannel);
	             actionResult.setExtra(String.valueOf(nextChannel));
	             if(currChannel != -1){
	             	actionResult.setAction("switchChannel");
	                   // Same type requested: result 1 is reported, and neither the preferences
	                   // nor the channel change.
	                   if(nextChannel == currChannel){
	                       Logger.warn("Channel[type="+nextChannel+"] already exists!");
		             		actionResult.setResultCode(1);
		             		actionResultMessage.setResult(actionResult);
		             		actionResultMessage.setAppId(settings.getImei());
		             		Intent intent = new Intent();
		             		intent.putExtra("action", 10002);
		             		intent.putExtra("KEY_MSG_ACTION_SWITCH_CHANNEL", actionResult);
		             		intent.setAction("com.sina.push.msg.broadcast." + settings.getImei());
		             		pushService.sendBroadcast(intent);
		             		break;
	                   } else {
                       // Different type: the old channel is stopped and dropped before the new one
                       // is configured.
                       if (channel != null)
                           this.channel.stop();
                       channel = null;
                   }
               }
	             // Saved before the params check, so the stored type changes even when the switch
	             // then fails.
	             settings.setStorageType(nextChannel);
	             String[] params = command.getParams();
	             Logger.debug("ChannelManager.onChannelOperation:[cmdCode="+command.getCmdCode()+",params="+HexLogger.format(params)+"]");
	             // Needs 4 or 6 params, matching PushManager.open. Otherwise result 0 and the
	             // reason are broadcast and no channel is created; on a switch the old channel
	             // stays stopped.
	             if(params == null || (params.length != 4 && params.length != 6)){
	                 Logger.error("switch Channel params error:"+HexLogger.format(params));
	                 actionResult.setResultCode(0);
	             		actionResult.setReason("switch Channel params error:"+HexLogger.format(params));
	             		actionResultMessage.setResult(actionResult);
	             		actionResultMessage.setAppId(settings.getImei());
	             		Intent intent = new Intent();
	             		intent.putExtra("action", 10002);
	             		intent.putExtra("KEY_MSG_ACTION_SWITCH_CHANNEL", actionResult);
	             		intent.setAction("com.sina.push.msg.broadcast." + settings.getImei());
	             		pushService.sendBroadcast(intent);
	                 break;
	             }
	             // params[0] sets the log tag, stored imei, service action suffix and service app
	             // id. params[1] to [3] are the channel id, wm and from, and six params add uid
	             // and gsid from [4] and [5].
	             Logger.setTag(params[0]);
	             
	             settings.setImei(params[0]);
	             settings.setServiceAction("sina.push.action.service."+params[0]);
	             pushService.getServiceInfo().setAppId(params[0]);
                settings.setChannelId(params[1]);
                settings.setWm(params[2]);
                settings.setFrom(params[3]);
                if(params.length == 6){
                    settings.setUid(params[4]);
                    settings.setGsid(params[5]);
                }
               //创建新channel
                channel = ChannelFactory.create(pushService, nextChannel);
                if(channel != null){
                    settings.refreshGdid(nextChannel);
                 		channel.start();
                    actionResult.setResultCode(1);
                } else {
                    //不支持的channel
	              	actionResult.setResultCode(0);
	              	actionResult.setReason("Not supported channel: "+nextChannel);
	              }
	             actionResultMessage.setResult(actionResult);
	          	 actionResultMessage.setAppId(settings.getImei());
	          	 Intent intent = new Intent();
           		 intent.putExtra("action", 10002);
           		 intent.putExtra("KEY_MSG_ACTION_SWITCH_CHANNEL", actionResult);
           		 // The broadcast action ends with the imei just stored from params[0].
           		 intent.setAction("com.sina.push.msg.broadcast." + settings.getImei());
           		 pushService.sendBroadcast(intent);
	             break;
	        }
	        case 4:
		           Logger.debug("ChannelManager.onChannelOperation:[channelCode="+command.getChannelCode()+",cmdCode="+command.getCmdCode()+"]");
	           	// Re-registration runs only for storage type 0 with a stored aid. The stored gdid
	           	// is cleared first, and the channel id is passed as the app id.
	           	switch (settings.getStorageType()) {
	           		case 0: {
	           			String deviceKey = settings.getAid();
	           			if (!TextUtils.isEmpty(deviceKey)) {
	           				settings.setGdid("");
	           				new GdidRegister(pushService, deviceKey, settings.getChannelId()).start();
	           			}
	           			break;
	           		}
	           		default:
	           			break;
	           	}
	           	break;
	        case 5:
	        case 6:
	        	// With no channel, the command only starts one from the stored type and is not
	        	// forwarded to it.
	        	if(channel == null){
	        		initChannel();
	        	}else{
	        		channel.dispatch(command);
	        	}
	        	break;
	        case 106: {
		           String[] params = command.getParams();
		           Logger.debug("mpschannel.operate:cmdParams="+HexLogger.format(params));
		           // Exactly two params are read as gsid then uid; other counts leave both stored
		           // values unchanged. Either way the command is forwarded when a channel exists.
		           if (params != null && params.length == 2) {
		        	   settings.setGsid(params[0]);
		        	   settings.setUid(params[1]);
		           }
               if(channel != null){
                   channel.dispatch(command);
               }
	        	break;
	        }
	        default:
	        	// A channel is started from the stored type when checkRunning finds no running
	        	// push task. The command is then forwarded only if a channel exists.
	        	if(checkRunning() == -1){
	        		initChannel();
	        	}
	        	if(channel != null){
	        		channel.dispatch(command);
	        	}
	        	break;
        }
    }

    /**
     * 发送消息
     */
    public final void sendUploadMessage(UploadMessage message) {
      Command command = new Command();
      command.clearChannelCode();
      // Command 7 with the channel code cleared carries the message. Without a channel it is dropped.
      command.setCmdCode(7);
      command.setExtra(message);
      if (channel != null)
          channel.dispatch(command);
    }

}
