/*
 * ImageLoadCallback whose onImageLoaded does nothing; it is MailFormatter's default callback.
 */
package com.sina.mail.mailops;

import com.sina.mail.utils.ImageLoadCallback;

final class NoOpCallback implements ImageLoadCallback {
    @Override
    public final void onImageLoaded() {
    }
}
