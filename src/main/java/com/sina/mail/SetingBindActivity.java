/*
 * Collects a phone number to bind to the current mail account, checks it locally and asks the
 * server through MailApi to send a verification code. initView creates the MailApi and registers
 * this activity as its callback, so both onUploadResult overloads receive the reply. On success
 * the number is passed on to BindCodeActivity and this screen closes.
 */
package com.sina.mail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.style.RegisterEditStyle;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.PhoneValidator;
import com.sina.mail.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class SetingBindActivity extends BaseActivity implements View.OnClickListener, UploadCallback {
	private EditText phoneEdit;								//手机号码
	/**
	 * Holds the number from the last Next click; the success callback forwards this field rather
	 * than reading the input box again.
	 */
	private String phone;									//获取到的手机号码	
	/** 网络请求接口 */
	private MailApi requestHelper;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_bind);
    }
	
	/**
     * 初始化界面
     */
    @Override
	protected final void initView() {
		requestHelper = new MailApi(this);
		requestHelper.setCallback(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		phoneEdit = (EditText)findViewById(R.id.edPhone);
		onDataRefresh();
	}

	
    @Override
	protected final void initData() {
		
	}

    /**
     * 资源文件加载
     */
    @Override
	protected final void onDataRefresh() {
		ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
		ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
        RegisterEditStyle.applyEditTextBackground(phoneEdit);
        RegisterEditStyle.applyEditTextBackground(findViewById(R.id.tvCountry));
        RegisterEditStyle.applyEditTextBackground(findViewById(R.id.tvPhonePrompt));
	}
	
	/**
     * 设置按钮点击事件
     * 
     * @param v
     */
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			phone = phoneEdit.getText().toString();
			// Empty input and an invalid format each show a message dialog and send nothing; only
			// a number that PhoneValidator accepts is sent.
			if (StringUtils.isEmpty(phone))
				// 如果手机号码为空
				DialogUtils.showMessageDialog(this,R.string.register_phone_empty_prompt,null);
			else if(!PhoneValidator.isValid(phone))
				// 手机号码格式不正确
				DialogUtils.showMessageDialog(this,R.string.register_phone_faild_prompt,null);
			else
				requestHelper.requestPhoneVerification(phone,false);
			break;
		default:
			break;
		}
	}
    
    /**
     * 返回结果成功
     * @param obj 返回的对象
     * @param requestCode 请求码
     */
    @Override
	public final void onUploadResult(Object obj, final int status, int requestCode) {
    	// Only String replies are parsed, as JSON with a status r and a message d; other result
    	// types are ignored. r equal to 0 opens the code screen with the number under "phone" and
    	// finishes this screen, so Back skips it. Any other r shows d as a toast, and a JSON error
    	// is only logged, so the user sees nothing.
    	if(obj instanceof String){
    		try {
				JSONObject jo= new JSONObject((String) obj);
				int r = jo.getInt("r");// 状态的ID
				String d = jo.getString("d");//返回信息 可能为空
				switch (r) {	
					case 0://跳转到验证码界面
						Bundle bundle = new Bundle();
						bundle.putString("phone",phone);
						openActivityWithExtras(BindCodeActivity.class, bundle);
						finish();
						break;
					default:
						StringUtils.showToast(this, d);
						break;
				}	
			} catch (JSONException e) {
				Logger.error(this.getClass(), e.getMessage());
			}	
    	}
	}

    /**
     * 返回结果失败
     * @param msg 错误信息
     * @param err_code 错误代码
     * @param errType error类型
     */
	@Override
	public final void onUploadResult(String msg, int err_code, int errType) {
		// Network or server failures show the message from MailApi as a toast and leave the form
		// as it was.
		StringUtils.showToast(this,msg);
	}
	
}
