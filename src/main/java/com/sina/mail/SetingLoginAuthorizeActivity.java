/*
 * Signs in with an account and password in two server steps and returns the resulting token to the
 * calling activity. login encrypts the credentials into authCode and asks MailApi for an access
 * token with request code 2. The success callback for code 2 keeps the token, switches to code 3
 * to fetch settings and shows a progress dialog. The callback for code 3 merges the settings reply
 * into the token, registers it with MailPushManager and finishes with RESULT_OK. Both callback
 * overloads dispatch on the request code, and either one dismisses the shared progress dialog.
 */
package com.sina.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.mail.adapter.LoginAccountAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.LoginType;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.KeyEncryptor;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录或绑定邮箱功能类
 */
public class SetingLoginAuthorizeActivity extends BaseActivity implements
		View.OnClickListener, UploadCallback {
	/** 常用邮箱后缀 */
	static final String[] EMAIL_SUFFIXES = { "@sina.com", "@sina.cn", "@vip.sina.com",
			"@2008.sina.com", "@51uc.com" };
	private ProgressDialog progressDialog;								//进度条（用户等待）
	/** 帐号名输入框 */
	AutoCompleteTextView accountEdit;										
	/** 密码输入框 */
	private EditText passwordEdit;											
	/** 网络请求接口 */
    private MailApi loginRequester;
    /** 登陆码 */
    private String authCode;							
    /** 后缀列表 */
    List<String> suffixes = new ArrayList<String>();	
    /** 帐号输入监听 */
    TextWatcher accountWatcher = new AccountAutoCompleteWatcher(this);
    /** 后缀适配器 */
    LoginAccountAdapter suffixAdapter;									
    /** 返回结果*/
    private Oauth2AccessToken token;
    /** 登录监听事件*/
    private TextView.OnEditorActionListener passwordEditorListener = new LoginEditorActionListener(this);

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }
    
    /**
     * 初始化操作（监听事件等）
     */
	@Override
	protected final void initView() {
        accountEdit = (AutoCompleteTextView)findViewById(R.id.etAccount);
        accountEdit.addTextChangedListener(accountWatcher);
        passwordEdit = (EditText)findViewById(R.id.etPassword);
        // Editor actions from the password box go to LoginEditorActionListener, which was built
        // with this activity.
        passwordEdit.setOnEditorActionListener(passwordEditorListener);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        onDataRefresh();
	}
	
	 /**
     * 资源文件加载刷新
     */
    @Override
	protected final void onDataRefresh() {
    	// This screen calls the base onDataRefresh before styling its title bar and back button.
    	super.onDataRefresh();
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
    }
	
    /**
     * 初始化操作
     */
	@Override
	protected final void initData() {
		 loginRequester = new MailApi(this);
		 loginRequester.setCallback(this);
		 suffixAdapter = new LoginAccountAdapter (this);
        accountEdit.setAdapter(suffixAdapter);
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		default:
			break;
		}
	}

	final void login() {
		try {
			String account = accountEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// An empty account or an empty password shows a toast and sends nothing; a request is
			// made only when both are present.
			if (StringUtils.isEmpty(account)) {
				// 如果帐号为空，则提示输入帐号
				StringUtils.showToast(this,R.string.login_please_input_account);
			} else if (StringUtils.isEmpty(password)) {
				// 如果密码为空，则提示输入密码
				StringUtils.showToast(this,R.string.login_please_input_password);
			} else {
				authCode = KeyEncryptor.encrypt(account, password);
				// 请求获取令牌操作
				loginRequester.setRequestCode(2);
				loginRequester.fetchAccessToken(authCode);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 返回结果成功
	 * @param obj 返回的对象
	 * @param status 状态码
	 * @param requestCode 请求类型：2 获取令牌，3 获取设置
	 */
	@Override
	public final void onUploadResult(Object obj, final int status, int requestCode) {
		switch (requestCode) {
		case 2:
			// A reply of any other type is ignored, so no settings request starts.
			if (obj instanceof Oauth2AccessToken) {
				token = (Oauth2AccessToken) obj;
				token.setCode(authCode);
				// 获取AccessToken成功后，请求获取设置
				loginRequester.setRequestCode(3);
				loginRequester.getSettingsByToken(token.getAccessToken());
				// The null check keeps a single progress dialog even if this callback fires more
				// than once.
				if (progressDialog == null) {
					progressDialog = DialogUtils.createProgressDialog(this,
							R.string.being_processed);
					progressDialog.show();
				}
			}
			break;
		case 3:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (obj != null) {
				// AccountManager.copyToken takes the settings reply and the token from step 2, and
				// its result becomes the token; authCode is then set on it again.
				token = AccountManager.copyToken((Oauth2AccessToken) obj, token);
				token.setCode(authCode);
				
				MailPushManager.getInstance().registerToken(token);		
				
				Intent intent = new Intent();
				intent.putExtra("data", token);
				// The calling activity receives the finished token in the "data" extra together
				// with RESULT_OK.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回结果失败
	 * @param err_msg 错误信息
	 * @param err_code 错误代码
	 * @param requestCode 请求类型
	 */
	@Override
	public final void onUploadResult(String err_msg, int err_code, int requestCode) {
		// A failed settings step (3) ends the wait that the token step started.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		switch (requestCode) {
		case 2:
			// For request 2, a known message from LoginType replaces the server text when there is
			// one.
			String tips = LoginType.getName(err_code);
			if (!TextUtils.isEmpty(tips)) {
				err_msg = tips;
			}
			// The log falls back to "onError" when there is no message.
			Logger.info(this.getClass(), TextUtils.isEmpty(err_msg) ? "onError" : err_msg);
			StringUtils.showToast(this,err_msg);
			break;
		default:
			StringUtils.showToast(this,err_msg);
			break;
		}
	}
}
