/*
 * Runs the last step of phone registration. It checks the password length and calls registerPhone
 * with the digest of the verification code handed over by the code screen. The MailApi callback
 * fires twice in sequence. First a JSON string arrives; when its `r` is 0, a value is derived from
 * phone and password with KeyEncryptor, stored in `code` and used to request an access token. Then
 * an Oauth2AccessToken arrives, receives that same value, is saved to preferences and to App, and
 * LoginPreLoadActivity opens.
 */
package com.sina.mail;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.style.RegisterEditStyle;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.HmacSha1Util;
import com.sina.mail.utils.KeyEncryptor;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码页面。
 */
public class RegisterPasswordActivity extends BaseActivity implements OnClickListener, UploadCallback {
    private MailApi codePresenter;

    private TextView phoneView;
    private EditText passwordView;

    private String phone;
    private String password;
    /**
     * Holds the verification code from the intent until registration succeeds, then the
     * KeyEncryptor result that the token branch attaches to the token.
     */
    private String code;
    private boolean isBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_password);
        DeviceInfoCollector.saveActionLog(this, "p5");
    }

    @Override
    protected final void initView() {
        phoneView = (TextView) findViewById(R.id.tvPhone);
        passwordView = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnNext).setOnClickListener(this);

        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        ThemeManager.applyMainBackground(findViewById(R.id.llContent));
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        RegisterEditStyle.applyEditTextBackground(passwordView);
    }

    @Override
    protected final void initData() {
        this.phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        isBind = getIntent().getBooleanExtra("isBind", false);

        String text = getString(R.string.thank_register_mail);
        // The phone number is wrapped in a red font tag and placed between two string resources;
        // Html.fromHtml turns the joined markup into styled text.
        String phoneStr = "<font color='red'>" + phone + "</font>";
        String pwdConfirmStr = getString(R.string.thank_register_mail_set_password);
        String htmlString = text + phoneStr + pwdConfirmStr;
        phoneView.setText(Html.fromHtml(htmlString));

        codePresenter = new MailApi(this);
        // Both the registration reply and the later token reply come back to this activity's
        // onUploadResult.
        codePresenter.setCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 提交创建帐号 */
            case R.id.btnNext:
                password = passwordView.getText().toString();
                // Accepted lengths are 6 to 16 inclusive: "abcde" (5) or a 17-character entry
                // opens the error dialog, while "abcdef" is sent.
                if (password.length() < 6 || password.length() > 16) {
                    DialogUtils.showMessageDialog(this, R.string.input_password_error_dialog, null);
                } else {
                    // Hashed with the same helper and key string as on the code screen.
                    codePresenter.registerPhone(phone, HmacSha1Util.hmacSha1(code, "YOUR_SIGN_KEY"), password, !isBind);
                    DeviceInfoCollector.saveActionLog(this, "p5b1");
                }
                break;
        }
    }

    @Override
    public final void onUploadResult(Object o, int status, int requestCode) {
        if (o instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject(((String) o));
                int r = jsonObject.getInt("r");
                String d = jsonObject.getString("d");
                if (r == 0) {
                    try {
                        // Overwrites `code`; the Oauth2AccessToken branch below reads this value,
                        // so this assignment must come before the token reply.
                        code = KeyEncryptor.encrypt(phone, password);
                        codePresenter.fetchAccessToken(code);
                    } catch (Exception e) {
                    }
                } else {
                    // A nonzero `r` shows the server's `d` text and leaves the user on this screen
                    // to retry.
                    DialogUtils.showTextDialog(this, d, null);
                }
            } catch (JSONException e) {
                Logger.error(getClass(), e.getMessage());
            }
        } else if (o instanceof Oauth2AccessToken) {
            Oauth2AccessToken token = (Oauth2AccessToken) o;
            // The token gets the encrypted value before it is saved, so both the stored copy and
            // the App copy carry it.
            token.setCode(code);
            AccessTokenPrefs.saveToken(this, token);
            App.getInstance().setAccessToken(token);
            openActivity(LoginPreLoadActivity.class);
            // Closing this screen after opening the preload screen keeps the registration pages
            // out of the back stack from here on.
            finish();
        }
    }

    @Override
    public final void onUploadResult(String text, int status, int requestCode) {
        StringUtils.showToast(this, text);
    }

    @Override
    public void actionFinish(View view) {
        super.actionFinish(view);
        DeviceInfoCollector.saveActionLog(this, "p5b2");
    }
}
