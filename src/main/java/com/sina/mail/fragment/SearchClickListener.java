/*
 * Handles taps on the mail list's search header: it opens SearchActivity with the current folder
 * and hides the fragment's title bar, which MailFragment.onResume shows again. It reads the
 * fragment's package-visible fields directly.
 */
package com.sina.mail.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.sina.mail.SearchActivity;
import com.sina.mail.utils.DeviceInfoCollector;

/**
 * 搜索邮件页面的点击事件处理
 */
final class SearchClickListener implements OnClickListener {
    final MailFragment fragment;

    SearchClickListener(MailFragment mailFragment) {
        fragment = mailFragment;
    }

    @Override
    public final void onClick(View v) {
        Bundle bu = new Bundle();
        bu.putSerializable("folder", fragment.folder);
        fragment.openActivity(SearchActivity.class, bu);
        fragment.titleLayout.setVisibility(View.GONE);
        DeviceInfoCollector.saveActionLog(fragment.getActivity(), "p11b3");
    }
}
