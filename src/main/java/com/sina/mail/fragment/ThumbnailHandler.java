/*
 * Advances MailFragment's banner on every message, whatever its what value. It shows the first
 * queued Display, tags the thumbnail with it for the click handler and removes it from the queue.
 * Once the queue is empty, it hides the banner, cancels the timers and clears the new-display
 * flag.
 */
package com.sina.mail.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sina.mail.model.Display;

/**
 * 切换横幅图片，无图片时隐藏横幅
 */
final class ThumbnailHandler extends Handler {
    final MailFragment fragment;

    ThumbnailHandler(MailFragment mailFragment) {
        fragment = mailFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean shouldStopSwitching = false;
        if (fragment.displays != null && fragment.displays.size() > 0) {
            Display target = fragment.displays.get(0);
            fragment.imageLoader.displayImage(fragment.thumbnailView, target.getImage());
            fragment.thumbnailView.setTag(target);
            fragment.displays.remove(target);
        } else {
            shouldStopSwitching = true;
        }

        if (shouldStopSwitching) {
            fragment.bannerLayout.setVisibility(View.GONE);
            fragment.cancelTimers();
            fragment.settingsStore.clearNewDisplay();
        }
    }
}
