/*
 * Connects the account list to the login screen. Each of the two buttons opens
 * SetingLoginAuthorizeActivity for a result with request code 1 when a network is present. A
 * RESULT_OK result is handed back unchanged to this screen's caller before this screen closes.
 */
package com.sina.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.StringUtils;

/**
 * 添加帐号主界面。
 */
public class SetingAccountAddActivity extends BaseActivity implements OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_account_add);
    }

    @Override
    protected final void initView() {
        findViewById(R.id.btnAddAccount1).setOnClickListener(this);
        findViewById(R.id.btnAddAccount2).setOnClickListener(this);
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.titleLayout));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
    }

    @Override
    protected final void initData() {

    }

    @Override
    public void onClick(View v) {
        // Both buttons take the same path, since the clicked view is never checked; -1 means no
        // network.
        if (NetworkUtils.getNetworkType(this) == -1) {
            StringUtils.showToast(this, R.string.not_network_prmpt);
        } else {
            // The login screen's result comes back to onActivityResult below under request code 1.
            openActivityForResult(SetingLoginAuthorizeActivity.class, 1);
            DeviceInfoCollector.saveActionLog(this, "p25b5");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                // Only a successful result is forwarded; a cancelled login leaves this screen
                // open.
                if (resultCode == Activity.RESULT_OK) {
                    // Passing the received intent on keeps its "data" extra, which
                    // SetingAccountActivity reads as the new token.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
