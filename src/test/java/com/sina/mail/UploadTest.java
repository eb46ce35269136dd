/*
 * Drives network-disk uploads from DiskActivity through the UploadManager singleton's queue: a
 * small file, a large file paused and resumed by its row icon, a large file picked again under a
 * new name, deletions from the queue, a file removed mid-upload, and a server that stops. Each
 * test picks files through the FilesTestSupport helpers, then polls the head task of the queue and
 * the list rows until the manager has no tasks. storedFiles() is read as a map from file name to
 * stored size, which the tests compare with the bytes written.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sina.mail.api.UploadManager;
import com.sina.mail.model.DiskFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Uploads picked on the disk screen, pause and resume on the row, an instant upload, deletes from the queue. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends FilesTestSupport {

    private static byte[] large() {
        // 9 * 1024 * 1024 + 77 = 9,437,261 bytes, enough to be sent in parts (getUploadnum counts
        // parts stored); the fill i * 7 + i / 1000, cut to a byte, gives varied content that is
        // the same on every call.
        byte[] data = new byte[9 * 1024 * 1024 + 77];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7 + i / 1000);
        }
        return data;
    }

    /** Taps the pause/resume icon on the row of the file. */
    private static void tapIcon(DiskActivity disk, String name) {
        // position() counts one past the adapter index, so one is subtracted before building the
        // row.
        View row = adapter(disk).getView(position(disk, name) - 1, null, null);
        row.findViewById(R.id.ivUpload).performClick();
    }

    private static DiskFile queued(DiskActivity disk) {
        // The head of the queue; in each test the file of interest is there when this is read.
        return UploadManager.getInstance(disk).getQueue().get(0);
    }

    @Test
    public void aPickedFileUploadsInOnePostAndShowsFirstInTheList() throws Exception {
        signIn("alice@mail.example", "alice123");
        final DiskActivity disk = openDisk();

        pick(disk, file("notes.txt", "meeting at ten".getBytes("UTF-8")));
        // The list is redrawn by a message posted after the queue empties: wait for the stored row.
        waitFor("uploaded", () -> !UploadManager.getInstance(disk).hasTasks() && rows(disk).size() == 3
                && !rows(disk).get(0).isUploading());
        // The disk starts with two rows, so a third means the new row was added, and it comes
        // first.
        assertEquals("notes.txt", rows(disk).get(0).getFilename());
        // "meeting at ten" is 14 bytes in UTF-8.
        assertEquals(Long.valueOf(14), storedFiles().get("notes.txt"));
    }

    @Test
    public void aLargeUploadPausesAndResumesFromItsStoredParts() throws Exception {
        signIn("alice@mail.example", "alice123");
        final DiskActivity disk = openDisk();
        byte[] data = large();

        pick(disk, file("video.bin", data));
        // Waiting for one stored part makes the pause land in the middle of the upload.
        waitFor("first part stored", () -> queued(disk).getUploadnum() >= 1);
        tapIcon(disk, "video.bin");
        assertTrue(queued(disk).isPause());
        assertEquals("暂停上传", queued(disk).getPrompt());
        // 500 seconds of looper time with nothing stored shows the paused task does not finish.
        idleFor(500);
        assertFalse(storedFiles().containsKey("video.bin"));

        // The second tap resumes, and the finished file has the full length.
        tapIcon(disk, "video.bin");
        waitFor("uploaded", () -> !UploadManager.getInstance(disk).hasTasks());
        assertEquals(Long.valueOf(data.length), storedFiles().get("video.bin"));
        assertEquals("video.bin", rows(disk).get(0).getFilename());
    }

    @Test
    public void aLargeFileAlreadyOnTheDiskIsStoredWithoutSendingItAgain() throws Exception {
        signIn("alice@mail.example", "alice123");
        final DiskActivity disk = openDisk();
        byte[] data = large();
        pick(disk, file("video.bin", data));
        waitFor("uploaded", () -> !UploadManager.getInstance(disk).hasTasks());

        // Same bytes under a new name: the secondpass toast names the file and the stored size is
        // the full length.
        pick(disk, file("copy.bin", data));
        waitFor("stored", () -> !UploadManager.getInstance(disk).hasTasks());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.networkdisk_secondpass, "copy.bin")));
        assertEquals(Long.valueOf(data.length), storedFiles().get("copy.bin"));
        assertEquals("copy.bin", rows(disk).get(0).getFilename());
        assertFalse(rows(disk).get(0).isUploading());
    }

    @Test
    public void deletedQueuedUploadsLeaveTheQueueAndNeverReachTheServer() throws Exception {
        signIn("alice@mail.example", "alice123");
        final DiskActivity disk = openDisk();
        File video = file("video.bin", large());

        pick(disk, video);
        // The small file waits behind the large one that is already running.
        pick(disk, file("later.txt", "later".getBytes("UTF-8")));
        // the waiting one is taken out
        disk.deleteFile(position(disk, "later.txt"));
        assertEquals(1, UploadManager.getInstance(disk).getQueue().size());
        // a paused one is taken out and not started again
        tapIcon(disk, "video.bin");
        disk.deleteFile(position(disk, "video.bin"));
        assertFalse(UploadManager.getInstance(disk).hasTasks());

        idleFor(1500);
        // Only the two starting rows are left.
        assertEquals(2, rows(disk).size());
        assertFalse(storedFiles().containsKey("video.bin"));
        assertFalse(storedFiles().containsKey("later.txt"));
    }

    @Test
    public void aLargeFileThatCannotBeReadFailsAndGoesOnOnceItIsBack() throws Exception {
        signIn("alice@mail.example", "alice123");
        final DiskActivity disk = openDisk();
        byte[] data = large();
        File video = file("video.bin", data);
        pick(disk, video);
        // gone once its sha1 is taken, before a part is read
        for (int i = 0; i < 2000 && queued(disk).getSha1() == null; i++) {
            Thread.sleep(5);
        }
        assertTrue(video.delete());
        waitFor("failed", () -> queued(disk).isError());
        assertFalse("reading a part does not make the file again", video.exists());

        // The same bytes are written back under the same name before the row is tapped again.
        file("video.bin", data);
        // Tapping the failed row restarts the upload, which now completes.
        tapIcon(disk, "video.bin");
        waitFor("uploaded", () -> !UploadManager.getInstance(disk).hasTasks());
        assertEquals(Long.valueOf(data.length), storedFiles().get("video.bin"));
    }

    @Test
    public void anUploadWhoseAddressCannotBeFetchedFails() throws Exception {
        signIn("alice@mail.example", "alice123");
        final DiskActivity disk = openDisk();
        // With the server stopped before the pick, the upload address cannot be fetched and the
        // task ends in error with its error prompt.
        server.stop();
        pick(disk, file("notes.txt", "meeting at ten".getBytes("UTF-8")));
        waitFor("failed", () -> queued(disk).isError());
        assertEquals("上传出错, 请重试!", queued(disk).getPrompt());
    }
}
