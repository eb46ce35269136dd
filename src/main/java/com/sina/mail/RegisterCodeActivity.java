/*
 * Runs the verification-code step of phone registration or binding. It shows the phone number from
 * the intent and sends the HMAC-SHA1 digest of the entered code through MailApi. A countdown
 * started in initData and restarted after each resend holds `canResend` false until
 * `onCountDownFinish` sets it, so the resend link only sends after the timer ends. Server replies
 * come back to `onUploadResult`, where request code 21 marks a resend reply and any other code is
 * treated as the verification reply. A successful verification forwards phone, raw code and
 * `isBind` to RegisterPasswordActivity and closes this screen.
 */
package com.sina.mail;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.style.RegisterEditStyle;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.HmacSha1Util;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import org.json.JSONObject;

/**
 * 验证码页面。
 */
public class RegisterCodeActivity extends BaseActivity implements OnClickListener,
        UploadCallback {
    private TextView phoneView;
    private TextView codeView;
    private TextView againCodeView;

    private MailApi codePresenter;
    private String phone;
    /**
     * Raw text the user typed, not its digest; it is forwarded unchanged to the password screen
     * after a successful verification.
     */
    private String code;
    /**
     * Read from the intent with a default of false; both API calls receive its negation, so a
     * missing extra sends true.
     */
    private boolean isBind;

    /**
     * False while a countdown runs: it is cleared at every countdown start and set again only by
     * onCountDownFinish.
     */
    boolean canResend = false;
    /**
     * 60 * 1000 = 60000 ms; here it only feeds the toast text, where 60000 / 1000 gives "60".
     */
    long resendInterval = 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_code);
        DeviceInfoCollector.saveActionLog(this, "p4");
    }

    @Override
    protected final void initView() {
        phoneView = (TextView) findViewById(R.id.tvPhone);
        codeView = (TextView) findViewById(R.id.tvCode);
        againCodeView = (TextView) findViewById(R.id.tvAgainCode);
        // Underlines the resend text so it reads as a link; the click goes through onClick like
        // the next button.
        againCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        againCodeView.setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        phoneView = (TextView) findViewById(R.id.tvPhone);

        // Theme styling runs only after the views above are found, because onDataRefresh styles
        // codeView.
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        ThemeManager.applyMainBackground(findViewById(R.id.llContent));
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        // Styles the code entry field, which was looked up in initView.
        RegisterEditStyle.applyEditTextBackground(codeView);
    }

    @Override
    protected final void initData() {
        isBind = getIntent().getBooleanExtra("isBind", false);
        phone = getIntent().getStringExtra("phone");
        // A null or empty phone extra closes the screen, since every request below needs the
        // number.
        if (StringUtils.isEmpty(phone)) {
            finish();
        }

        // The callback is this activity, so replies from both verifyPhone and
        // requestPhoneVerification land in onUploadResult.
        codePresenter = new MailApi(this);
        codePresenter.setCallback(this);
        phoneView.setText(phone);
        // The countdown starts on entry, so the first resend is blocked until the timer's first
        // cycle ends.
        startResendCountdown();
    }

    private void startResendCountdown() {
        // Cleared before the timer starts so a second tap during the new cycle only shows the wait
        // toast.
        canResend = false;
        new RegisterCodeCountDownTimer(this).start();
    }

    /**
     * The countdown has ended: the resend link sends again.
     */
    final void onCountDownFinish() {
        // Called by the RegisterCodeCountDownTimer built in startResendCountdown, which receives
        // this activity.
        canResend = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 下一步 */
            case R.id.btnNext:
                code = codeView.getText().toString();
                // Only the emptiness check uses the trimmed text; the untrimmed text is what gets
                // hashed and kept, so " 1234 " is sent with its spaces.
                if (!StringUtils.isEmpty(code.trim())) {
                    codePresenter.verifyPhone(phone, HmacSha1Util.hmacSha1(code, "YOUR_SIGN_KEY"), !isBind);
                    DeviceInfoCollector.saveActionLog(this, "p4b1");
                } else {
                    StringUtils.showToast(this, R.string.input_code);
                }
                break;
            /* 重发验证码 */
            case R.id.tvAgainCode:
                if (canResend) {
                    // The request code is set before the request so its reply reaches the
                    // MSG_WHAT_SEND_CODE branch instead of the verification branch.
                    codePresenter.setRequestCode(MSG_WHAT_SEND_CODE);
                    codePresenter.requestPhoneVerification(phone, !isBind);

                    startResendCountdown();
                } else {
                    // With the 60000 ms interval the message is filled with "60".
                    StringUtils.showToast(this, getString(R.string.try_again_code_interval, String.valueOf(resendInterval / 1000)));
                }
                break;
        }

    }

    private static final int MSG_WHAT_SEND_CODE = 21;

    @Override
    public final void onUploadResult(Object o, int status, int requestCode) {
        try {
            if (o instanceof String) {
                JSONObject json = new JSONObject((String) o);
                // Replies are JSON with an int `r`, where 0 means success, and a text `d` shown in
                // a dialog on failure. A missing key throws and ends in the catch below.
                int r = json.getInt("r");
                String d = json.getString("d");

                switch (requestCode) {
                    case MSG_WHAT_SEND_CODE:
                        if (r == 0) {
                            StringUtils.showToast(this, R.string.send_code_success);
                        } else {
                            DialogUtils.showTextDialog(this, d, null);
                        }
                        break;

                    default:
                        if (r == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            // Passes the raw code, not its digest; the password screen hashes it
                            // again for registerPhone.
                            bundle.putString("code", code);
                            bundle.putBoolean("isBind", isBind);

                            openActivityWithExtras(RegisterPasswordActivity.class, bundle);
                            finish();
                        } else {
                            DialogUtils.showTextDialog(this, d, null);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Parse failures are only logged; no message reaches the user.
            Logger.error(getClass(), e.getMessage());
        }
    }

    @Override
    public final void onUploadResult(String text, int status, int requestCode) {
        // Plain-text replies go straight to a toast, whatever the request code.
        StringUtils.showToast(this, text);
    }

    @Override
    public void actionFinish(View view) {
        super.actionFinish(view);
        DeviceInfoCollector.saveActionLog(this, "p4b2");
    }
}
