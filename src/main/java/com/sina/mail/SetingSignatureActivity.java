/*
 * Lets the user edit the mail signature of the current account. The stored HTML signature is shown
 * as styled text in an edit box. The save button turns the typed text back into paragraphs, checks
 * the length and stores the result. Theme styles are applied to the title bar, back button,
 * content area and edit box, and action logs are written on open, on save and on back.
 */
package com.sina.mail;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.mailops.MailHtmlBuilder;
import com.sina.mail.style.RegisterEditStyle;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.StringUtils;

public class SetingSignatureActivity extends BaseActivity implements View.OnClickListener {
    private EditText signatureEdit;
    private String signatureText;
    private AccountManager signatureStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {// 签名设置页面
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_signature);

        DeviceInfoCollector.saveActionLog(this, "p26");//埋点数据
    }

    @Override
    protected final void initView() {
        findViewById(R.id.btnSave).setOnClickListener(this);
        signatureEdit = (EditText) findViewById(R.id.edit);
        // Applies the theme as soon as the edit box is found, because onDataRefresh styles
        // signatureEdit and needs it set.
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
        RegisterEditStyle.applyEditTextBackground(signatureEdit);
    }

    @Override
    protected final void initData() {
        signatureStore = new AccountManager(this);
        // Html.fromHtml turns the stored HTML into styled text, so the user edits visible text
        // rather than tags.
        signatureEdit.setText(Html.fromHtml(signatureStore.getCurrentSignature()));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave://保存用户签名
                signatureText = MailHtmlBuilder.textToParagraphs(signatureEdit.getText().toString());
                // The 512 limit is checked on the string returned by textToParagraphs, not on the
                // typed text; when it is too long nothing is saved and the page stays open so the
                // user can shorten it.
                if (signatureText.length() > 512) {
                    StringUtils.showToast(this, R.string.signature_faild_length_prompt);
                } else {
                    signatureStore.setSignature(signatureText);// 保存签名
                    StringUtils.showToast(this, R.string.save_to_success);
                    finish();
                }
                // This log entry is written on every save tap, whether or not the save went
                // through.
                DeviceInfoCollector.saveActionLog(this, "p26b1");
                break;
        }
    }

    @Override
    public void actionFinish(View view) {
        super.actionFinish(view);
        DeviceInfoCollector.saveActionLog(this, "p26b2");
    }
}
