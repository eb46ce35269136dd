/*
 * Message carrying an ActionResult parcelable under "key.action.result.sm" alongside the app id
 * and type.
 */
package com.sina.push.service.ipc;

import android.os.Bundle;

import com.sina.push.model.ActionResult;

public final class ActionResultMessage extends BaseMessage {
	
	private ActionResult result;
	
	@Override
	public final Bundle toBundle() {
		this.extras.putString("appid", this.getAppId());
		// No constructor sets a type here, so it stays 0 unless setType is called first.
		this.extras.putInt("type", this.getType());
		this.extras.putParcelable("key.action.result.sm", this.result);
		return this.extras;
	}

	@Override
	public final BaseMessage fromBundle(Bundle bundle) {
		this.setAppId(bundle.getString("appid"));
		this.setType(bundle.getInt("type"));
		this.result = bundle.getParcelable("key.action.result.sm");
		return this;
	}

	public final void setResult(ActionResult result) {
		this.result = result;
	}

}
