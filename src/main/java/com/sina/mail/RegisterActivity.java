/*
 * Takes a phone number, checks it locally and asks the server through MailApi to send a
 * verification code. The JSON reply decides the next step. Status 0 opens RegisterCodeActivity
 * with the phone and the bind flag; codes 11660 and 11674 show an already-registered dialog, and
 * 11675 shows an already-bound dialog with continue, login and cancel. Any other status shows the
 * server's message, and a failed request shows its error as a toast.
 */
package com.sina.mail;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.style.ButtonThemeHelper;
import com.sina.mail.style.RegisterEditStyle;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.PhoneValidator;
import com.sina.mail.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, UploadCallback {

    private EditText phoneInput;

    /**
     * The number as read when Next is pressed; it is passed on to the code screen together with
     * bindFlag under the key isBind.
     */
    String phone;
    boolean bindFlag;
    /**
     * Created in initView with this activity as its callback, so every reply arrives in one of the
     * onUploadResult methods.
     */
    MailApi registerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        DeviceInfoCollector.saveActionLog(this, "p2");
    }

    @Override
    protected final void initView() {
        registerPresenter = new MailApi(this);
        registerPresenter.setCallback(this);

        findViewById(R.id.btnNext).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.edPhone);

        // Theming runs after phoneInput is found, since onDataRefresh styles it.
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        RegisterEditStyle.applyMainBackground(findViewById(R.id.llContent));
        RegisterEditStyle.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        RegisterEditStyle.applyEditTextBackground(findViewById(R.id.tvAcreCode));
        RegisterEditStyle.applyEditTextBackground(findViewById(R.id.tvAcreName));
        RegisterEditStyle.applyEditTextBackground(phoneInput);
    }

    @Override
    protected final void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnNext:
            // An empty field and a number PhoneValidator rejects each get their own message
            // dialog; only a number passing both checks is sent.
            phone = phoneInput.getText().toString();
            if (StringUtils.isEmpty(phone)) {
                DialogUtils.showMessageDialog(this, R.string.register_phone_empty_prompt, null);
            } else if (!PhoneValidator.isValid(phone)) {
                DialogUtils.showMessageDialog(this, R.string.register_phone_faild_prompt, null);
            } else {
                registerPresenter.requestPhoneVerification(phone, true);
                DeviceInfoCollector.saveActionLog(this, "p2b1");
                DeviceInfoCollector.saveActionLog(this, "p2t1");
            }
            break;
        }
    }

    @Override
    public final void onUploadResult(Object result, int statusCode, int op) {
        if (result instanceof String) {
            try {
                JSONObject object = new JSONObject((String) result);

                // r is the status code and d is the server's message for it.
                int status = object.getInt("r");
                String description = object.getString("d");

                Dialog mDialog = null;
                View view;
                switch (status) {
                case 0:
                    // Success moves on to code entry, carrying the number and the bind flag.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBind", bindFlag);
                    bundle.putString("phone", phone);
                    openActivity(RegisterCodeActivity.class, bundle);
                    break;
                case 11660:
                case 11674:
                    // Both codes show the same already-registered dialog; each button listener
                    // receives the dialog so it can close it.
                    view = LayoutInflater.from(this).inflate(R.layout.register_already_register_pop,
                            null);
                    ButtonThemeHelper.applyChooseFolderBackground(view);
                    mDialog = DialogUtils.showViewDialog(this, view);
                    view.findViewById(R.id.btnLogin).setOnClickListener(
                            new RegisterSuccessClickListener(this, mDialog));
                    view.findViewById(R.id.btnCancel).setOnClickListener(
                            new RegisterDismissClickListener(this, mDialog));
                    DeviceInfoCollector.saveActionLog(this, "p6");
                    break;
                case 11675:
                    // An already-bound number offers continue, login or cancel, each listener
                    // again holding the dialog.
                    view = LayoutInflater.from(this).inflate(R.layout.register_already_bind_pop,
                            null);
                    ButtonThemeHelper.applyChooseFolderBackground(view);
                    mDialog = DialogUtils.showViewDialog(this, view);
                    view.findViewById(R.id.btnContinue).setOnClickListener(
                            new RegisterRetryClickListener(this, mDialog));
                    view.findViewById(R.id.btnLogin).setOnClickListener(
                            new RegisterLoginClickListener(this, mDialog));
                    view.findViewById(R.id.btnCancel).setOnClickListener(
                            new RegisterCancelClickListener(this, mDialog));
                    DeviceInfoCollector.saveActionLog(this, "p3");
                    break;
                default:
                    StringUtils.showToast(this, description);
                    break;
                }
            } catch (JSONException e) {
                // Only JSON errors are caught, so a reply that is not JSON is logged and otherwise
                // ignored.
                Logger.error(getClass(), e.getMessage());
            }
        }
    }

    @Override
    public final void onUploadResult(String message, int state, int op) {
        // Failures of the request itself only show the message.
        StringUtils.showToast(this, message);
    }

    @Override
    public void actionFinish(View view) {
        super.actionFinish(view);
        DeviceInfoCollector.saveActionLog(this, "p2b2");
    }
}
