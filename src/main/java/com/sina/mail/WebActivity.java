/*
 * In-app browser screen. It loads the URL from the starting intent, offers back, forward and
 * refresh buttons and Back-key history, and hands downloads off as attachments. initView sets up
 * the WebView with JavaScript and a "jsInterface" bridge, and initData picks the URL or finishes.
 * onDownloadStart gives each download URL to a WebAttachmentOpener on a new thread.
 */
package com.sina.mail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Attachment;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class WebActivity extends BaseActivity implements View.OnClickListener,DownloadListener {
	TextView titleView;
    ImageView progressImage ;
	private WebView webView;
	private ImageButton goBackButton;
	private ImageButton goForwardButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected final void initView() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		webView =  (WebView)findViewById(R.id.webView);

		webView.setWebViewClient(new WebPageClient(this));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page JavaScript can call a WebActivityRef wrapping this activity under the name
		// "jsInterface".
		webView.addJavascriptInterface(new WebActivityRef(this),"jsInterface");
		
		// Content the WebView would download instead of display is routed to onDownloadStart.
		webView.setDownloadListener(this);

		progressImage = (ImageView)findViewById(R.id.progressImageBase);
		goBackButton = (ImageButton) findViewById(R.id.btnGoBack);
		goBackButton.setOnClickListener(this);
		goForwardButton = (ImageButton) findViewById(R.id.btnGoForward);
		goForwardButton.setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);

        onDataRefresh();

	}

	@Override
	protected final void onDataRefresh(){
        ThemeManager.applyTitleBackground(findViewById(R.id.rlHeader));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
    }


	@Override
	protected final void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			finish();
			return;
		}
		String url = null;

		// "intent_notice" takes precedence, with its URL read from "intent_notice_url"; "url" is
		// used only when that key is absent.
		if (bundle.containsKey("intent_notice")) {
			url = bundle.getString("intent_notice_url");
		} else if (bundle.containsKey("url")) {
			url = bundle.getString("url");
		}

		// Runs before any page loads, so with no history yet both buttons start disabled.
		updateNavigationButtons();

		if (!StringUtils.isEmpty(url)){
			webView.loadUrl(url);
		}
		else {
			finish(); //no content
		}
	}


	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength){
		Logger.info(getClass(),url);
		
		// The opener runs on its own thread, so onDownloadStart returns at once.
		new Thread(new WebAttachmentOpener(this, url)).start();

	}


	static final Attachment buildAttachment(String url) throws Exception {
        HttpURLConnection conn = null;
		String name = null;
		String ext = null;
		String downloadUrl = url;

		if (StringUtils.isEmpty(url)){
			name = String.valueOf(System.currentTimeMillis());
		}

		// Each index is one past its character, or 0 when absent, so the largest marks where the
		// name begins.
		int slashIndex = url.lastIndexOf("/")+1;
		int addrIndex = url.lastIndexOf("?")+1;
		int andIndex = url.lastIndexOf("&")+1;
		int eIndex = url.lastIndexOf("=")+1;

		int index1 = slashIndex > addrIndex ? slashIndex : addrIndex;
		int index2 = andIndex > eIndex ? andIndex : eIndex;

		name = url.substring(index1 > index2 ? index1 : index2);


		// A dot at position 0, as in ".hidden", gives no extension.
		if (name.lastIndexOf(".") > 0) {
			ext = name.substring(name.lastIndexOf(".") + 1);
		}

		long size = 0;

		try {
            URL address = new URL(url);
            conn = (HttpURLConnection) address.openConnection();
            // Asking for identity encoding keeps the reported length in raw bytes;
            // getContentLength gives -1 when the server sends no length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            size = conn.getContentLength();
		} catch (Exception e) {
			if (conn != null){
				conn.disconnect();
			}
			throw e;
		}


		// A Content-Disposition of "attachment; filename=report.docx" splits on "=" into two parts
		// and renames to "report.docx", quotes included if present. ext is not recomputed, so the
		// type below still follows the URL's extension.
		if (ext == null || ext.length() > 4 || ext.indexOf("?") >= 0 ){
			try {
				String disposition = conn.getHeaderField("Content-Disposition");
				if ((disposition != null )) {
					String str[];
					// extracts file name from header field
					if(disposition.indexOf("=") != -1){
						str = disposition.split("=");
						if( str!= null && str.length > 1 )
							name = str[1];
					}



				}
			} finally{
				if (conn != null){
					conn.disconnect();
				}
			}

		}


		Attachment attach = new Attachment();
		// The id is the name's hashCode as text, so equal names give equal ids.
		attach.setId(String.valueOf(name.hashCode()));
		attach.setWeb(true);
		attach.setName(name);
		attach.setDownload(downloadUrl);
		attach.setSize(String.valueOf(size));

		if (ext != null){
			String extension = ext.toLowerCase(Locale.getDefault());

			if (extension.equals("jpeg")) {
				attach.setType("image/jpeg");
			} else if (extension.equals("jpg")) {
				attach.setType("image/jpg");
			} else if (extension.equals("png")) {
				attach.setType("image/png");
			} else if (extension.equals("mp4")
					| extension.equals("rmvb")
					| extension.equals("3gp")
					| extension.equals("rm")
					| extension.equals("avi")
					| extension.equals("mtk")
			) {
				attach.setType("video");
			} else if (extension.equals("html")
					| extension.equals("htm")
					| extension.equals("php")
					| extension.equals("jsp")
					| extension.equals("aspx")
					| extension.equals("asp")
			) {
				attach.setType("text/html");
			} else if (extension.equals("txt")) {
				attach.setType("text/plain");
			} else {
				attach.setType("application/octet-stream");					
			}
		}else {
			attach.setType("application/octet-stream");
		}
		return attach;
	}



	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btnGoBack:
				goBack();
				break;
			case R.id.btnGoForward:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				updateNavigationButtons();
				break;
			case R.id.btnRefresh:
				webView.reload();
				break;
		}

	}

	/**
	 * Each button is enabled exactly when the WebView has history in its direction.
	 */
	final void updateNavigationButtons(){
		if (webView.canGoBack()){
			goBackButton.setEnabled(true);
		}else{
			goBackButton.setEnabled(false);
		}

		if (webView.canGoForward()){
			goForwardButton.setEnabled(true);
		} else{
			goForwardButton.setEnabled(false);
		}
	}


	/**
	 * Returns false when there is no back history; buttons are refreshed in both cases.
	 */
	private boolean goBack(){
		boolean retValue = true;

		if (webView.canGoBack()) {
			webView.goBack();
			updateNavigationButtons();
		} else {
			retValue = false;
			updateNavigationButtons();
		}

		return retValue;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Back is consumed only when the WebView moved back; other keys, and Back with no history,
		// go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || !goBack()){
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
