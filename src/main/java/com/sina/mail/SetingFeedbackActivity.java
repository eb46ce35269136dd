/*
 * Feedback form that sends a subject, a body tagged with device model and OS version, and up to
 * three image attachments through MailApi. initView builds the attachment list and its adapter.
 * initData fills the default subject with the app version and shows the system, model and
 * signature fields. The attach button opens a popup whose two choices launch a camera or gallery
 * intent through MediaHelper. onActivityResult hands the result to handleImageResult, which builds
 * an AccessoryBean and keeps it only if canAddAttachment accepts it. Next is disabled while a send
 * is in flight and re-enabled by either callback.
 */
package com.sina.mail;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.mail.adapter.AccessoryAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.callback.IndexListener;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.AccessoryBean;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.FileUtil;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.MediaHelper;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.widget.ListViewEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈功能类
 */
public class SetingFeedbackActivity extends BaseActivity implements View.OnClickListener,UploadCallback, IndexListener{
    /**
     * Directory and file name of the last picked image; onSaveInstanceState stores them and
     * onCreate restores them when the activity is recreated.
     */
    private String filePath;				//文件路径
    private String fileName; 				//文件名字
    private PopupWindow attachPopup;		//添加附件的弹出窗口
    private ListViewEx attachListView;		//附件列表
    /** 帐号管理对象 */
    private AccountManager signatureStore;
    /** 网络请求接口 */
    private MailApi feedbackSender;		   		//MailApi接口
    private TextView signatureText,			//用户签名
    				 phoneModelText,		//手机型号
    				 sysVersionText;		//系统版本
	private List<AccessoryBean> attachments;	//附件列表信息
	private EditText subjectEdit,				//反馈主题
						bodyEdit;				//反馈内容
	private AccessoryAdapter attachAdapter = null;		//附件列表控制器
	/**
	 * The last image built in handleImageResult. It stays set after being added, so
	 * canAddAttachment skips it once it is already in the list.
	 */
	private AccessoryBean currentAttachment = null;		//当前添加的附件
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Reads back the values stored by onSaveInstanceState before the base class setup runs.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
			fileName = savedInstanceState.getString("fileName");
		}
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.seting_feedback);
        DeviceInfoCollector.saveActionLog(this, "p29");
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putString("filePath", filePath);
			outState.putString("fileName", fileName);
		}
    	super.onSaveInstanceState(outState);
    }

    /**
     * 初始化数据视图
     */
    @Override
	protected final void initView() {
    	signatureText = (TextView)findViewById(R.id.tvSignature);
    	subjectEdit = (EditText)findViewById(R.id.etSubject);
    	bodyEdit = (EditText)findViewById(R.id.etBody);
    	phoneModelText = (TextView)findViewById(R.id.tvPhoneModel);
    	sysVersionText = (TextView)findViewById(R.id.tvSysVersion);
    	attachListView = (ListViewEx)findViewById(R.id.listView);
        attachAdapter = new AccessoryAdapter(this);
        // The adapter reports a tapped attachment back through onIndexSelected, which deletes that
        // entry.
        attachAdapter.setListener(this);
        attachListView.setAdapter(attachAdapter);
    	findViewById(R.id.btnNext).setOnClickListener(this);
    	findViewById(R.id.btnAtt).setOnClickListener(this);
		onDataRefresh();
	}

    /**
     * 资源文件加载刷新
     */
    @Override
	protected final void onDataRefresh() {
		ThemeManager.applyTitleBackground(findViewById(R.id.header));
		ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
	}
	
    /**
     * 初始化操作
     */
	@Override
	protected final void initData() {
		signatureStore = new AccountManager(this);
		feedbackSender = new MailApi(this);
		feedbackSender.setCallback(this);
		// 绑定默认标题
		String format = getString(R.string.default_feedback_title);
		// default_feedback_title is a format string filled with versionName; if the package lookup
		// fails, the subject stays empty and the error is only logged.
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0); 
			subjectEdit.setText(String.format(format, pi.versionName)); 
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(this.getClass(), e.getMessage());
		}
		// 绑定系统版本信息
		sysVersionText.setText(Build.VERSION.RELEASE);
		// 绑定手机型号
		phoneModelText.setText(StringUtils.getDeviceModel());
		// 绑定签名
		signatureText.setText(Html.fromHtml(signatureStore.getCurrentSignature()));
    }

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// 得到反馈信息并且添加版本以及手机型号信息
			String body = bodyEdit.getText().toString().trim();
			// Model and OS version are appended in brackets to the trimmed body, so a body "crash"
			// is sent as "crash [型号:X] [版本:Y]"; the body itself may be empty.
			String model = " [型号:"+StringUtils.getDeviceModel()+"]";
			String version = " [版本:"+ Build.VERSION.RELEASE +"]";
			String subject = subjectEdit.getText().toString().trim();
			// Checks run in order: empty subject, subject over 50 characters, then no network,
			// when getNetworkType returns -1. Each shows a toast and sends nothing. The
			// attachments list is still null when nothing was attached.
			if (StringUtils.isEmpty(subject))
				StringUtils.showToast(this, R.string.feddback_body_faild_prompt);
			else if(!StringUtils.isEmpty(subject) && subject.length()>50)
				StringUtils.showToast(this, R.string.feddback_body_faild_prompt2);
			else if(NetworkUtils.getNetworkType(SetingFeedbackActivity.this) == -1)
				StringUtils.showToast(this, R.string.hint_no_network);
			else{
				// Blocks a second send until one of the onUploadResult callbacks enables the
				// button again.
				findViewById(R.id.btnNext).setEnabled(false);
				//发送反馈
				feedbackSender.sendFeedback(body+model+version, subject, attachments);
			}
			// The log point is recorded on every tap, including rejected ones.
			DeviceInfoCollector.saveActionLog(this, "p29b1");
			break;
		case R.id.btnAtt:
			// A new popup view is inflated on each tap, but the PopupWindow is created once and
			// keeps the view from its first creation, whose buttons also point at this activity.
			View popView = LayoutInflater.from(this).inflate(R.layout.seting_feedback_pop, null);
        	popView.findViewById(R.id.btnPhotograph).setOnClickListener(this);
        	popView.findViewById(R.id.btnAlbm).setOnClickListener(this);
        	if (attachPopup == null) {
        		attachPopup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
        		attachPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        		attachPopup.setOutsideTouchable(true);
        		attachPopup.setFocusable(true);
        	}
        	attachPopup.showAsDropDown(findViewById(R.id.btnAtt));
			break;
		case R.id.btnPhotograph:
			// Refuses to open the picker when three attachments are already held or the held files
			// break a size limit.
			if (!canAddAttachment())
				break;
			if (attachPopup != null && attachPopup.isShowing()) {
				attachPopup.dismiss();
			}
			// 991: 拍照
			MediaHelper.launchMediaIntent(this, 991);
			break;
		case R.id.btnAlbm:
			if (!canAddAttachment())
				break;
			if (attachPopup != null && attachPopup.isShowing()) {
				attachPopup.dismiss();
			}
			// 992: 相册
			MediaHelper.launchMediaIntent(this, 992);
			break;
        default:
            break;
        }
	}
	
	/**
	 * 处理拍照或相册返回的结果
	 * 
	 * @param requestCode   请求码
	 * @param resultCode  请求结果
	 * @param data Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The popup is closed on any result, including a cancelled pick.
		if (attachPopup != null && attachPopup.isShowing()) {
			attachPopup.dismiss();
		}
		// Only successful results for the two media request codes are handled; everything is also
		// passed on to the base class.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 991:
				handleImageResult(991, data);
				break;
			case 992:
				handleImageResult(992, data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 处理返回的图片Intent
	 * @param requestCode 请求码
	 * @param data  Intent
	 */
    private void handleImageResult(int requestCode, Intent data) {
		try {
			// MediaHelper turns the returned Intent into a file path, which is split into name and
			// parent directory; if either part is empty, the result is dropped.
			String path = MediaHelper.resolveResult(this, requestCode, data);
			fileName = FileUtil.fileName(path);
			filePath = FileUtil.parentDir(path);
			if (!StringUtils.isEmpty(filePath)
					&& !StringUtils.isEmpty(fileName)) {
				// This first check runs before the new bean exists, so it tests only the
				// attachments already held and the previous currentAttachment.
				if (!canAddAttachment()) {
					return;
				}
				currentAttachment = new AccessoryBean();
				currentAttachment.setFileName(fileName);
				// The full path is rebuilt from directory and name, and the type is set to
				// image/png regardless of the picked file.
				currentAttachment.setFilePath(filePath + "/" + fileName);
				currentAttachment.setFileSize(FileUtil.fileSize(currentAttachment.getFilePath()));
				currentAttachment.setType("image/png");
				currentAttachment.setFileSizeStr(FileUtil.formatSize(currentAttachment.getFileSize()));
				// Checks the new file against 1 M, and with the attachments already held, the total.
				if (!canAddAttachment()) {
					currentAttachment = null;
					return;
				}
				// The list is created lazily on the first accepted attachment.
				if (StringUtils.isEmpty(attachments)) {
					attachments = new ArrayList<AccessoryBean>();
				}
				attachments.add(currentAttachment);
				attachAdapter.setAccessories(attachments);
			}
		} catch (Exception e) {
			// Any failure while resolving or measuring the file is logged, and the image is not
			// added.
			Logger.error(this.getClass(), e.getMessage());
		}
	}
	
	/**
	 *判断用户添加的附件能否被添加以及大小限制
	 */
	private boolean canAddAttachment() {
		// Sizes are compared in units of 1048576 (1024 x 1024). A file of 1048576 or more is
		// rejected as too large, while 524288 gives 0.5 and passes.
		double totalSize = 0;
		//是否已经添加附件
		if (StringUtils.isEmpty(attachments)) {
			// With nothing held yet, only the current bean, if any, is checked against the
			// single-file limit.
			if (currentAttachment == null) {
				return true;
			} else {
				if ((float)currentAttachment.getFileSize() / 1048576F >= 1) {
					StringUtils.showToast(this, "单个附件不能超过1M");
					return false;
				}
				return true;
			}
		}
		//附件数量限制3个
		if (attachments.size() < 3) {
			// With fewer than three held, the held files plus the current bean, if it is not
			// already in the list, are checked. For example, 700000 + 800000 + 900000 gives
			// 2400000 / 1048576 ≈ 2.29, which is under 3, and each file is under 1, so the call
			// returns true.
			List<AccessoryBean> checked = new ArrayList<AccessoryBean>(attachments);
			if (currentAttachment != null && !attachments.contains(currentAttachment)) {
				checked.add(currentAttachment);
			}
			for (AccessoryBean attachment : checked) {
				totalSize += attachment.getFileSize();
				if ((float)attachment.getFileSize() / 1048576F >= 1) {
					StringUtils.showToast(this, R.string.file_single_faild_pormpt);
					return false;
				}
			}
			if ((float)totalSize / 1048576F >= 3) {
				StringUtils.showToast(this, R.string.file_size_faild_pormpt);
				return false;
			}
			return true;
		}
		// Three or more held attachments are always refused with the count-limit toast.
		StringUtils.showToast(this, R.string.file_limit_faild_pormpt);
		return false;
	}
	
	/**
	 * 删除附件列表的附件
	 */
	@Override
	public final void onIndexSelected(int index) {
		// Removes the entry at the tapped index and passes the shortened list back to the adapter.
		AccessoryBean bean = attachments.get(index);
		attachments.remove(bean);
        attachAdapter.setAccessories(attachments);
        StringUtils.showToast(this,R.string.delete_success);
	}
	
	/**
	 * 返回结果成功
	 * @param object 返回的对象
	 * @param requestCode 请求码
	 */
	@Override
	public final void onUploadResult(Object object, final int status, int requestCode) {
		// Re-enabled first, so any reply, even one that fails to parse, allows another attempt.
		findViewById(R.id.btnNext).setEnabled(true);
		// A String reply is read as JSON with status r and message d. r equal to 0 shows a success
		// toast and closes the form; any other r shows d as a toast.
		if(object instanceof String){
    		try {
				JSONObject jo= new JSONObject((String) object);
				int r = jo.getInt("r");// 状态的ID
				String d = jo.getString("d");//返回信息 可能为空
				switch (r) {
					case 0:
						StringUtils.showToast(this, R.string.feddback_success);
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
	 * @param err_msg 错误信息
	 * @param err_code 错误代码
	 * @param errType error类型
	 */
	@Override
	public final void onUploadResult(String err_msg, int err_code, int errType) {
		// A failed request shows a fixed toast and re-enables Next, leaving the form contents and
		// attachments in place for a retry.
		StringUtils.showToast(this, "反馈失败");
		findViewById(R.id.btnNext).setEnabled(true);
	}
	
	/**
     * 结束当前Activity
     */
    @Override
    public void actionFinish(View v) {
    	super.actionFinish(v);
    	DeviceInfoCollector.saveActionLog(this, "p29b2");
	}
}
