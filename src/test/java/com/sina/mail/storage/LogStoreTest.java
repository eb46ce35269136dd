package com.sina.mail.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sina.mail.app.App;
import com.sina.mail.model.ActionLog;
import com.sina.mail.model.Display;
import com.sina.mail.model.ErrorLog;
import com.sina.mail.model.MobileInfo;
import com.sina.mail.model.Notice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {
    private MailDao store;

    @Before
    public void setUp() {
        store = App.getInstance().getDataStore();
    }

    @Test
    public void uploadedDeviceInfoIsNotSentAgain() {
        MobileInfo info = new MobileInfo();
        info.setUserid("u1");
        info.setImei("123");
        store.saveMobileInfo(info);
        assertEquals("123", store.getMobileInfos().get(0).getImei());

        store.getMailCount("u1");
        assertTrue(store.getMobileInfos().isEmpty());
    }

    @Test
    public void uploadedActionAndErrorLogsAreRemoved() {
        for (String code : new String[] { "p1", "p2" }) {
            ActionLog log = new ActionLog();
            log.setUserid("u1");
            log.setAcode(code);
            store.saveActionLog(log);
        }
        ActionLog anonymous = new ActionLog();
        anonymous.setAcode("p3");
        store.saveActionLog(anonymous);
        ErrorLog error = new ErrorLog();
        error.setExpinfo("boom");
        store.saveErrorLog(error);

        List<ActionLog> actions = store.getActionLogs("u1", "0", "50");
        assertEquals(2, actions.size());
        assertEquals("boom", store.getErrorLogs("0", "100").get(0).getExpinfo());

        assertEquals(2, store.countUnread("u1", String.valueOf(actions.get(1).getId())));
        assertEquals(1, store.getDatabaseVersion());
        assertTrue(store.getActionLogs("u1", "0", "50").isEmpty());
        assertTrue(store.getErrorLogs("0", "100").isEmpty());
    }

    @Test
    public void noticeIsSeenOnceMarked() {
        Notice notice = new Gson().fromJson("{apns:{alert:'hi'},acts:['x,7']}", Notice.class);
        Notice other = new Gson().fromJson("{apns:{alert:'hi'},acts:['x,8']}", Notice.class);
        assertFalse(store.isNoticeSeen(notice));

        store.markNoticeSeen(notice);
        assertTrue(store.isNoticeSeen(notice));
        assertFalse(store.isNoticeSeen(other));
    }

    private static Display display(int id, int position, String image) {
        Display display = new Display();
        display.setId(id);
        display.setPosition(position);
        display.setImage(image);
        return display;
    }

    @Test
    public void displaysSplitIntoSplashAndBanners() {
        store.saveDisplays(Arrays.asList(display(1, Display.Splash, "s.png"), display(2, 0, "b.png")));
        store.saveDisplays(null);
        assertEquals("s.png", store.getDisplay(Display.Splash).getImage());
        assertEquals(1, store.getDisplays().size());
        store.markDisplayClicked(2);

        store.saveDisplays(Arrays.asList(display(3, 0, "c.png")));
        assertNull(store.getDisplay(Display.Splash));
        assertEquals("c.png", store.getDisplays().get(0).getImage());
    }
}
