/*
 * Sign-in screen: checks that account and password are non-empty, turns them into an auth code
 * with KeyEncryptor and asks MailApi for an access token. The auth code is kept in a field because
 * the token callback attaches it to the returned token before saving it to preferences and to App.
 * On success it opens LoginPreLoadActivity, records the validation time, returns RESULT_OK and
 * finishes; string results are shown as toasts, preferring the LoginType name for the status.
 */
package com.sina.mail;

import android.content.SharedPreferences;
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
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.LoginType;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.KeyEncryptor;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for signing in with a mail account.
 * 
 * @see {@link BaseActivity}
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, UploadCallback {
    /** email suffixes */
	static final String[] emailSuffixes = new String[] {
	    	"@sina.com", "@sina.cn", "@vip.sina.com", "@2008.sina.com", "@51uc.com" };
	
	/**
	 * Suggestion list for the account box, alongside suggestionAdapter.
	 */
	List<String> emailSuggestions = new ArrayList<String>();
	TextWatcher textWatcher = new LoginEmailTextWatcher(this);
	private TextView.OnEditorActionListener editorActionListener = new LoginPasswordActionListener(this);
	
    /** account input e-mail address */
    AutoCompleteTextView accountInput;
    /** password input */
    private EditText passwordInput;

    /** login api */
    private MailApi api;

    /** adapter for account autofill **/
    LoginAccountAdapter suggestionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }

    @Override
    protected final void initView() {
    	accountInput = (AutoCompleteTextView) findViewById(R.id.etAccount);
    	accountInput.addTextChangedListener(textWatcher);
    	
    	passwordInput = (EditText) findViewById(R.id.etPassword);
    	passwordInput.setOnEditorActionListener(editorActionListener);

    	findViewById(R.id.btnLogin).setOnClickListener(this);	
    	
    	onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
    	super.onDataRefresh();
    	ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
	    ThemeManager.applyBackButton(findViewById(R.id.btnBack));
    }

    @Override
    protected final void initData() {
    	api = new MailApi(this);
    	api.setCallback(this);
		suggestionAdapter = new LoginAccountAdapter(this);
		accountInput.setAdapter(suggestionAdapter);
    }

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
    
    /**
     * Set in login() before the request so onUploadResult can store it with the token.
     */
    private String authCode;

    /** validates the input and requests an access token */
    final void login() {
    	try {
	    	String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();
			// The account is checked first, so with both fields empty only the account message is
			// shown.
			if (StringUtils.isEmpty(account)) {
				StringUtils.showToast(this, R.string.login_please_input_account);
				return;
			}
			
			if (StringUtils.isEmpty(password)) {
				StringUtils.showToast(this, R.string.login_please_input_password);
				return;
			}
			
			authCode = KeyEncryptor.encrypt(account, password);
			api.fetchAccessToken(authCode);
    	} catch (Exception ex) {
    	}
    }

	@Override
	public final void onUploadResult(Object result, int status,
			int requestCode) {
		// Only token results are handled; any other object type is ignored.
		if (result instanceof Oauth2AccessToken) {
			Oauth2AccessToken accessToken = (Oauth2AccessToken) result;
			// The returned token carries no auth code of its own here, so the one built in login()
			// is attached before saving.
			accessToken.setCode(authCode);
			AccessTokenPrefs.saveToken(this, accessToken);
			App.getInstance().setAccessToken(accessToken);
			
			openActivity(LoginPreLoadActivity.class);
			// Marks the session as validated now and in the foreground in validPrefs; commit
			// writes synchronously before the activity finishes.
			SharedPreferences.Editor editor = validPrefs.edit();
			editor.putBoolean("background", false);
			editor.putLong("valid_last_time", System.currentTimeMillis());
			editor.commit();
			setResult(RESULT_OK);
			finish();
			DeviceInfoCollector.saveActionLog(this, "p7b1");
		}
	}
	
	@Override
	public final void onUploadResult(String errors, int status,
			int requestCode) {
		// A LoginType name for the status code replaces the server message when one exists. The
		// log falls back to "onError" if both are empty.
		String newErr = LoginType.getName(status);
		errors = TextUtils.isEmpty(newErr) ? errors : newErr;
		Logger.info(getClass(), TextUtils.isEmpty(errors) ? "onError" : errors);
		StringUtils.showToast(this, errors);
	}
}
