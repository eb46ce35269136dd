/*
 * Loading screen shown right after sign-in. initData starts four MailApi requests that share one
 * callback; onUploadResult sorts each reply into a field by its type. A LoginPreLoadTask is
 * scheduled 2000 ms later whether or not the replies have arrived, so those fields may still be
 * null when it runs. A stored splash display image is shown while waiting, and onDestroy removes
 * the pending task and releases the image loader.
 */
package com.sina.mail;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.prefs.PreferenceKeys;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.Display;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.storage.MailDao;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.ImageLoader;
import com.sina.mail.utils.StringUtils;

/**
 * <ul>
 * Activity for loading/processing on login
 * <li>process preload for folders and mails</li>
 * </ul>
 * 
 * @see {@link BaseActivity}
 * 
 */
public class LoginPreLoadActivity extends BaseActivity implements UploadCallback {
	Handler handler;
	private ImageLoader imageLoader;
	private ImageView thumbnailView;
	
	private MailApi api;
	Oauth2AccessToken accessToken;
	FolderContent folderContent;
	MailContent mailContent;
	Contacts contacts;
	
	/**
	 * Read when the activity object is constructed, so App's instance must already exist.
	 */
	private MailDao adRepository = App.getInstance().getDataStore();
	
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.login_preload);
        DeviceInfoCollector.saveActionLog(this, "p8");
    }

    @Override
    protected final void initView() {
    	thumbnailView = (ImageView) findViewById(R.id.ivThumbnail);
    }

    @Override
    protected final void initData() {
    	api = new MailApi(this);
    	api.setCallback(this);
    	api.getSettings();
		api.listFolders();
		api.listMessages(1, 0, PreferenceKeys.maxCount);
		api.listContacts();
		
		handler = new Handler();
		handler.postDelayed(skipRunnable, 2000);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		animation.setInterpolator(new LinearInterpolator());
		
		// With no stored splash display the thumbnail keeps its layout image and no loader is
		// created.
		Display defaultDisplay = adRepository.getDisplay(Display.Splash);
		if (defaultDisplay != null) {
			imageLoader = new ImageLoader(this);
			imageLoader.start();
			imageLoader.displayImage(thumbnailView, defaultDisplay.getImage());
		}
    }
    
    int pendingCount = 0;
    /**
     * Created at construction, so handler in initData and removeCallbacks in onDestroy refer to
     * the same runnable.
     */
    Runnable skipRunnable = new LoginPreLoadTask(this);

	@Override
	public final void onUploadResult(Object result, int status,
			int requestCode) {
		if (result instanceof FolderContent) {
			folderContent = (FolderContent) result;
		} else if (result instanceof MailContent) {
			mailContent = (MailContent) result;
		} else if (result instanceof Oauth2AccessToken) {
			accessToken = (Oauth2AccessToken) result;
			// The refreshed token keeps the auth code from the token App held before, which
			// LoginActivity set at sign-in.
			accessToken.setCode(App.getInstance().getAccessToken().getCode());
			App.getInstance().setAccessToken(accessToken);
		} else if (result instanceof Contacts) {
			contacts = (Contacts) result;
		}
	}

	@Override
	public final void onUploadResult(String errors, int status,
			int requestCode) {
		// Each failing request shows its own toast.
		StringUtils.showToast(this, errors);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// handler is null if initData never ran; removing the callback keeps the delayed task from
		// running after destruction.
		if (handler != null)
			handler.removeCallbacks(skipRunnable);
		if (imageLoader != null) {
			imageLoader.release();
		}
	}
}
