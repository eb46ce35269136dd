/*
 * Checks the upload bookkeeping of MailDao's log tables under Robolectric: device info, action
 * logs and error logs are saved, read back, and then no longer returned once marked uploaded or
 * deleted. Each test takes the store from the App singleton in setUp. The size and index
 * assertions only hold if each table starts empty.
 */
package com.sina.mail.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.mail.app.App;
import com.sina.mail.model.ActionLog;
import com.sina.mail.model.ErrorLog;
import com.sina.mail.model.MobileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        // The row id the store assigned on save is passed back as a string. After this call
        // getMobileInfos is expected to leave out the marked row, so the list is empty.
        store.markMobileInfoUploaded(String.valueOf(store.getMobileInfos().get(0).getId()));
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
        // A log with no user id is saved but must not appear in the u1 query below, which is why
        // two logs are expected and not three.
        ActionLog anonymous = new ActionLog();
        anonymous.setAcode("p3");
        store.saveActionLog(anonymous);
        ErrorLog error = new ErrorLog();
        error.setExpinfo("boom");
        store.saveErrorLog(error);

        List<ActionLog> actions = store.getActionLogs("u1", "0", "50");
        assertEquals(2, actions.size());
        assertEquals("boom", store.getErrorLogs("0", "100").get(0).getExpinfo());

        // Deleting with the id of the second returned u1 log is expected to remove both u1 logs,
        // so 2 comes back. The no-argument deleteErrorLogs removes the single error log.
        assertEquals(2, store.deleteActionLogs("u1", String.valueOf(actions.get(1).getId())));
        assertEquals(1, store.deleteErrorLogs());
        assertTrue(store.getActionLogs("u1", "0", "50").isEmpty());
        assertTrue(store.getErrorLogs("0", "100").isEmpty());
    }
}
