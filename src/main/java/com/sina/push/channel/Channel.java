/*
 * Lifecycle of a push channel: started, fed commands through dispatch, then stopped.
 */
package com.sina.push.channel;

import com.sina.push.model.Command;

/**
 * 推送渠道接口
 * 
 */
public interface Channel {
	
  void start();
	
	void dispatch(Command command);
	
	void stop();
	
}
