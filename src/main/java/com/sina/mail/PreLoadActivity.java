/*
 * Shows the start screen with register and login buttons. A Version passed in the extras triggers
 * an update check when data is initialised. Both buttons are blocked by a no-network hint, and a
 * successful login closes this screen.
 */
package com.sina.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Version;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.utils.UpdateManager;

/**
 * 预加载页
 */
public class PreLoadActivity extends BaseActivity implements View.OnClickListener {
    private Version version;
    private ImageView splashView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
		setContentView(R.layout.preload);
	}

	/** 初始化界面 */
	@Override
	protected final void initView() {
		findViewById(R.id.btnRegister).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);

        splashView = (ImageView) findViewById(R.id.ivSplash);
	}

    @Override
    protected final void initData() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey("version")) {
                version = (Version) extras.getSerializable("version");
                new UpdateManager(this).checkUpdate(version);
            }
        }
    }

	@Override
	public void onClick(View v) {
        // A network type of -1 blocks both buttons and shows the no-network hint instead.
        if (NetworkUtils.getNetworkType(this) == -1) {
            StringUtils.showToast(this, R.string.hint_no_network);
        } else
		switch (v.getId()) {
    		case R.id.btnRegister:
                openActivity(RegisterActivity.class);
    			break;
    		case R.id.btnLogin:
                // Request code 0 is matched in onActivityResult.
                openActivityForResult(LoginActivity.class, 0);
    			break;
        default:
        	break;
		}
	}

	/** 接收返回的数据 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
            case 0:
                // Only RESULT_OK finishes this screen, so cancelling the login returns to it. The
                // missing break after the inner switch only falls into a default branch that does
                // nothing.
                switch (resultCode) {
                    case RESULT_OK:
                        finish();
                        break;

                    default:
                        break;
                }
            default:
            break;
		}
	}
}
