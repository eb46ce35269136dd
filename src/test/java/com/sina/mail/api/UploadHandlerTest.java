package com.sina.mail.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sina.mail.R;
import com.sina.mail.model.Disk;
import com.sina.mail.model.DiskFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Disk uploads through UploadManager and UploadHandler: one POST, parts, and an instant upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadHandlerTest extends ApiTestSupport {

    private File file(String name, byte[] data) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static void drain(UploadManager manager) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (manager.hasTasks() && System.currentTimeMillis() < end) {
            // UploadManager posts some steps with a delay: let the looper's clock run as well
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse("uploads still queued", manager.hasTasks());
    }

    private Map<String, Long> diskFiles() throws Exception {
        final String folder = "/" + app.getText(R.string.email_network_disk);
        Map<String, Long> sizes = new HashMap<>();
        for (DiskFile file : ((Disk) call(api -> api.listDiskFiles(folder)).value).getFiles()) {
            sizes.put(file.getFilename(), file.getBytes());
        }
        return sizes;
    }

    @Test
    public void smallLargeAndInstantUploads() throws Exception {
        login("alice@mail.example", "alice123");
        byte[] big = new byte[9 * 1024 * 1024 + 123];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 31 + i / 4096);
        }
        UploadManager manager = UploadManager.getInstance(app);
        manager.setCompletedFiles(new ArrayList<DiskFile>());
        manager.addToQueue(file("hello.txt", "hello disk".getBytes("UTF-8")));
        manager.addToQueue(file("big.bin", big));
        drain(manager);
        manager.addToQueue(file("again.bin", big));
        drain(manager);

        Map<String, Long> stored = diskFiles();
        assertEquals(Long.valueOf(10), stored.get("hello.txt"));
        assertEquals(Long.valueOf(big.length), stored.get("big.bin"));
        assertEquals(Long.valueOf(big.length), stored.get("again.bin"));
        assertEquals(3, manager.getAllFiles().size());
    }
}
