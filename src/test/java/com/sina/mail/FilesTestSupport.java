package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.sina.mail.adapter.DiskFileAdapter;
import com.sina.mail.api.UploadManager;
import com.sina.mail.model.Disk;
import com.sina.mail.model.DiskFile;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Disk, download and notice screens against the stand-in: storage, the upload queue, the clock. */
public abstract class FilesTestSupport extends SettingsTestSupport {
    /** A device has its storage mounted; the upload queue starts fresh. */
    @Before
    public void freshDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dropUploadQueue();
    }

    @After
    public void restoreDevice() throws Exception {
        dropUploadQueue();
    }

    /** UploadManager is a process-wide singleton: each test starts with a new one. */
    private static void dropUploadQueue() throws Exception {
        Field instance = UploadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper (with its clock) for about ms milliseconds. */
    protected static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Like until, letting the looper's clock run too (uploads post delayed steps). */
    protected static void waitFor(String what, java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            idleFor(50);
        }
        org.junit.Assert.assertTrue(what, cond.getAsBoolean());
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the disk from the folder menu's entry and waits for the stand-in's list. */
    protected DiskActivity openDisk() throws Exception {
        final DiskActivity disk = start(DiskActivity.class);
        until("disk list", () -> rows(disk).size() > 0);
        return disk;
    }

    /** The files the disk list shows, in order. */
    protected static List<DiskFile> rows(DiskActivity disk) {
        DiskFileAdapter adapter = adapter(disk);
        List<DiskFile> files = new ArrayList<DiskFile>();
        for (int i = 0; i < adapter.getCount(); i++) {
            files.add((DiskFile) adapter.getItem(i));
        }
        return files;
    }

    protected static DiskFileAdapter adapter(DiskActivity disk) {
        ListView list = (ListView) disk.findViewById(R.id.listView);
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (DiskFileAdapter) adapter;
    }

    /** The 1-based list position (the list's header comes first) of the named file. */
    protected static int position(DiskActivity disk, String name) {
        List<DiskFile> files = rows(disk);
        for (int i = 0; i < files.size(); i++) {
            if (name.equals(files.get(i).getFilename())) {
                return i + 1;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps the file's row in the disk list. */
    protected static void tapRow(DiskActivity disk, String name) {
        ListView list = (ListView) disk.findViewById(R.id.listView);
        list.performItemClick(null, position(disk, name), 0);
    }

    /** Upload button, the menu's local file entry, and the file picker's answer. */
    protected static void pick(DiskActivity disk, File file) {
        disk.findViewById(R.id.btnUpload).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btnLocalFile).performClick();
        Intent chooser = shadowOf(disk).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(disk).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected File file(String name, byte[] data) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The names and sizes of the files on the stand-in's disk. */
    protected java.util.Map<String, Long> storedFiles() throws Exception {
        final String folder = "/" + app.getText(R.string.email_network_disk);
        java.util.Map<String, Long> sizes = new java.util.HashMap<String, Long>();
        for (DiskFile file : ((Disk) call(api -> api.listDiskFiles(folder)).value).getFiles()) {
            sizes.put(file.getFilename(), file.getBytes());
        }
        return sizes;
    }
}
