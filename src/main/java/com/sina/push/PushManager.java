/*
 * Process-wide singleton that turns the SDK calls into command intents for the push service and
 * reads the current gdid from a content provider. open stores the action suffix and channel type
 * and sends command 2 with all params. close sends 1, and refresh sends 105 only on channel 0.
 * Every command is gated by the static started flag, which only open sets.
 */
package com.sina.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sina.push.datacenter.IdStore;
import com.sina.push.datacenter.PushInfo;
import com.sina.push.datacenter.ProviderUris;
import com.sina.push.util.HexLogger;
import com.sina.push.util.Logger;

/**
 * 推送SDK入口，所有的操作由service开始.
 * 
 */
public final class PushManager {
	
	/**
	 * Made by the first getInstance call; later calls return it and ignore their context argument.
	 */
	private static PushManager instance = null;
	
	private static boolean started = false;
	
	/**
	 * Stays -1 until open computes it from params[1]; queryData knows types 0 and 1, and refresh
	 * only type 0.
	 */
	private int channelType = -1;
	
	private Context context;
	
	private String channelSuffix;
	
	private PushManager(Context context){
		this.context = context;
	}

	/**
	 * 单例PushManager
	 */
	public synchronized static PushManager getInstance(Context context){
		if(instance == null){
			instance = new PushManager(context);
		}
		return instance;
	}
	
	/**
	 * 打开推送渠道,参数个数须为4或6,否则不发送命令
	 * @param params params[0]为服务action后缀,params[1]为渠道标识
	 */
	public final void open(String...params) {
		if(params==null || (params.length != 4 && params.length != 6)){
			return;
		}
		started = true;
		// params[0] also becomes the stored imei and app id when ChannelManager handles command 2.
		channelSuffix = params[0];
		channelType = PushInfo.computeStorageType(params[1]);
		if(started){
			sendCommand(context, channelType, 2,params);
		}
	}

	/**
	 * 获取当前设备数据
	 */
	public final String queryData() {
		// Returns an empty string when not started, or when any step of the lookup or read throws.
		String result = "";
		if(started){
		  try {
		  	Uri uri;
			    switch(channelType){
		        case 0:
		          uri = ProviderUris.getDefaultGdidUri(context);
		          break;
		        case 1:
		          uri = ProviderUris.getAlternateGdidUri(context);
		          break;
		        default:
		        	throw new IllegalStateException("Not channel exist!"+channelType);
	        }
			    IdStore st = new IdStore(context);
			    result = st.read(uri);
		  } catch (Exception e) {
		  	Logger.error(e.getMessage());
		  }
		}
	  return result;
	}

	/**
	 * 关闭推送服务
	 */
	public final void close() {
		Logger.info("PushManager.close current channel!");
		if (started){
			started = false;
			sendCommand(context,channelType, 1);
		}
	}

	/**
	 * 刷新网络
	 */
	public final void refresh() {
		Logger.info("refresh Socket Connection");
		if(channelType==0 && started){
			sendCommand(context,0,105);
		}else{
			Logger.warn("Don't support this function");
		}
	}

	private void sendCommand(Context context, int channel, int cmdCode,String ...param) {
		Logger.info("sendCmd--->[channel="+channel+",cmdcode="+cmdCode+",params="+HexLogger.format(param)+"]");
		String action = "sina.push.action.service."+channelSuffix;
		Intent intent=new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("key.command.channel", channel);
		intent.putExtra("key.command", cmdCode);
		// One param goes under key.command.param and two or more go as the key.command.params
		// array. With none, no param extra is added.
		if(param != null && param.length > 0){
			if(param.length == 1){
				intent.putExtra("key.command.param", param[0]);
			}else{
				intent.putExtra("key.command.params", param);
			}
		}
		context.startService(intent);
	}
	
}
