/*
 * Timer task that, each time it runs on the Timer's thread, asks its fragment to post a thumbnail
 * update.
 */
package com.sina.mail.fragment;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask{
	final MailFragment fragment;

	RefreshTimerTask(MailFragment _fragment){
		fragment = _fragment;
	}
	
    public final void run() {
    	fragment.postThumbnailUpdate(); 
    }
}
