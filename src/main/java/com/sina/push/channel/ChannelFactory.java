/*
 * Builds a Channel for a type: 0 gives an MpsChannel and any other type gives null, which callers
 * must check.
 */
package com.sina.push.channel;

import android.content.Context;

import com.sina.push.builder.MpsChannel;

/**
 * Create Channel
 * 
 */
public final class ChannelFactory {
	
	/**
	 * create Channel, 不支持的渠道返回null
	 */
	public static Channel create(Context context,int channelType) {
		switch (channelType) {
			case 0:
				return new MpsChannel(context);
			default:
				return null;
		}
		
	}

}
