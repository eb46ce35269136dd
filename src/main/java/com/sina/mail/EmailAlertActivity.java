/*
 * Settings screen with three check boxes whose states are stored in AppSettings. Each toggle saves
 * its own flag and then sends the sound flag to MailService and, with the saved access token and
 * device id, to the server. Opening the screen and leaving it through the back action each record
 * a separate action-log entry.
 */
package com.sina.mail;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sina.mail.api.MailApi;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.service.MailService;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.style.AccountItemStyle;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.ContextUtil;
import com.sina.mail.utils.DeviceInfoCollector;

public class EmailAlertActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Each box's id differs from the setting it controls; see initData for the mapping.
	 */
	private CheckBox inboxCheckBox, parcelCheckBox, disturbCheckBox;
	private AppSettings settings;
	private MailApi api;
	private Oauth2AccessToken accessToken;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_alert);
		DeviceInfoCollector.saveActionLog(this, "p27");
	}
	
    @Override
    protected final void initView() {
    	inboxCheckBox = (CheckBox) findViewById(R.id.cbInbox);
    	parcelCheckBox = (CheckBox) findViewById(R.id.cbParcel);
    	disturbCheckBox = (CheckBox) findViewById(R.id.cbDisturb);
    	
    	inboxCheckBox.setOnCheckedChangeListener(this);
    	parcelCheckBox.setOnCheckedChangeListener(this);
    	disturbCheckBox.setOnCheckedChangeListener(this);
    	onDataRefresh();
    }
    
    @Override
	protected final void onDataRefresh() {
    	ThemeManager.applyTitleBackground(findViewById(R.id.titleLayout));
	    ThemeManager.applyBackButton(findViewById(R.id.btnBack));
    	ThemeManager.applyMainBackground(findViewById(R.id.centent));
	    AccountItemStyle.applyAccountCenterBackground(findViewById(R.id.setting_layout_inbox));
	    AccountItemStyle.applyAccountCenterBackground(findViewById(R.id.setting_layout_parcel));
	    AccountItemStyle.applyAccountCenterBackground(findViewById(R.id.setting_layout_disturb));
	}

    @Override
    protected final void initData() {
		settings = new AppSettings(this);
		api = new MailApi(this);
		accessToken = App.getInstance().getAccessToken();
		// Box and setting names differ: inbox maps to sound, parcel to vibrate, disturb to auto
		// update. If a stored value differs from the layout default, setChecked fires
		// onCheckedChanged, which writes the same value back and calls applyNoticeSetting.
		inboxCheckBox.setChecked(settings.isSoundEnabled());
		parcelCheckBox.setChecked(settings.isVibrateEnabled());
		disturbCheckBox.setChecked(settings.isAutoUpdateEnabled());
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbInbox:
			settings.setSoundEnabled(isChecked);
			applyNoticeSetting();
			break;
		case R.id.cbParcel:
			settings.setVibrateEnabled(isChecked);
			applyNoticeSetting();
			break;
		case R.id.cbDisturb:
			settings.setAutoUpdateEnabled(isChecked);
			applyNoticeSetting();
			break;
		default:
			break;
		}
	}
	
	private void applyNoticeSetting() {
		// Only the sound flag is passed on, so toggling vibrate or auto update still resends the
		// current sound value and leaves MailService and the server request unchanged in what they
		// receive.
		MailService.setEnabled(settings.isSoundEnabled());
		
		// The token is reloaded from stored preferences on every call rather than taken from the
		// accessToken field read in initData.
		api.setClientNoticeSettingBasic(
				AccessTokenPrefs.loadToken(this).getAccessToken(),
				ContextUtil.getPhoneDeviceId(), settings.isSoundEnabled());
	}
	
    @Override
    public void actionFinish(View v) {
    	// The log entry is written after the base action runs.
    	super.actionFinish(v);
    	DeviceInfoCollector.saveActionLog(this, "p27b1");
    }
}
