/*
 * Exercises the download screen for disk files and mail attachments. A tap on a disk row opens the
 * download screen, and a finished download starts the preview screen with the downloaded file's
 * path. The Wi-Fi state decides whether a confirmation dialog comes first. Backing out
 * mid-download offers to cancel, and a later reply must then start nothing. A download folder that
 * cannot be used must still let the screen finish.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.sina.mail.model.Attachment;
import com.sina.mail.model.DiskFile;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.utils.FileDownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Downloads of disk files and attachments, the Wi-Fi confirmation, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends FilesTestSupport {

    /**
     * Reads the downloaded file whole as UTF-8 so it can be compared with the file's known text.
     */
    private static String content(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * setup runs the activity through create, start and resume, so its button can be clicked at
     * once.
     */
    private static DownloadActivity download(Intent intent) {
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /**
     * Polls until some activity has been started, consumes that intent and asserts that it targets
     * the preview screen.
     */
    private static Intent waitForPreview(final DownloadActivity screen) throws InterruptedException {
        until("preview opened", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The device joins a Wi-Fi network (the radio alone being on is not a connection). */
    private void joinWifi() {
        // Only the connectivity service's Wi-Fi entry is marked connected; tests that skip this
        // leave the radio on but joined to no network, which brings up the confirmation dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @Test
    public void aDiskFileDownloadsOpensInPreviewAndOpensAtOnceNextTime() throws Exception {
        signIn("alice@mail.example", "alice123");
        joinWifi();
        DiskActivity disk = openDisk();

        // The file is not yet local, so the tap starts the download screen rather than the
        // preview.
        tapRow(disk, "readme.txt");
        Intent next = shadowOf(disk).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        DownloadActivity screen = download(next);
        screen.findViewById(R.id.btnDownload).performClick();

        DiskFile file = (DiskFile) waitForPreview(screen).getSerializableExtra("diskfile");
        assertEquals("Files kept on the mail disk.\n", content(file.getDownload()));
        assertTrue(screen.isFinishing());

        // The second tap goes straight to the preview, since the file now exists where the
        // download left it.
        tapRow(disk, "readme.txt");
        assertEquals(PreviewActivity.class.getName(), shadowOf(disk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offWifiAnAttachmentDownloadsAfterConfirmation() throws Exception {
        signIn("alice@mail.example", "alice123");
        Attachment plan = null;
        // Lists the first 20 messages of folder 1 and fetches the full message with that subject;
        // its second attachment is the one downloaded.
        for (Mail mail : ((MailContent) call(api -> api.listMessages(1, 0, 20)).value).getMails()) {
            if ("Trip photos".equals(mail.getSubject())) {
                Mail full = (Mail) call(api -> api.getMessage(1, mail.getMid())).value;
                plan = full.getAtt().get(1);
            }
        }
        // the Wi-Fi radio is on, but joined to no network
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        DownloadActivity screen = download(new Intent(app, DownloadActivity.class).putExtra("attachment", plan));
        screen.findViewById(R.id.btnDownload).performClick();
        // Off a joined Wi-Fi network the download waits for this confirmation; the positive button
        // lets it go on.
        assertEquals(app.getString(R.string.not_wifi_connection_remind), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        Attachment done = (Attachment) waitForPreview(screen).getSerializableExtra("attachment");
        assertEquals("Day 1: beach\nDay 2: hills\n", content(done.getDownload()));
    }

    @Test
    public void backDuringADownloadAsksAndCancelsIt() throws Exception {
        signIn("alice@mail.example", "alice123");
        joinWifi();
        DiskActivity disk = openDisk();
        tapRow(disk, "readme.txt");
        DownloadActivity screen = download(shadowOf(disk).getNextStartedActivity());
        DiskFile file = (DiskFile) screen.getIntent().getSerializableExtra("diskfile");

        screen.findViewById(R.id.btnDownload).performClick();
        // Leaving while a download runs asks first instead of closing at once.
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
        // After about 1.5 seconds of looper time any delayed reply has been handled, yet no
        // activity was started and the file does not count as downloaded.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(FileDownloadTask.isDownloaded(app, file));
    }

    @Test
    public void anUnusableDownloadFolderNeitherCrashesNorHangs() throws Exception {
        signIn("alice@mail.example", "alice123");
        joinWifi();
        DiskActivity disk = openDisk();
        // The download folder for disk files under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/download/disk");
        // a file where the folder belongs: it cannot be listed
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        tapRow(disk, "readme.txt");
        DownloadActivity screen = download(shadowOf(disk).getNextStartedActivity());

        // a folder, not empty, with the download's name: it cannot be deleted
        assertTrue(folder.delete());
        DiskFile file = (DiskFile) screen.getIntent().getSerializableExtra("diskfile");
        assertTrue(new File(folder, file.getDowloadFilename() + "/kept").mkdirs());
        screen.findViewById(R.id.btnDownload).performClick();
        // Passing means the screen finished, so the bad folder neither threw nor left the download
        // waiting forever.
        until("the download ended", screen::isFinishing);
    }
}
