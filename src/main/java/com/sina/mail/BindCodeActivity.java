/*
 * Lets the user type the verification code for the phone number passed in the "phone" extra and
 * bind that number to the account. initData wires MailApi with this activity as the callback, and
 * it starts a countdown that blocks the resend link until onCounterFinish sets canResend. Next
 * sends an HMAC of the code to bindPhone. Resend asks for a new code under request code 21.
 * onUploadResult tells the two replies apart by that code. A successful bind stores the number and
 * opens BindSuccessActivity.
 */
package com.sina.mail;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.style.RegisterEditStyle;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.HmacSha1Util;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import org.json.JSONObject;

public class BindCodeActivity extends BaseActivity implements View.OnClickListener, UploadCallback {

    /**
     * 重新获取验证码时间间隔,默认一分钟
     */
    long resendIntervalMillis = 60 * 1000;
    /**
     * Records the phone number locally, and only after the server reports a successful bind.
     */
    private AccountManager bindHelper;
    /**
     * False while a countdown runs; onClick reads it to choose between resending and showing the
     * wait message.
     */
    boolean canResend = false;
    private String phone;
    private TextView phoneView;
    private TextView resendView;
    private EditText codeInput;
    private MailApi presenter;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_code);
    }

    @Override
    protected final void initView() {
        phoneView = (TextView) findViewById(R.id.tvPhone);
        codeInput = (EditText) findViewById(R.id.tvCode);
        resendView = (TextView) this.findViewById(R.id.tvAgainCode);
        // Underlines the resend text so it reads as a link.
        resendView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resendView.setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        phoneView = (TextView) findViewById(R.id.tvPhone);
        // Runs after codeInput is found, because onDataRefresh styles the input box.
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.titleLayout));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
        RegisterEditStyle.applyEditTextBackground(codeInput);
    }

    @Override
    protected final void initData() {
        // An empty phone closes the screen, but finish does not stop this method, so the setup
        // below still runs.
        phone = getIntent().getStringExtra("phone");
        if (StringUtils.isEmpty(phone)) {
            finish();
        }
        bindHelper = new AccountManager(this);
        presenter = new MailApi(this);
        presenter.setCallback(this);
        phoneView.setText(phone);
        // Blocks the resend link from the moment the screen opens until the first countdown ends.
        startResendCountdown();
    }

    /**
     * Clears canResend before the timer starts, so a tap during the countdown shows the wait
     * message instead of sending.
     */
    private void startResendCountdown() {
        canResend = false;
        // The timer gets this activity so that onCounterFinish can turn resending back on when the
        // time is up.
        new BindCodeCountDownTimer(this).start();
    }

    /**
     * The countdown has ended: the resend link sends again.
     */
    final void onCounterFinish() {
        canResend = true;
    }

    @Override
    public void onClick(View viewButton) {
        switch (viewButton.getId()) {
            case R.id.btnNext:
                code = codeInput.getText().toString();
                // Input that is only whitespace counts as empty, but the untrimmed text is what
                // gets hashed.
                if (!StringUtils.isEmpty(code.trim())) {
                    // Only an HMAC-SHA1 of the typed code under a fixed key goes to the server,
                    // not the raw code.
                    presenter.bindPhone(phone, HmacSha1Util.hmacSha1(code, "YOUR_BIND_CODE_KEY"));
                } else {
                    StringUtils.showToast(this, R.string.please_input_code);
                }
                break;
            case R.id.tvAgainCode:
                if (canResend) {
                    // Tag 21 marks the reply as a resend, so onUploadResult shows a toast for it
                    // instead of running the bind-success path.
                    presenter.setRequestCode(21);
                    presenter.requestPhoneVerification(phone, false);
                    startResendCountdown();
                } else {
                    // The wait message shows the interval in seconds: 60 * 1000 / 1000 gives 60.
                    StringUtils.showToast(this, getString(R.string.try_again_code_interval, String.valueOf(resendIntervalMillis / 1000)));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onUploadResult(Object data, int result, int requestCode) {
        try {
            if (data instanceof String) {
                data = new JSONObject((String) data);
                int r = ((JSONObject) data).getInt("r");
                String d = ((JSONObject) data).getString("d");

                switch (requestCode) {
                    case 21:
                        if (r == 0) {
                            StringUtils.showToast(this, R.string.send_code_success);
                        } else {
                            DialogUtils.showTextDialog(this, d, null);
                        }
                        // Returning here keeps a resend reply from falling through to the bind
                        // handling below.
                        return;
                    default:
                        break;
                }

                // Any request code other than 21 is treated as the bind reply.
                if (r == 0) {
                    bindHelper.setPhoneNumber(phone);
                    StringUtils.showToast(this, "绑定手机号成功");
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    openActivityWithExtras(BindSuccessActivity.class, bundle);
                    finish();
                } else {
                    // On a failed bind with an empty "d", the user sees nothing.
                    if (!StringUtils.isEmpty(d)) {
                        DialogUtils.showTextDialog(this, d, null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(getClass(), e.getMessage());
        }
    }

    /**
     * Plain-text replies are shown directly as a toast.
     */
    @Override
    public final void onUploadResult(String msg, int result, int requestCode) {
        StringUtils.showToast(this, msg);
    }

}
