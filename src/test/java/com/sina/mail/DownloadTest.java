package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sina.mail.model.Attachment;
import com.sina.mail.model.DiskFile;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.utils.DownloadTask2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 12, job 4: downloads of disk files and attachments, the Wi-Fi confirmation, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends FilesTestSupport {

    private static String content(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static DownloadActivity download(Intent intent) {
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    private static Intent waitForPreview(final DownloadActivity screen) throws InterruptedException {
        until("preview opened", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aDiskFileDownloadsOpensInPreviewAndOpensAtOnceNextTime() throws Exception {
        signIn("alice@mail.example", "alice123");
        DiskActivity disk = openDisk();

        tapRow(disk, "readme.txt");
        Intent next = shadowOf(disk).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        DownloadActivity screen = download(next);
        screen.findViewById(R.id.btnDownload).performClick();

        DiskFile file = (DiskFile) waitForPreview(screen).getSerializableExtra("diskfile");
        assertEquals("Files kept on the mail disk.\n", content(file.getDownload()));
        assertTrue(screen.isFinishing());

        tapRow(disk, "readme.txt");
        assertEquals(PreviewActivity.class.getName(), shadowOf(disk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offWifiAnAttachmentDownloadsAfterConfirmation() throws Exception {
        signIn("alice@mail.example", "alice123");
        Attachment plan = null;
        for (Mail mail : ((MailContent) call(api -> api.listMessages(1, 0, 20)).value).getMails()) {
            if ("Trip photos".equals(mail.getSubject())) {
                Mail full = (Mail) call(api -> api.getMessage(1, mail.getMid())).value;
                plan = full.getAtt().get(1);
            }
        }
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        DownloadActivity screen = download(new Intent(app, DownloadActivity.class).putExtra("attachment", plan));
        screen.findViewById(R.id.btnDownload).performClick();
        assertEquals(app.getString(R.string.not_wifi_connection_remind), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        Attachment done = (Attachment) waitForPreview(screen).getSerializableExtra("attachment");
        assertEquals("Day 1: beach\nDay 2: hills\n", content(done.getDownload()));
    }

    @Test
    public void backDuringADownloadAsksAndCancelsIt() throws Exception {
        signIn("alice@mail.example", "alice123");
        DiskActivity disk = openDisk();
        tapRow(disk, "readme.txt");
        DownloadActivity screen = download(shadowOf(disk).getNextStartedActivity());
        DiskFile file = (DiskFile) screen.getIntent().getSerializableExtra("diskfile");

        screen.findViewById(R.id.btnDownload).performClick();
        screen.actionFinish(null);
        assertEquals(app.getString(R.string.download_doing), dialogMessage());
        // "yes" runs the dialog's listener at once, before the disk file's address is handled (a
        // button press would queue it behind an address that had already come back)
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        new DownloadCancelDialogListener(screen).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog.dismiss();
        assertTrue(screen.isFinishing());

        // the address that arrives afterwards starts nothing
        idleFor(1500);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(DownloadTask2.isDownloaded(app, file));
    }
}
