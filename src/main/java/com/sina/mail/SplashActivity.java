/*
 * Runs the launch screen: it asks for the client version, refreshes the saved access token when
 * one exists and the network is up, shows a stored splash image, clears saved mobile info after an
 * upgrade and posts a six-second timeout task. Token results arrive in the two onUploadResult
 * callbacks under request code 17. A new token triggers folder, settings and contact requests, and
 * their results are kept in fields along with the version. goToPreLoad and goToMain pass those
 * fields on as extras to the next screen and close this one.
 */
package com.sina.mail;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.Display;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.Version;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.storage.MailDao;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.ImageLoader;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.StringUtils;

public class SplashActivity extends BaseActivity implements UploadCallback {
    private MailApi apiClient;
    private ImageLoader imageLoader;
    private ImageView thumbnail;
    private int retryCount = 0;

    Handler handler;

    /**
     * Posted in initData and removed in onDestroy, so it cannot fire after the activity is
     * destroyed.
     */
    Runnable timeoutTask = new SplashCheckRunnable(this);

    private MailDao dataStore = App.getInstance().getDataStore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
    }

    @Override
    protected final void initView() {
        thumbnail = (ImageView) findViewById(R.id.ivThumbnail);
    }

    @Override
    protected final void initData() {
        apiClient = new MailApi(this);
        apiClient.setUploadCallback(this);
        apiClient.getClientVersion();
        accessToken = AccessTokenPrefs.loadToken(this);
        // A refresh is tried only when both uid and code were saved; otherwise no token request is
        // sent at all.
        if (!StringUtils.isEmpty(accessToken.getUid()) && !StringUtils.isEmpty(accessToken.getCode())) {
            // -1 表示无网络
            if (NetworkUtils.getNetworkType(this) != -1) {
                requestAccessToken();
            } else {
                networkUnavailable = true;
            }
        }
        Display display = dataStore.getDisplay(Display.Splash);
        if (display != null) {
            imageLoader = new ImageLoader(this);
            imageLoader.start();
            imageLoader.displayImage(thumbnail, display.getImage());
        }

        AppSettings settings = new AppSettings(this);
        int versionCode = AppSettings.getAppVersionCode(this);
        // Runs once per upgrade: with last run version 5 and current version 6, the mobile info is
        // deleted and 6 is stored, so the next launch tests 6 < 6 and skips this step.
        if (settings.getLastRunVersion() < versionCode) {
            App.getInstance().getDataStore().deleteMobileInfo();
            settings.setLastRunVersion(versionCode);
        }

        //收集设备信息
        DeviceInfoCollector.getInstance(this).uploadDeviceInfo(String.valueOf(versionCode));
        handler = new Handler();
        handler.postDelayed(timeoutTask, 6 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }

        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    Oauth2AccessToken accessToken, userAccessToken;
    Contacts contacts;
    Version version;
    boolean tokenRequested = false;
    boolean networkUnavailable = false;
    int backoffCount = 0;

    /**
     * Request code 17 is set before the call so that both onUploadResult callbacks can tell the
     * token response apart.
     */
    final void requestAccessToken() {
        // 17: 获取授权令牌的请求
        apiClient.setRequestCode(17);
        apiClient.fetchAccessToken(accessToken.getCode());
        tokenRequested = true;
    }

    final void goToPreLoad() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("version", version);
        openActivityWithExtras(PreLoadActivity.class, bundle);
        finish();
    }

    /**
     * Takes the activity explicitly. It opens MainActivity with the user token, contacts and
     * version. When the launching intent carries intent_notice, it then opens a second screen with
     * the same extras before finishing.
     */
    static void goToMain(SplashActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", activity.userAccessToken);
        bundle.putSerializable("constacts", activity.contacts);
        bundle.putSerializable("version", activity.version);
        activity.openActivityWithExtras(MainActivity.class, bundle);
        Bundle extras = activity.getIntent().getExtras();
        // 从通知进入时，继续打开对应页面
        if (extras != null && extras.containsKey("intent_notice")) {
            // Notice type 2 opens ReadMailActivity and type 3 opens WebActivity; any other value
            // adds no screen.
            switch (extras.getInt("intent_notice")) {
                case 2:
                    activity.openActivityWithExtras(ReadMailActivity.class, extras);
                    break;
                case 3:
                    activity.openActivityWithExtras(WebActivity.class, extras);
                    break;
                default:
                    break;
            }
        }
        activity.finish();
    }

    @Override
    public final void onUploadResult(Object result, int cateogry, int requestCode) {
        if (requestCode == 17) {
            if (result instanceof Oauth2AccessToken) {
                Oauth2AccessToken token = (Oauth2AccessToken) result;

                // The response token has no code of its own here, so it takes the saved one; this
                // keeps the uid-and-code check in initData passing on the next launch.
                token.setCode(accessToken.getCode());

                AccessTokenPrefs.saveToken(this, token);
                accessToken = token;
                App.getInstance().setAccessToken(token);
                // These calls use the new token; results that come back under other request codes
                // are sorted by type in the branches below.
                apiClient.listFolders();
                apiClient.getSettings();
                apiClient.listContacts();

                // Takes 2 off backoffCount only when it is above 2, e.g. 5 becomes 3 and 3 becomes
                // 1, while 2 or less is left as it is.
                if (backoffCount > 2) {
                    backoffCount -= 2;
                }
                tokenRequested = false;
            }
        } else if (result instanceof Oauth2AccessToken) {
            userAccessToken = (Oauth2AccessToken) result;
            userAccessToken.setCode(accessToken.getCode());
        } else if (result instanceof Contacts) {
            contacts = (Contacts) result;
        } else if (result instanceof Version) {
            version = (Version) result;
        }

    }

    @Override
    public final void onUploadResult(String response, int error, int requestCode) {
        // Only the token request is retried; failures of other requests are ignored here.
        if (requestCode == 17) {

            Logger.info(getClass(), response == null ? "onError" : response);
            // A retryCount of 0, 1 or 2 sends a new request, so there are four attempts in all;
            // the fourth failure goes on to the preload screen with no token.
            if (retryCount < 3) {//网络出错重拾3次
                requestAccessToken();
                tokenRequested = true;
                retryCount++;
            } else {
                goToPreLoad();
            }
        }
    }
}
