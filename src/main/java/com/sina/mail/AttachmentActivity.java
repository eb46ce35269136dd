/*
 * Shows the attachment layout; the view and data hooks inherited from BaseActivity do nothing on
 * this screen.
 */
package com.sina.mail;

import android.os.Bundle;

import com.sina.mail.base.BaseActivity;

public class AttachmentActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment);
	}

	@Override
	protected final void initView() {

	}

	@Override
	protected final void initData() {

	}
	
}
