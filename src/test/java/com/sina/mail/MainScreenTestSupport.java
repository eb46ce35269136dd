package com.sina.mail;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.model.Folder;
import com.sina.mail.model.Mail;
import com.sina.mail.widget.slidemenu.SlidingMenu;

import org.robolectric.annotation.Config;

import java.time.Duration;

/** The main screen as a user reaches it after signing in as alice: folder menu and mail list. */
@Config(qualifiers = "w360dp-h800dp")
public abstract class MainScreenTestSupport extends MailTestSupport {

    /** Starts MainActivity with what the sign-in preload hands on: folders, inbox mails, token. */
    protected MainActivity openMain() throws Exception {
        Reply folders = call(api -> api.listFolders());
        Reply mails = call(api -> api.listMessages(INBOX, 0, 20));
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("folderContent", (java.io.Serializable) folders.value)
                .putExtra("mailContent", (java.io.Serializable) mails.value)
                .putExtra("userInfo", app.getAccessToken());
        MainActivity main = start(MainActivity.class, intent);
        until("mail list", () -> main.mailFragment != null && main.mailFragment.getView() != null
                && mailList(main).getAdapter().getCount() > 2);
        return main;
    }

    /** Lets ms pass, on the clock and for replies, running what falls due (layout, animations). */
    protected static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    protected static SlidingMenu slidingMenu(MainActivity main) {
        return (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected static ListView menu(MainActivity main) {
        return (ListView) main.findViewById(R.id.listMent);
    }

    /** The position of the menu row named name. */
    protected static int menuRow(MainActivity main, String name) {
        ListView menu = menu(main);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((Folder) menu.getItemAtPosition(i)).getFname().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /** The unread count a menu row shows ("" when hidden). */
    protected static String menuCount(MainActivity main, String name) {
        View row = row(menu(main), menuRow(main, name));
        TextView count = (TextView) row.findViewById(R.id.tvUnread);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    protected static void openFolder(MainActivity main, String name) {
        clickRow(menu(main), menuRow(main, name));
    }

    protected static View shown(MainActivity main) {
        assertNotNull("no folder shown", main.mailFragment);
        return main.mailFragment.getView();
    }

    protected static ListView mailList(MainActivity main) {
        return (ListView) shown(main).findViewById(R.id.listView);
    }

    protected static String title(MainActivity main) {
        return ((TextView) shown(main).findViewById(R.id.tvSubject)).getText().toString();
    }

    /** The list position (headers included) of the mail with subject. */
    protected static int mailRow(MainActivity main, String subject) {
        ListView list = mailList(main);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Mail && subject.equals(((Mail) item).getSubject())) {
                return i;
            }
        }
        throw new AssertionError("no mail " + subject);
    }
}
