/*
 * Checks the disk screen against the files the server holds. It covers the listing with names and
 * formatted sizes, and the empty state after every file is deleted through the API and the screen
 * refreshes. It also covers deleting one file by its list position. storedFiles reads the server's
 * own listing, so each assertion compares what the screen shows with what the server keeps.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Browsing the disk, deleting a stored file. */
@RunWith(RobolectricTestRunner.class)
public class DiskTest extends FilesTestSupport {

    @Test
    public void theDiskListsTheAccountsFilesWithNameAndSize() throws Exception {
        signIn("alice@mail.example", "alice123");
        DiskActivity disk = openDisk();

        assertEquals(Arrays.asList("beach.png", "readme.txt"), Arrays.asList(
                rows(disk).get(0).getFilename(), rows(disk).get(1).getFilename()));
        View row = adapter(disk).getView(1, null, null);
        assertEquals("readme.txt", ((TextView) row.findViewById(R.id.tvFilename)).getText().toString());
        // The size label shows a small file's byte count followed by B.
        assertEquals("29B", ((TextView) row.findViewById(R.id.tvFilesize)).getText().toString());
        assertEquals(View.GONE, disk.findViewById(R.id.tvNoContent).getVisibility());
    }

    @Test
    public void aRefreshAfterEveryFileWentElsewhereEmptiesTheList() throws Exception {
        signIn("alice@mail.example", "alice123");
        DiskActivity disk = openDisk();
        String folder = "/" + app.getText(R.string.email_network_disk);
        // Deleting straight through the API leaves the screen's list stale until refreshMails asks
        // the server again.
        for (String name : storedFiles().keySet()) {
            call(api -> api.deleteFiles(folder, name));
        }
        disk.refreshMails();
        until("empty list", () -> rows(disk).isEmpty());
        assertEquals(View.VISIBLE, disk.findViewById(R.id.tvNoContent).getVisibility());
    }

    @Test
    public void deletingAStoredFileRemovesItOnTheServerAndNamesIt() throws Exception {
        signIn("alice@mail.example", "alice123");
        DiskActivity disk = openDisk();

        // position returns a 1-based index because the list's header view comes first.
        disk.deleteFile(position(disk, "readme.txt"));
        assertEquals(1, rows(disk).size());
        // The row is gone at once, but the toast shows only after the server call returns, so it
        // is awaited.
        until("deletion toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.networkdisk_deletefile, "readme.txt"), ShadowToast.getTextOfLatestToast());
        assertFalse(storedFiles().containsKey("readme.txt"));
        assertTrue(storedFiles().containsKey("beach.png"));
    }
}
