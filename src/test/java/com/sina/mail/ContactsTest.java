/*
 * Drives the contacts picker end to end under Robolectric. The compose screen's add button records
 * an intent for the contacts screen, and the test builds that screen from it. The test then checks
 * the sorted list, the filter box and picking several contacts. The picker's result intent is
 * handed back to the compose screen, and the To field is checked.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.model.ContactsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking recipients from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends MailTestSupport {

    /**
     * Positions count the list's header views, so callers add getHeaderViewsCount to reach the
     * first contact.
     */
    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void picksContactsIntoTheToField() throws Exception {
        ComposeActivity compose = start(ComposeActivity.class, new Intent(app, ComposeActivity.class).putExtra("folder", folder(INBOX)));
        compose.findViewById(R.id.btnAdd).performClick();
        // Robolectric only records the launch, so the recorded intent builds the contacts screen
        // and is passed back later with the result.
        Intent open = shadowOf(compose).getNextStartedActivityForResult().intent;
        ContactsActivity screen = start(ContactsActivity.class, open);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The adapter count of 5 is the one recent-contacts header plus four contacts.
        until("contacts and recent header", () -> list.getHeaderViewsCount() == 1 && list.getAdapter().getCount() == 5);

        // sorted by pinyin with letter headers: Bob, Carol, Dave, Zhang Wei
        int header = list.getHeaderViewsCount();
        assertEquals("Bob", name(list, header));
        assertEquals("Zhang Wei", name(list, header + 3));
        assertEquals("Z", ((TextView) row(list, header + 3).findViewById(R.id.catalog)).getText().toString());

        // the filter box
        EditText filter = (EditText) screen.findViewById(R.id.filter_edit);
        filter.setText("Zh");
        // A two-letter prefix leaves the header plus one matching contact.
        assertEquals(header + 1, list.getAdapter().getCount());
        assertEquals("Zhang Wei", name(list, header));
        filter.setText("");

        // multiple choice: Carol from the list, Bob from the recent header
        clickRow(list, header + 1);
        assertEquals(R.drawable.blue_menu_checked,
                shadowOf(((ImageView) row(list, header + 1).findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        // The recent header holds its own inner list, reached through the view at adapter position
        // 0.
        ListView recentList = (ListView) list.getAdapter().getView(0, null, list).findViewById(R.id.listView);
        assertEquals("bob@mail.example", ((ContactsInfo) recentList.getAdapter().getItem(0)).getEmail());
        clickRow(recentList, 0);
        assertEquals(String.format(app.getString(R.string.contacts_complete), 2),
                ((TextView) screen.findViewById(R.id.btnComplete)).getText().toString());

        screen.findViewById(R.id.btnComplete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(compose).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        String to = ((TextView) compose.findViewById(R.id.etTo)).getText().toString();
        // Either order is accepted, since the two picks come from different lists.
        assertTrue(to, to.equals("carol@mail.example,bob@mail.example") || to.equals("bob@mail.example,carol@mail.example"));
    }
}
