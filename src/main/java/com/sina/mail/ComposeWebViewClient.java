/*
 * WebView client for the compose screen that, after each page finishes loading, logs the event at
 * error level and asks ViewUtils to measure the WebView.
 */
package com.sina.mail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.mail.utils.Logger;
import com.sina.mail.utils.ViewUtils;

final class ComposeWebViewClient extends WebViewClient {

	final ComposeActivity activity;

	ComposeWebViewClient(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.error(this.getClass(), "page finish");
		ViewUtils.measure(view);
	}
}
