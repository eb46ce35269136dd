/*
 * Tests searching the current folder. The search screen is started with the inbox folder; a
 * keyword entered and submitted fills the result list. From there the test checks the result row
 * and its highlight, opening the result in the reader, and the keyword being remembered in the
 * history list that a fresh search screen shows. An empty keyword is refused and leaves the
 * history empty.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.model.MailContent;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching the current folder. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends MailTestSupport {

    private SearchActivity search() {
        // The screen searches only within the folder passed in the "folder" extra.
        return start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("folder", folder(INBOX)));
    }

    @Test
    public void findsHighlightsRemembersAndOpensAResult() throws Exception {
        SearchActivity screen = search();
        ((EditText) screen.findViewById(R.id.etSearchBarSearch)).setText("meeting");
        Button button = (Button) screen.findViewById(R.id.btnSearchBarCancle);
        // The bar's button reads "search" once there is a keyword; the same button is checked
        // again in the empty-keyword test.
        assertEquals(app.getString(R.string.search), button.getText().toString());
        button.performClick();
        ListView results = (ListView) screen.findViewById(R.id.mailListView);
        // Results arrive after the search is answered, so the test waits for rows before counting
        // them.
        until("results", () -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        View row = row(results, 0);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.tvFrom)).getText().toString());
        Spanned subject = (Spanned) ((TextView) row.findViewById(R.id.tvSubject)).getText();
        ForegroundColorSpan[] spans = subject.getSpans(0, subject.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single colour span starts where the keyword starts in the subject: "Project " is 8
        // characters, so the span starts at 8.
        assertEquals("Project ".length(), subject.getSpanStart(spans[0]));

        clickRow(results, 0);
        Intent read = next(screen, ReadMailActivity.class);
        // The reader gets only the result list, so the match sits at position 0 and not at its
        // position in the folder.
        assertEquals(0, read.getIntExtra("position", -1));
        assertEquals("Project meeting on Friday",
                ((MailContent) read.getSerializableExtra("mailContent")).getMails().get(0).getSubject());
        until("marked read", () -> {
            try {
                return find(INBOX, "Project meeting on Friday").getFlags().isRead();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A second search screen lists the past keywords, so the first search must have stored
        // "meeting".
        ListView history = (ListView) search().findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("meeting", ((TextView) row(history, 0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void anEmptyKeywordIsRefused() throws Exception {
        SearchActivity screen = search();
        EditText edit = (EditText) screen.findViewById(R.id.etSearchBarSearch);
        long now = SystemClock.uptimeMillis();
        // A touch on the empty field, with no text typed, is the only input before the button is
        // pressed.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Button button = (Button) screen.findViewById(R.id.btnSearchBarCancle);
        assertEquals(app.getString(R.string.search), button.getText().toString());
        button.performClick();
        // With no keyword the screen shows a toast, leaves the button enabled for another try, and
        // stores nothing in the history.
        assertEquals(app.getString(R.string.search_key_faild), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertEquals(0, ((ListView) search().findViewById(R.id.listView)).getAdapter().getCount());
    }
}
