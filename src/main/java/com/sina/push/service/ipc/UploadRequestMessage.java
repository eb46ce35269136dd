/*
 * Message of type 1003 carrying an UploadMessage parcelable under "key.message", with a getter and
 * setter for that payload.
 */
package com.sina.push.service.ipc;

import android.os.Bundle;

import com.sina.push.message.UploadMessage;

public final class UploadRequestMessage extends BaseMessage {

	private UploadMessage message;

	public final UploadMessage getMessage() {
		return message;
	}

	public final void setMessage(UploadMessage message) {
		this.message = message;
	}

	public UploadRequestMessage() {
		this.setType(1003);
	}

	@Override
	public final Bundle toBundle() {
		this.extras.putString("appid", this.getAppId());
		this.extras.putInt("type", this.getType());
		this.extras.putParcelable("key.message", this.message);
		return this.extras;
	}

	@Override
	public final BaseMessage fromBundle(Bundle bundle) {
		this.setAppId(bundle.getString("appid"));
		this.setType(bundle.getInt("type"));
		// message is null when the bundle lacks the key.
		message = bundle.getParcelable("key.message");
		return this;
	}

}
