/*
 * Builds the app's standard dialogs and popups from a Context: message and confirm alerts,
 * custom-view dialogs, a progress dialog that can't be cancelled, and a popup window. The alert
 * helpers show at once and return nothing. showViewDialog shows the dialog and returns it so it
 * can be dismissed later. createProgressDialog and createPopupWindow only configure and return,
 * and the caller must display them. setDialogMinWidth sizes a layout from the screen width stored
 * in AppSettings.
 */
package com.sina.mail.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sina.mail.R;
import com.sina.mail.storage.AppSettings;

/**
 * 专用于统一管理对话框<br>
 * 
 * 
 */
public final class DialogUtils {

	/**
	 * Message对话框
	 * @param context 上下文
	 * @param message 资源Id
	 */
	public static void showMessageDialog(final Context context, int message, final DialogInterface.OnClickListener listener) {
		// message must be a string resource ID. The resolved text is passed on to showTextDialog.
		String messageStr = context.getString(message);
		showTextDialog(context, messageStr, listener);
	}

	/**
	 *
	 * @param context 上下文
	 * @param message 信息字符串
	 */
	public static void showTextDialog(final Context context, String message, final DialogInterface.OnClickListener listener) {
		// A single positive button labelled with the yes string, with the listener passed straight
		// through.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(context.getString(R.string.yes), listener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Confirm对话框
	 * @param context 上下文
	 * @param message 资源ID
	 * @param okListener 监听器
     */
	public static void showConfirmDialog(Context context, int message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		String messageStr = context.getString(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageStr).setPositiveButton(context.getString(R.string.yes), okListener)
				.setNegativeButton(context.getString(R.string.cancel), cancelListener);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * View Dialog
	 * @param context 上下文
     * @param view 自定义的view
     */
	public static Dialog showViewDialog(Context context, View view) {
		// Uses the app's dialog style instead of the default theme.
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * ProgressDialog
	 * @param context 上下文
	 * @param messageId 对象提示语
     */
	public static ProgressDialog createProgressDialog(final Context context, int messageId) {

		String message = context.getString(messageId);
		// Not shown here: the caller must call show, and later dismiss.
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setIndeterminate(true);
		// Neither the back key nor a touch outside dismisses it, so code must dismiss it
		// explicitly.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		if (message != null) {
			dlg.setMessage(message);
		}
		return dlg;
	}

	/**
	 * PopupWindow
	 * @param context 上下文
	 * @param view 自定窗口的view
     * @param width 视窗宽度
     */
	public static PopupWindow createPopupWindow(final Context context, View view, int width) {
		// Height wraps the content, and the caller chooses where to show the window.
		final PopupWindow window = new PopupWindow(view, width, WindowManager.LayoutParams.WRAP_CONTENT, false);
		// An empty BitmapDrawable background is set together with outside-touchable, which
		// PopupWindow relies on to close on outside touches on older platform versions.
		window.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		return window;
	}

	public static final void setDialogMinWidth(final Context context, final View layout) {
		final AppSettings settings = new AppSettings(context);
		// Example: a stored width of 1080 gives 950.4, which is truncated to 950.
		double width = settings.getScreenWidth() * 0.88;
		layout.setMinimumWidth((int) width);
	}
}
