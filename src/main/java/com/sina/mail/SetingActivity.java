/*
 * Settings screen that links to the account, signature, re-validation, phone binding, email alert,
 * skin, feedback, rating and about screens. It also clears the image cache after a confirmation
 * and asks before logging out. initView finds the views, routes every row to onClick and styles
 * them through onDataRefresh. initData, which must run after initView, builds the ImageLoader that
 * shows the cache size. onResume reloads the current account token and keeps its phone number,
 * which onClick later reads to choose between binding a number and showing the bound one. Most
 * clicks also record an action-log point through DeviceInfoCollector.
 */
package com.sina.mail;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.style.AccountItemStyle;
import com.sina.mail.utils.ActivityUtils;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.ImageLoader;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

/**
 * 设置页面
 */
public class SetingActivity extends BaseActivity implements View.OnClickListener {
	TextView cacheSizeText;				//缓存文本
	/** 图片加载辅助类 */
    ImageLoader imageLoader = null;
    /** 帐号管理对象 */
    AccountManager accountStore;
    private TextView phoneNumberText;	//手机号文本
    /**
     * Null when the current token has no phone number; set in onResume and read by the bind-phone
     * click to pick the next screen.
     */
    private String phoneNumber;			//手机号码
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting);
        //记录收集点
        DeviceInfoCollector.saveActionLog(this, "p24");
    }

    /**
     * 初始化界面事件
     */
    @Override
	protected final void initView() {
        cacheSizeText = (TextView) findViewById(R.id.tvMb);
        
        phoneNumberText = (TextView) findViewById(R.id.tvPhoneNumber);
        // Every settings row and the exit button go to the single onClick below, which switches on
        // the view id.
        findViewById(R.id.setting_layout_about).setOnClickListener(this);
        findViewById(R.id.setting_layout_signature).setOnClickListener(this);
        findViewById(R.id.setting_valid_again).setOnClickListener(this);
        findViewById(R.id.setting_layout_feedback).setOnClickListener(this);
        findViewById(R.id.setting_layout_account).setOnClickListener(this);
        findViewById(R.id.setting_layout_clear).setOnClickListener(this);
        findViewById(R.id.setting_btn_exit).setOnClickListener(this);
        findViewById(R.id.setting_layout_emailAlert).setOnClickListener(this);
        findViewById(R.id.seeting_layout_bindPhone).setOnClickListener(this);
        findViewById(R.id.setting_layout_score).setOnClickListener(this);
        findViewById(R.id.seting_layout_skin).setOnClickListener(this);
		// onDataRefresh looks each view up again by id instead of using fields, so it does not
		// depend on anything initData sets up.
		onDataRefresh();
	}

	/**
	 * 初始化缓存大小与帐号管理对象
	 */
	@Override
	protected final void initData() {
	    imageLoader = new ImageLoader(this);
	    // Relies on initView having already assigned cacheSizeText.
	    cacheSizeText.setText(imageLoader.getCacheSize());
        accountStore = new AccountManager(this);
	}

	/**
	 * 资源文件加载
	 */
	@Override
	protected final void onDataRefresh() {
		AccountItemStyle.applyTitleBackground(findViewById(R.id.rlTitle));
		AccountItemStyle.applyBackButton(findViewById(R.id.btnBack));
        AccountItemStyle.applyMainBackground(findViewById(R.id.centent));
        // The rows are styled as three grouped blocks, each with a top, content and bottom
        // background: account, signature, re-validation and bind phone; email alert, skin and
        // clear cache; feedback, score and about.
        AccountItemStyle.applyAccountTopBackground(findViewById(R.id.setting_layout_account));
        AccountItemStyle.applyAccountContentBackground(findViewById(R.id.setting_layout_signature));
        AccountItemStyle.applyAccountContentBackground(findViewById(R.id.setting_valid_again));
        AccountItemStyle.applyAccountBottomBackground(findViewById(R.id.seeting_layout_bindPhone));
        AccountItemStyle.applyAccountTopBackground(findViewById(R.id.setting_layout_emailAlert));
        AccountItemStyle.applyAccountContentBackground(findViewById(R.id.seting_layout_skin));
        AccountItemStyle.applyAccountBottomBackground(findViewById(R.id.setting_layout_clear));
        AccountItemStyle.applyAccountTopBackground(findViewById(R.id.setting_layout_feedback));
        AccountItemStyle.applyAccountContentBackground(findViewById(R.id.setting_layout_score));
        AccountItemStyle.applyAccountBottomBackground(findViewById(R.id.setting_layout_about));
	}
	@Override
	protected void onResume() {
		// accountStore is made again on every resume for the current account, so returning from
		// the bind screen or from switching accounts updates the row text.
		accountStore = new AccountManager(this);
		Oauth2AccessToken token = accountStore.getCurrentToken();
		// A missing token and an empty number both count as unbound: the row then shows
		// bind_phone_number and phoneNumber is cleared, so a number from an earlier account does
		// not carry over to the click handler.
		if(token != null && !StringUtils.isEmpty(token.getPhone_number())){
			phoneNumber = token.getPhone_number();
			phoneNumberText.setText(R.string.mobileEmail);
		}else{
			phoneNumber = null;
			phoneNumberText.setText(R.string.bind_phone_number);
		}
		super.onResume();
	}

	/**
	 * 对当前Activity执行ActivityUtils处理
	 */
	static void runActivityUtils(SetingActivity activity) {
		// Hands this screen to ActivityUtils.finishOpenActivities as its only argument.
		ActivityUtils.finishOpenActivities(activity);
	}

	/**
	 * 发送带状态的应用内广播
	 */
	static void sendStateBroadcast(SetingActivity activity, Boolean state) {
		try {
			// The package name is read back through PackageManager to build the action
			// "<package>.broadcast"; if the lookup throws, the error is logged and no broadcast is
			// sent.
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			Intent intent = new Intent();
			intent.setAction(packageInfo.packageName + ".broadcast");
			intent.putExtra("intent", 1281);
			intent.putExtra("state", state);
			// LocalBroadcastManager delivers only to receivers registered in this app's process,
			// here with the extra intent set to 1281 and state set to the given value.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(activity.getClass(), e.getMessage());
		}
	}

	/**
     * 各点击事件响应
     * 
     * @param v 按钮控件
     */
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_layout_account:
			openActivity(SetingAccountActivity.class);
			DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b1");
			break;
		case R.id.setting_layout_signature:
			openActivity(SetingSignatureActivity.class);
			DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b2");
			break;
		case R.id.setting_valid_again:
			openActivity(ValidAgainSetActivity.class);
			break;
		case R.id.seeting_layout_bindPhone:
			// Routes on the number stored by onResume: no number opens the bind flow, and a bound
			// number opens the screen that shows it.
			if(StringUtils.isEmpty(phoneNumber)){
				openActivity(SetingBindActivity.class);
				DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b4");
			}else{
				openActivity(SetingPhoneNumberActivity.class);
				DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b3");
			}
			break;
		case R.id.setting_layout_emailAlert:
			openActivity(EmailAlertActivity.class);
			DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b5");
			break;
		case R.id.seting_layout_skin:
			openActivity(SettingSkinActivity.class);
			break;
		case R.id.setting_layout_clear:
			// Cache clearing happens only in the confirm listener; the log point below is recorded
			// as soon as the dialog opens, whether or not the user confirms.
			DialogUtils.showConfirmDialog(
					this, R.string.message_clean_cache,
					new ResetDataConfirmClickListener(this),
					new ResetDataCancelClickListener(this));
			DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b7");
			break;
		case R.id.setting_layout_feedback:
				openActivity(SetingFeedbackActivity.class);
				DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b8");
			break;
		case R.id.setting_layout_score:
			try {
	            // Builds a market details URI for this app's own package. If the package lookup
	            // fails or no installed app can open the URI, a toast reports the failure instead
	            // of the exception escaping, and the log point is recorded either way.
	            Uri marketUri = Uri.parse("market://details?id="
	                    + getPackageManager().getPackageInfo(
                    		getPackageName(), 0).packageName);
	            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    	} catch (PackageManager.NameNotFoundException | ActivityNotFoundException nnfe) {
	    		StringUtils.showToast(this,"评分失败");
	    	}
			DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b9");
			break;
		case R.id.setting_layout_about:
			openActivity(SetingAboutActivity.class);
			DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b10");
			break;
			//退出登录逻辑
		case R.id.setting_btn_exit:
			// Logout happens only in LogoutClickListener on the positive button; the negative
			// button has no listener, so it just closes the dialog.
			new AlertDialog.Builder(this).setMessage(
                    getString(R.string.is_exit)).setPositiveButton(
                    getString(R.string.exit), new LogoutClickListener(this))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
            DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b11");
			break;
		default:
			break;
		}
    }
    
    /**
     * 结束当前Activity
     */
    @Override
    public void actionFinish(View v) {
    	super.actionFinish(v);
    	// The back action's log point is recorded after the base class has handled the finish.
    	DeviceInfoCollector.saveActionLog(SetingActivity.this, "p24b12");
	}
 }
