package com.sina.mail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ReadMailWebViewClient extends WebViewClient {
  final ReadMailActivity activity;

  ReadMailWebViewClient(final ReadMailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onPageStarted(
      final WebView view, final String url, final Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    boolean retValue;

    if (url.indexOf("http://") == 0) {
      final Bundle bundle = new Bundle();
      bundle.putString("url", url);
      activity.openActivityWithExtras(WebActivity.class, bundle);
      // True tells the WebView not to load the URL itself, so the mail stays displayed.
      retValue = true;
    } else {
      retValue = super.shouldOverrideUrlLoading(view, url);
    }

    return retValue;
  }

  @Override
  public final void onPageFinished(final WebView view, final String url) {
    super.onPageFinished(view, url);
  }
}
