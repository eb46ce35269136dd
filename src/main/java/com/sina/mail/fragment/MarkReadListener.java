/*
 * Dialog click handler that marks the fragment's current mail list as read: it leaves selection
 * mode, recounts the unread mails into the fragment, sets each mail's read flag locally, then asks
 * the sync manager to mark the same mail ids read in the current folder and logs the action.
 */
package com.sina.mail.fragment;

import android.content.DialogInterface;

import com.sina.mail.R;
import com.sina.mail.model.Mail;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记已读 处理类
 * 
 */
final class MarkReadListener implements DialogInterface.OnClickListener{
	final MailFragment fragment;
	
	MarkReadListener(MailFragment _fragment){
		fragment = _fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Stays null when mailContent is null; the check below then decides whether to stop with
		// the failure toast.
		List<Mail> select = null;
		if (fragment.mailContent != null) {
			select = fragment.mailContent.getMails();
		}
		
		if(StringUtils.isEmpty(select)){
			StringUtils.showToast(fragment.getActivity(), R.string.mark_email_faild_prompt);
			return;
		}
		
		fragment.resetSelectionMode();
		
		fragment.selectedUnreadCount = 0;
		// The unread mails of the fragment's list are counted before they are marked.
		for (Mail item : fragment.mailContent.getMails()) {
			if (!item.getFlags().isRead()) {
				fragment.selectedUnreadCount++;
			}
		}
		
		List<String> midList = new ArrayList<String>();
		for (Mail mail : select) {
			mail.getFlags().setRead(true);
			midList.add(mail.getMid());
		}
		
		// Set on the shared sync manager before markMessagesRead, so the request goes out under
		// this code.
		fragment.mailSyncManager.setRequestCode(14);
		fragment.mailSyncManager.markMessagesRead(fragment.folder.getFid(), midList);
		
		DeviceInfoCollector.saveActionLog(fragment.getActivity(), "p11b10");
	}

}
