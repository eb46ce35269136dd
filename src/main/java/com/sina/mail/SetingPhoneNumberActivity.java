/*
 * Shows the phone-based mail address of the current account and fills the layout's prompt text
 * with its phone number. Both values come from the token that AccountManager reports as current,
 * read once in initView, and the screen has no actions.
 */
package com.sina.mail;

import android.os.Bundle;
import android.widget.TextView;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.StringUtils;

/**
 * 设置手机邮箱界面类 
 */
public class SetingPhoneNumberActivity extends BaseActivity {
	private TextView phoneText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_phone_number);
    }
	
	/**
     * 初始化界面
     * 只是简单界面，可以不用做设置事件
     */
    @Override
	protected final void initView() {
    	phoneText = (TextView)findViewById(R.id.tvPhone);
    	AccountManager accountManager = new AccountManager(this);
    	Oauth2AccessToken token = accountManager.getCurrentToken();
    	// The address is the number followed by a fixed suffix. It is shown only when a token with
    	// a non-empty number exists; otherwise the layout's own text stays.
    	if(token != null && !StringUtils.isEmpty(token.getPhone_number())){
    		phoneText.setText(token.getPhone_number()+"@sina.cn");
    	}
    	TextView textView = (TextView)findViewById(R.id.tvPrompt);
    	// The prompt's layout text is used as a format string and filled with the number, or with
    	// an empty string when there is no token.
    	String text = textView.getText().toString().trim();
    	text = String.format(text, token != null ? token.getPhone_number() : "");
    	textView.setText(text);
    	onDataRefresh();
	}

    /**
     * 加载资源文件
     */
    @Override
	protected final void onDataRefresh() {
		ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
		ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
	}

    /**
     * 初始化数据
     * 无操作（方法保留）
     */
	@Override
	protected final void initData() {
	}
}
