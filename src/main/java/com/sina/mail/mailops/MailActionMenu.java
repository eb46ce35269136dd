/*
 * Sets up the read-mail screen's buttons and more-menu for the current folder, and opens the
 * spam-report and move-to-inbox dialogs. Each listener class keeps a reference to this object and
 * reads its package-private context, folderType and reportType when it fires, so those fields are
 * the shared state. While the report dialog is open, ReportTypeListener writes reportType.
 * ReportSaveClickListener or MoveToInboxConfirmListener later pass that value to
 * MailApi.reportSpam.
 */
package com.sina.mail.mailops;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sina.mail.R;
import com.sina.mail.api.MailApi;
import com.sina.mail.style.ButtonThemeHelper;
import com.sina.mail.utils.DialogUtils;

public final class MailActionMenu {
	/**
	 * Report category passed to reportSpam, set to 1, 2 or 3 by ReportTypeListener. It starts at 1
	 * and is never reset here, so the last choice carries over to later dialogs opened from the
	 * same instance.
	 */
	int reportType = 1;
	Context context;
	/**
	 * Values follow the fid numbering used in FolderHelper, as the case comments below show: 0
	 * all, 2 drafts, 3 sent, 6 subscribed.
	 */
	int    folderType;
	
	public MailActionMenu(Context context, int folderType) {
		super();
		this.context = context;
		this.folderType = folderType;
	}

	/**
	 * The context must be an Activity, otherwise the cast throws ClassCastException. Only
	 * folderType 2 and 6 change anything; any other value keeps the layout's own visibility.
	 */
	public final void updateActivityButtons() {
		Activity activity = (Activity) context;
		//update title flags for draft folder
		if (folderType == 2) {
			activity.findViewById(R.id.btnDraftsEdit).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btnDraftsMark).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btnReply).setVisibility(View.GONE);
			activity.findViewById(R.id.btnForward).setVisibility(View.GONE);
		}
		//update title flags for subscribed folder
		else if(folderType==6){
			activity.findViewById(R.id.btnReply).setVisibility(View.GONE);
		}
	}

	/**
	 * This method only ever hides items, so a view reused across folder types keeps whatever an
	 * earlier call hid. btnNotSpam stays visible only for folderType 5, because every other
	 * branch, default included, hides it.
	 */
	public final PopupWindow showMoreMenu(View view) {
		//update menu items
		switch (folderType) {
		case 0:
			// update menu for all folder
			view.findViewById(R.id.btnAgain).setVisibility(View.GONE);
			view.findViewById(R.id.ivAgain).setVisibility(View.GONE);
			view.findViewById(R.id.btnMove).setVisibility(View.GONE);
			view.findViewById(R.id.ivMove).setVisibility(View.GONE);
			view.findViewById(R.id.btnNotSpam).setVisibility(View.GONE);
			break;
		case 3:
			// update menu for sent folder
			view.findViewById(R.id.btnReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.ivReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.btnNotSpam).setVisibility(View.GONE);
			break;
		case 2:
			// update menu for drafts folder
			view.findViewById(R.id.btnReplyAll).setVisibility(View.GONE);
			view.findViewById(R.id.ivReplyAll).setVisibility(View.GONE);
			view.findViewById(R.id.btnMove).setVisibility(View.GONE);
			view.findViewById(R.id.ivMove).setVisibility(View.GONE);
			view.findViewById(R.id.btnReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.ivReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.ivMark).setVisibility(View.GONE);
			view.findViewById(R.id.btnNotSpam).setVisibility(View.GONE);
			break;
		case 4:
			view.findViewById(R.id.btnAgain).setVisibility(View.GONE);
			view.findViewById(R.id.ivAgain).setVisibility(View.GONE);
			view.findViewById(R.id.btnMark).setVisibility(View.GONE);
			view.findViewById(R.id.ivMark).setVisibility(View.GONE);
			view.findViewById(R.id.btnReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.ivReportSpam).setVisibility(View.GONE);
			// remove move to inbox
			view.findViewById(R.id.btnNotSpam).setVisibility(View.GONE);
			break;
		case 5:
			view.findViewById(R.id.btnAgain).setVisibility(View.GONE);
			view.findViewById(R.id.ivAgain).setVisibility(View.GONE);
			view.findViewById(R.id.btnMark).setVisibility(View.GONE);
			view.findViewById(R.id.ivMark).setVisibility(View.GONE);
			view.findViewById(R.id.btnReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.ivReportSpam).setVisibility(View.GONE);
			break;
		case 6:
			view.findViewById(R.id.btnAgain).setVisibility(View.GONE);
			view.findViewById(R.id.ivAgain).setVisibility(View.GONE);
			view.findViewById(R.id.ivReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.btnReportSpam).setVisibility(View.GONE);
			view.findViewById(R.id.ivMark).setVisibility(View.GONE);
			view.findViewById(R.id.btnReplyAll).setVisibility(View.GONE);
			// remove move to inbox
			view.findViewById(R.id.btnNotSpam).setVisibility(View.GONE);
			break;
		// Reached by any value not listed above, such as 1 or 70.
		default:
			// update menu for default folders(inbox, etc)
			view.findViewById(R.id.btnAgain).setVisibility(View.GONE);
			view.findViewById(R.id.ivAgain).setVisibility(View.GONE);
			view.findViewById(R.id.btnNotSpam).setVisibility(View.GONE);
			break;
		}
		//show menu
		return DialogUtils.createPopupWindow(context, view,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public final void showReportDialog(MailApi mailApi, String mailId,String subject) {
		// show dialog
		final View viewDialog = LayoutInflater.from(context).inflate(
				R.layout.read_mail_report_mail_pop, null);
		
		ButtonThemeHelper.applyChooseFolderBackground(viewDialog);
		DialogUtils.setDialogMinWidth(context, viewDialog);
		
		// The save and back listeners both receive this dlg, so either of them can dismiss it.
		final Dialog dlg = DialogUtils.showViewDialog(context, viewDialog);
		//update ui
		RadioGroup rgType = (RadioGroup) viewDialog.findViewById(R.id.radioGroup);
		ButtonThemeHelper.applyReadRadioButton((RadioButton)viewDialog.findViewById(R.id.rbJunk));
		ButtonThemeHelper.applyReadRadioButton((RadioButton)viewDialog.findViewById(R.id.rbCheat));
		ButtonThemeHelper.applyReadRadioButton((RadioButton)viewDialog.findViewById(R.id.rbOther));
		
		//event handlers
		rgType.setOnCheckedChangeListener(new ReportTypeListener(this));
		CheckBox cbBlack = (CheckBox) viewDialog.findViewById(R.id.cbBlack);
		ButtonThemeHelper.applyReadCheckBox(cbBlack);
	
		// subject is passed in as the listener's reason, which it sends only if cbBlack is checked
		// at click time.
		viewDialog.findViewById(R.id.btnSave).setOnClickListener(
				new ReportSaveClickListener(this,mailApi,mailId,cbBlack,subject,dlg));

		viewDialog.findViewById(R.id.btnBack).setOnClickListener(new ReportCancelClickListener(this,dlg));
	}
	
	/**
	 * Confirming calls reportSpam with false as its third argument, and cancelling only records an
	 * action log. Unlike showReportDialog, this method keeps no Dialog reference.
	 */
	public final void showMoveToInboxDialog(MailApi mailApi, String mailId,final String subject) {
		DialogUtils.showConfirmDialog(context, R.string.will_move_to_inbox,
				new MoveToInboxConfirmListener(this,mailApi,mailId,subject), new MoveToInboxCancelListener(this));
	}
}
