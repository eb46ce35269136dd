/*
 * Fills the about screen's version line by formatting the installed package's versionName into the
 * about_introduction_version string.
 */
package com.sina.mail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DeviceInfoCollector;

public class SetingAboutActivity extends BaseActivity {
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_about);
        DeviceInfoCollector.saveActionLog(this, "p30");
    }

    @Override
    protected final void initView() {
        versionView = (TextView) findViewById(R.id.tvVersion);
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        // Applies the title, back-button and content backgrounds from ThemeManager.
        ThemeManager.applyTitleBackground(findViewById(R.id.titleLayout));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
    }

    @Override
    protected final void initData() {
        String format = getString(R.string.about_introduction_version);
        String version = getVersionName();
        // The format string receives a single argument, the version name or its fallback.
        versionView.setText(String.format(format, version));
    }

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        // Returned when the package lookup throws NameNotFoundException, since the empty catch
        // leaves this value in place.
        String result = "other";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            result = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }
}
