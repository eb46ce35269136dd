/*
 * Checks MailDao's folder rows, kept per account. Folders are saved as a list, read back in saved
 * order with or without hidden ones, merged with a fresh server list, and given unread counts.
 * They are also filtered into the lists a folder chooser offers. Everything is saved under account
 * a, and account b shows that nothing crosses accounts.
 */
package com.sina.mail.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sina.mail.app.App;
import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderFlag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderStoreTest {
    private MailDao store;

    @Before
    public void setUp() {
        store = App.getInstance().getDataStore();
    }

    /**
     * Names the folder f plus its fid; user true makes it a user folder, and false makes it a
     * system folder.
     */
    private static Folder folder(int fid, int unread, boolean user) {
        Folder folder = new Folder();
        folder.setFid(fid);
        folder.setFname("f" + fid);
        folder.setUnreadmsgcount(unread);
        FolderFlag flags = new FolderFlag();
        flags.setSys(!user);
        flags.setUser(user);
        folder.setFlags(flags);
        return folder;
    }

    private static List<Integer> fids(List<Folder> folders) {
        List<Integer> fids = new ArrayList<Integer>();
        for (Folder folder : folders) {
            fids.add(folder.getFid());
        }
        return fids;
    }

    @Test
    public void foldersKeepOrderAndHiddenFlagPerAccount() {
        Folder star = folder(70, 0, false);
        star.setIsHide(1);
        store.saveFolders(Arrays.asList(folder(3, 0, false), star, folder(1, 2, false)), "a");

        // Saved order is kept rather than fid order. Hidden folder 70 appears only when the flag
        // asks for hidden folders.
        assertEquals(Arrays.asList(3, 1), fids(store.getFoldersWithFlag(false, "a")));
        assertEquals(Arrays.asList(3, 70, 1), fids(store.getFoldersWithFlag(true, "a")));
        assertTrue(store.getFoldersWithFlag(true, "b").isEmpty());
        assertNull(store.getFolder("b", 3));
    }

    @Test
    public void serverListMergesIntoStoredMenu() {
        Folder star = folder(70, 0, false);
        star.setIsHide(1);
        store.saveFolders(Arrays.asList(folder(3, 0, false), star, folder(1, 0, false), folder(4, 0, false)), "a");

        // the server drops folder 4, adds 9 and changes the unread count of 1
        List<Folder> shown = store.filterFolders(
                Arrays.asList(folder(1, 5, false), folder(9, 0, true), folder(70, 0, false), folder(3, 0, false)), "a");

        // Stored menu 3,70,1,4 merged with server list 1,9,70,3 gives 3,1,9: stored order is kept,
        // 4 is dropped, the new 9 goes last and hidden 70 stays out. Folder 1 takes the server's
        // unread count of 5. The stored list becomes 3,70,1,9, and a null server list returns the
        // menu unchanged.
        assertEquals(Arrays.asList(3, 1, 9), fids(shown));
        assertEquals(5, shown.get(1).getUnreadmsgcount());
        assertEquals(Arrays.asList(3, 70, 1, 9), fids(store.getFoldersWithFlag(true, "a")));
        assertEquals(fids(shown), fids(store.filterFolders(null, "a")));
    }

    @Test
    public void unreadCountsMoveBetweenFoldersAndSumForTheAccount() {
        store.saveFolders(Arrays.asList(folder(1, 3, false), folder(4, 1, false)), "a");
        store.updateUnreadCount("a", 1, 2);

        // Folder 1 was set to 2 unread. Moving 5 from it to 4 returns 0 and raises folder 4 from 1
        // to 6. The account sum of 6 shows folder 1 went to 0 rather than -3.
        assertEquals(0, store.moveUnreadCount("a", 1, 4, 5));
        assertEquals(6, store.getFolder("a", 4).getUnreadmsgcount());
        assertEquals(6, store.getUnreadFolderCount("a"));
        assertEquals(0, store.getUnreadFolderCount("b"));
    }

    @Test
    public void chooserOffersMoveTargetsTagsAndPopFolders() {
        Folder pop = folder(20, 0, false);
        pop.getFlags().setPop(true);
        store.saveFolders(Arrays.asList(folder(1, 0, false), folder(70, 0, false), folder(2, 0, false),
                folder(3, 0, false), folder(0, 0, false), folder(9, 0, true), pop), "a");

        // From folder 1 with type 1 the offer is 3 plus pop folder 20. From 70 with type 3 it is
        // 1, 3 and 20. Type 2 from 1 gives 70 and user folder 9. In a lookup by ids, an unknown id
        // such as 44 is ignored.
        assertEquals(Arrays.asList(3, 20), fids(store.getFolders(1, 1, "a")));
        assertEquals(Arrays.asList(1, 3, 20), fids(store.getFolders(70, 3, "a")));
        assertEquals(Arrays.asList(70, 9), fids(store.getFolders(1, 2, "a")));
        assertEquals(Arrays.asList(20), fids(store.getPopFolders("a")));
        assertEquals(Arrays.asList(9), fids(store.getFoldersByIds("a", Arrays.asList(9, 44))));
    }
}
