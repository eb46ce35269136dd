/*
 * WebView client for the web screen: shows a spinning progress image while a page loads, sets the
 * title when a link is followed, and when loading ends refreshes the navigation buttons and hides
 * the image.
 */
package com.sina.mail;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient {

	final WebActivity activity;

	WebPageClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.progressImage.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_progress);
		// A linear interpolator keeps the rotation at constant speed instead of easing at the
		// start and end of each cycle.
		anim.setInterpolator(new LinearInterpolator());
		activity.progressImage.startAnimation(anim);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The title is read before the new URL loads, so it is the current page's title; returning
		// the super result leaves loading to the WebView.
		activity.titleView.setText(view.getTitle());
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.updateNavigationButtons();
		activity.progressImage.setVisibility(View.INVISIBLE);
		activity.progressImage.clearAnimation();
	}
}
