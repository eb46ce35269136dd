/*
 * Locks the app behind a four-digit PIN. Keypad taps append digits to a list and the delete key
 * removes the last one. On the fourth digit, the MD5 of the digits is compared with the hash
 * stored under valid_again_password in the mail_valid_again preferences. A match records the
 * unlock time, clears the background flag and closes the screen; a mismatch empties the entry and
 * shows an error toast. The Back key is swallowed, and dot updates and messages go through the
 * handler created in initView.
 */
package com.sina.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.style.AccountItemStyle;
import com.sina.mail.utils.Md5Util;

import java.util.ArrayList;
import java.util.List;

public class ValidAgainActivity extends BaseActivity implements View.OnClickListener {
    Handler handler;
    /**
     * pinLength      密码长度
     * savedPassword  存储的密码
     */
    private final int pinLength = 4;
    private String savedPassword;
    /**
     * Holds the digits typed so far, one string per key and at most pinLength entries.
     */
    List<String> inputDigits = new ArrayList<String>();
    private StringBuffer inputBuffer = new StringBuffer();
    private ImageView dot1, dot2, dot3, dot4;

    List<ImageView> dots = new ArrayList<ImageView>();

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
                // "d" is the delete marker, which onKeyInput handles apart from the digits.
                onKeyInput("d");
                break;
        }
    }

    /*主键盘输入操作  数字1-9，0，以及删除*/
    private void onKeyInput(String digit) {
        if ("d".equals(digit)) {
            if (inputDigits.size() > 0) {
                // Removes only the newest digit; an empty list is left as it is.
                inputDigits.remove(inputDigits.size() - 1);
                updatePasswordDots();
            }
        } else {
            /**
             * 如果输入的密码小于规定的密码长度就把密码添加进入,同时刷新数据
             */
            if (inputDigits.size() < pinLength) {
                inputDigits.add(digit);
                updatePasswordDots();
            }
            //如果密码输入满4位，判断密码是否一致
            if (inputDigits.size() == pinLength) {
                updatePasswordDots();
                String input = "";
                // Joins the digits in the order typed, e.g. 1, 9, 0, 5 give "1905", and the MD5 of
                // that string is compared with the stored hash.
                for (int i = 0; i < pinLength; i++) {
                    input += inputDigits.get(i);
                }
                boolean isValida = false;
                if (Md5Util.md5(input).equals(savedPassword)) {
                    isValida = true;
                } else {
                    // A wrong PIN resets the entry, so the next key starts a fresh four-digit
                    // attempt.
                    inputBuffer.delete(0, inputBuffer.length());
                    inputDigits.clear();
                    Toast.makeText(ValidAgainActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                }
                if (isValida) {
                    SharedPreferences.Editor edit = validPrefs.edit();
                    edit.putBoolean("background", false);
                    // Before closing, stores the unlock time in milliseconds and sets the
                    // background flag to false.
                    edit.putLong("valid_last_time", System.currentTimeMillis());
                    edit.commit();
                    finish();
                }
            }
        }
        Message msg = new Message();
        msg.obj = inputBuffer.toString();
        handler.sendMessage(msg);
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so this screen cannot be left that way; all other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 当按键是BACK键时
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valid_agian);
        SharedPreferences mailvalidPrefs =
                getSharedPreferences("mail_valid_again", Context.MODE_APPEND);
        // Read once in onCreate; it stays null when no PIN has been set.
        savedPassword = mailvalidPrefs.getString("valid_again_password", null);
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
        //输入密码点
        dot1 = (ImageView) findViewById(R.id.pwdnull1);
        dot2 = (ImageView) findViewById(R.id.pwdnull2);
        dot3 = (ImageView) findViewById(R.id.pwdnull3);
        dot4 = (ImageView) findViewById(R.id.pwdnull4);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);

        // Must be created before updatePasswordDots, which posts through it, and before any key
        // press, since onKeyInput also sends to it.
        handler = new ValidAgainHandler(this);

        updatePasswordDots();
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        AccountItemStyle.applyTextViewTextColor(findViewById(R.id.textView2));
        AccountItemStyle.applyMainBackground(findViewById(R.id.centent));
        AccountItemStyle.applyButtonTextColor(findViewById(R.id.btnDel));
    }

    @Override
    protected final void initData() {
    }

    private void updatePasswordDots() {
        //更新进入程序输入的密码点
        handler.post(new PasswordDotsUpdater(this));
    }
}
