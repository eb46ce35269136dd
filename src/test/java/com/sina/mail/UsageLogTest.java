package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.mail.service.MailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** Usage logs kept by the screens and uploaded by MailService, once. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest extends FilesTestSupport {

    private List<String> uploads(String type) {
        return server.received().stream().filter(entry -> entry.contains("\"type\":\"" + type + "\""))
                .collect(Collectors.toList());
    }

    @Test
    public void screenActionsAndDeviceInfoAreUploadedOnce() throws Exception {
        signIn("alice@mail.example", "alice123");
        localHour(12);
        openDisk();
        start(EmailAlertActivity.class);
        // the main screen sends the device info; the service sends the logs on its ticks
        start(MainActivity.class);
        Robolectric.buildService(MailService.class).create();

        tick(3);
        until("actions uploaded", () -> uploads("action").size() == 1 && uploads("monitor").size() == 1);
        String actions = uploads("action").get(0);
        assertTrue(actions, actions.contains("p17") && actions.contains("p27"));
        assertTrue(uploads("device").get(0).contains(DEVICE));

        // the next round sends only what came since: the calls of the last round; the next launch no device info
        tick(3);
        until("next round", () -> uploads("monitor").size() == 2);
        start(MainActivity.class);
        idleFor(500);
        assertEquals(1, uploads("action").size());
        assertEquals(1, uploads("device").size());
    }
}
