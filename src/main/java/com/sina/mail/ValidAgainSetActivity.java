/*
 * Lets the user set or clear the four-digit PIN that the lock screen checks. Keypad taps build
 * inputPassword, and the set button is shown only once four digits are entered. Confirming stores
 * the MD5 of the PIN under valid_again_password in the mail_valid_again preferences; clearing
 * wipes that file after a confirm dialog. Each change to the entry is sent to the handler as a
 * message. initView also sends stored error logs, an id made from the MAC address and the app
 * version name through MailApi.collectData.
 */
package com.sina.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.mail.api.MailApi;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.ErrorLog;
import com.sina.mail.style.AccountItemStyle;
import com.sina.mail.utils.LogJsonUtil;
import com.sina.mail.utils.Md5Util;
import com.sina.mail.utils.StringUtils;

import java.math.BigInteger;
import java.util.List;

public class ValidAgainSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The digit cap in onKeyInput and the set-button threshold both use this length.
     */
    private final int pinLength = 4;

    private String inputPassword = "";
    Handler handler;
    TextView passwordText;

    Button setButton;

    MailApi apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valid_again_set);
    }

    @Override
    protected final void initView() {
        findViewById(R.id.btnPs0).setOnClickListener(this);
        findViewById(R.id.btnPs1).setOnClickListener(this);
        findViewById(R.id.btnPs2).setOnClickListener(this);
        findViewById(R.id.btnPs3).setOnClickListener(this);
        findViewById(R.id.btnPs4).setOnClickListener(this);
        findViewById(R.id.btnPs5).setOnClickListener(this);
        findViewById(R.id.btnPs6).setOnClickListener(this);
        findViewById(R.id.btnPs7).setOnClickListener(this);
        findViewById(R.id.btnPs8).setOnClickListener(this);
        findViewById(R.id.btnPs9).setOnClickListener(this);
        findViewById(R.id.btnDel).setOnClickListener(this);

        setButton = (Button) findViewById(R.id.btnValidSet);
        setButton.setOnClickListener(this);
        findViewById(R.id.btnValidClear).setOnClickListener(this);

        passwordText = (TextView) findViewById(R.id.tvShowpas);
        // The handler and setButton must exist before initData runs, since it sends through the
        // handler and hides the button.
        handler = new ValidAgainSetHandler(this);

        initData();
        List<ErrorLog> logs =
                App.getInstance().getDataStore().getErrorLogs("0", "100");
        apiClient = new MailApi(this);
        // MAC 地址去掉冒号后按十六进制转为十进制字符串
        String macAddress = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        String macId;
        if (macAddress != null) {
            // Removes the colons and reads the hex digits as one number, e.g. "00:00:00:00:01:0a"
            // becomes "10a", which is 266 in decimal; a null address gives an empty id.
            macId = new BigInteger(macAddress.replaceAll(":", ""), 16).toString(10);
        } else {
            macId = "";
        }
        apiClient.collectData(macId, LogJsonUtil.errorLogToJson(logs),
                getVersionName(this));

        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        AccountItemStyle.applyTitleBackground(findViewById(R.id.rlTitle));
        AccountItemStyle.applyBackButton(findViewById(R.id.btnBack));
        AccountItemStyle.applyMainBackground(findViewById(R.id.centent));
        AccountItemStyle.applyTextViewTextColor(findViewById(R.id.textView2));
        AccountItemStyle.applyTextViewTextColor(findViewById(R.id.tvShowpas));
        AccountItemStyle.applyButtonTextColor(findViewById(R.id.btnDel));
        AccountItemStyle.applyButtonTextColor(findViewById(R.id.btnValidSet));
        AccountItemStyle.applyButtonTextColor(findViewById(R.id.btnValidClear));
    }

    // 获取当前应用程序的版本号
    private static String getVersionName(Context mContext) {
        String version = "";
        try {
            PackageInfo pi;

            PackageManager pm = mContext.getPackageManager();
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;

            if (TextUtils.isEmpty(version)) {
                version = "";
            }

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return version;
    }

    @Override
    protected final void initData() {
        inputPassword = "";
        Message msg = new Message();
        msg.obj = inputPassword;
        handler.sendMessage(msg);
        setButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Drops any half-typed PIN each time the page comes back to the front.
        initData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPs0:
                onKeyInput("0");
                break;
            case R.id.btnPs1:
                onKeyInput("1");
                break;
            case R.id.btnPs2:
                onKeyInput("2");
                break;
            case R.id.btnPs3:
                onKeyInput("3");
                break;
            case R.id.btnPs4:
                onKeyInput("4");
                break;
            case R.id.btnPs5:
                onKeyInput("5");
                break;
            case R.id.btnPs6:
                onKeyInput("6");
                break;
            case R.id.btnPs7:
                onKeyInput("7");
                break;
            case R.id.btnPs8:
                onKeyInput("8");
                break;
            case R.id.btnPs9:
                onKeyInput("9");
                break;
            case R.id.btnDel:
                onKeyInput("d");
                break;
            case R.id.btnValidClear:
                new AlertDialog.Builder(this).setMessage("确定要清除密码？")
                        .setPositiveButton("确定", new ValidAgainSetConfirmListener(this))
                        .setNegativeButton("取消", null).create().show();
                break;
            case R.id.btnValidSet:
                // Checked again here, apart from the button's visibility; with fewer than four
                // digits nothing is stored.
                if (inputPassword.length() < 4) {
                    StringUtils.showToastMessage(this, "密码长度不足四位");
                } else {
                    SharedPreferences setPreferences =
                            getSharedPreferences("mail_valid_again", Context.MODE_APPEND);
                    SharedPreferences.Editor edit = setPreferences.edit();
                    // Only the MD5 hash is stored; ValidAgainActivity hashes the typed digits the
                    // same way and compares the two strings.
                    edit.putString("valid_again_password", Md5Util.md5(inputPassword));
                    edit.commit();
                    initData();
                    StringUtils.showToastMessage(this, "设置成功");
                }
        }
    }

    /**
     * Takes the activity explicitly. edit.clear removes every key in the mail_valid_again file,
     * not only the password, and then the entry is reset.
     */
    static void clearPassword(ValidAgainSetActivity activity) {
        SharedPreferences.Editor edit =
                activity.getSharedPreferences("mail_valid_again", Context.MODE_APPEND).edit();
        edit.clear();
        edit.commit();
        activity.initData();
        StringUtils.showToastMessage(activity, "清除成功");
    }

    /**
     * @param digit （键盘输入的数字如果小于四位则添加在当前值的后面）
     */
    private void onKeyInput(String digit) {
        // Example: "123" plus "4" gives "1234" and shows the set button; a further "5" is ignored;
        // "d" then gives "123" and hides the button again.
        if ("d".equals(digit)) {
            if (this.inputPassword.length() > 0)
                this.inputPassword =
                        this.inputPassword.substring(0, this.inputPassword.length() - 1);
        } else {
            if (this.inputPassword.length() < pinLength)
                this.inputPassword += digit;
        }
        if (this.inputPassword.length() >= pinLength) {
            setButton.setVisibility(View.VISIBLE);
        } else {
            setButton.setVisibility(View.GONE);
        }
        // Every key press, even an ignored one, sends the current entry to the handler.
        Message msg = new Message();
        msg.obj = this.inputPassword;
        handler.sendMessage(msg);
    }
}
