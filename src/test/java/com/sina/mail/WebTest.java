/*
 * Drives WebActivity in Robolectric: each test builds the screen from a url extra, then works its
 * WebView through the Robolectric shadow, which records loads and reloads and keeps a history list
 * that the test fills by hand. That history lets the back, forward and refresh buttons and the
 * back key be checked through getUrl. A download callback is checked for the intent it starts.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sina.mail.model.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The browser from a link, back, forward and refresh, a download link (a notice opening it: NoticeTest). */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends FilesTestSupport {

    /**
     * setup() takes the activity through create, start and resume, so the url extra has already
     * been loaded when the test receives the screen.
     */
    private static WebActivity browse(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView page(WebActivity screen) {
        return (WebView) screen.findViewById(R.id.webView);
    }

    @Test
    public void aLinkOpensWithBackForwardAndRefresh() throws Exception {
        String welcome = baseUrl() + "pages/welcome";
        WebActivity screen = browse(new Intent(app, WebActivity.class).putExtra("url", welcome));
        assertEquals(welcome, shadowOf(page(screen)).getLastLoadedUrl());
        // The page is loaded during setup, but nothing is in the history yet, so the back button
        // starts disabled.
        assertFalse(screen.findViewById(R.id.btnGoBack).isEnabled());

        // the pages shown: the first one, then a link on it
        shadowOf(page(screen)).pushEntryToHistory(welcome);
        shadowOf(page(screen)).pushEntryToHistory(baseUrl() + "pages/1");
        // Two history entries exist, so back from pages/1 shows welcome, and that step is what
        // enables forward.
        screen.findViewById(R.id.btnGoBack).performClick();
        assertEquals(welcome, page(screen).getUrl());
        assertTrue(screen.findViewById(R.id.btnGoForward).isEnabled());
        screen.findViewById(R.id.btnGoForward).performClick();
        assertEquals(baseUrl() + "pages/1", page(screen).getUrl());
        screen.findViewById(R.id.btnRefresh).performClick();
        // Refresh reloads the current page instead of loading a url, so the shadow counts exactly
        // one reload.
        assertEquals(1, shadowOf(page(screen)).getReloadInvocations());
    }

    @Test
    public void onlyTheBackKeyGoesBack() throws Exception {
        String welcome = baseUrl() + "pages/welcome";
        WebActivity screen = browse(new Intent(app, WebActivity.class).putExtra("url", welcome));
        shadowOf(page(screen)).pushEntryToHistory(welcome);
        shadowOf(page(screen)).pushEntryToHistory(baseUrl() + "pages/1");
        // Volume-down comes first and must leave the page on pages/1; only the back key that
        // follows moves it to welcome.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_BACK}) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            assertEquals(key == KeyEvent.KEYCODE_BACK ? welcome : baseUrl() + "pages/1", page(screen).getUrl());
        }
    }

    @Test
    public void aDownloadLinkGoesToTheDownloadScreen() throws Exception {
        signIn("alice@mail.example", "alice123");
        final WebActivity screen = browse(new Intent(app, WebActivity.class).putExtra("url", baseUrl() + "pages/welcome"));
        String link = baseUrl() + "client/app.apk";
        // The apk link arrives with an empty user agent and disposition and a length of 0.
        screen.onDownloadStart(link, "", "", "application/vnd.android.package-archive", 0);

        // The test polls with until rather than reading the next intent at once, so the screen may
        // start it later than this call.
        until("download opened", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        Attachment file = (Attachment) next.getSerializableExtra("attachment");
        // The name is the last path segment of the link, the download address is the link itself,
        // and the file is marked as a web file.
        assertEquals("app.apk", file.getName());
        assertEquals(link, file.getDownload());
        assertTrue(file.isWeb());
    }
}
