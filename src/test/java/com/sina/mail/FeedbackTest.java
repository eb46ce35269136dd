/*
 * Tests the feedback screen: its prefilled subject and device fields, attaching gallery images,
 * and sending. A subject of only spaces is refused, and an image over the size limit is turned
 * away. kept filters what the server received down to feedback entries, so each test can tell
 * whether anything was sent.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.utils.StringUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends SettingsTestSupport {
    /**
     * Rebuilt by openFeedback before each test, after storage is marked mounted and the test
     * account is signed in.
     */
    private SetingFeedbackActivity screen;

    @Before
    public void openFeedback() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("alice@mail.example", "alice123");
        screen = start(SetingFeedbackActivity.class);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The feedback the stand-in kept (it keeps telemetry beside it). */
    private List<JSONObject> kept() throws Exception {
        // Each received entry is parsed as JSON, and only entries with a subject field count as
        // feedback.
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (String entry : server.received()) {
            if (new JSONObject(entry).has("subject")) {
                kept.add(new JSONObject(entry));
            }
        }
        return kept;
    }

    private int attachments() {
        return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Picks an image of the given size from the gallery through the attach popup. */
    private void pick(String name, int bytes) throws Exception {
        // The image holds only zero bytes; just its size matters for the limits being tested.
        File image = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[bytes]);
        }
        screen.findViewById(R.id.btnAtt).performClick();
        // A bare view carrying the gallery button's id reaches the gallery branch of onClick
        // without finding the popup.
        View gallery = new View(screen);
        gallery.setId(R.id.btnAlbm);
        screen.onClick(gallery);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image comes back as a file URI in the result data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void sendsSubjectBodyDeviceAndImage() throws Exception {
        assertEquals("Feedback on Mail 1.0.3", text(R.id.etSubject));
        assertEquals(StringUtils.getDeviceModel(), text(R.id.tvPhoneModel));
        assertEquals(Build.VERSION.RELEASE, text(R.id.tvSysVersion));
        // 200 KB passes, leaving exactly one attachment.
        pick("shot.png", 200 * 1024);
        assertEquals(1, attachments());

        ((EditText) screen.findViewById(R.id.etBody)).setText("The list does not refresh");
        screen.findViewById(R.id.btnNext).performClick();
        until("feedback kept", screen::isFinishing);

        JSONObject kept = kept().get(0);
        assertEquals("Feedback on Mail 1.0.3", kept.getString("subject"));
        // The sent body is the typed text followed by bracketed device model and system version
        // tags.
        assertEquals("The list does not refresh [型号:" + StringUtils.getDeviceModel() + "] [版本:"
                + Build.VERSION.RELEASE + "]", kept.getString("body"));
        assertEquals(1, kept.getInt("files"));
        assertEquals(app.getString(R.string.feddback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubjectIsRequired() throws Exception {
        ((EditText) screen.findViewById(R.id.etSubject)).setText("  ");
        screen.findViewById(R.id.btnNext).performClick();

        assertEquals(app.getString(R.string.feddback_body_faild_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btnNext).isEnabled());
        assertFalse(screen.isFinishing());
        assertTrue(kept().isEmpty());
    }

    @Test
    public void aSecondImageOver1MbIsRefused() throws Exception {
        pick("small.png", 300 * 1024);
        // 1200 KB is over 1 MB, so this second pick is refused with a toast and the list keeps one
        // entry.
        pick("large.png", 1200 * 1024);

        assertEquals(app.getString(R.string.file_single_faild_pormpt), ShadowToast.getTextOfLatestToast());
        assertEquals(1, attachments());
    }
}
