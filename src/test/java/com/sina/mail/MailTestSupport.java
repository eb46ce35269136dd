package com.sina.mail;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sina.mail.mailops.FolderHelper;
import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;

import org.junit.Before;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The mail screens (read, act, search, compose, contacts) against the stand-in, signed in as alice. */
public abstract class MailTestSupport extends SettingsTestSupport {
    protected static final int INBOX = 1, DRAFTS = 2, SENT = 3, TRASH = 4, JUNK = 5;

    @Before
    public void signInAlice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("alice@mail.example", "alice123");
    }

    /** The mails of folder fid on the stand-in, newest first. */
    protected MailContent list(int fid) throws Exception {
        Reply reply = call(api -> api.listMessages(fid, 0, 50));
        assertNotNull(reply.error, reply.value);
        return (MailContent) reply.value;
    }

    protected Mail find(int fid, String subject) throws Exception {
        for (Mail mail : list(fid).getMails()) {
            if (mail.getSubject().equals(subject)) {
                return mail;
            }
        }
        return null;
    }

    /** The folder as the folder menu hands it on. */
    protected Folder folder(int fid) {
        for (Folder folder : FolderHelper.getDefaultFolders(app)) {
            if (folder.getFid() == fid) {
                return folder;
            }
        }
        throw new AssertionError("no folder " + fid);
    }

    /** Stores the account's folders as the main screen does after listFolders. */
    protected void storeFolders() throws Exception {
        Reply reply = call(api -> api.listFolders());
        app.getDataStore().filterFolders(((FolderContent) reply.value).getFolders(), app.getAccessToken().getUid());
    }

    /** Opens the mail at position of folder fid as the mail list does. */
    protected ReadMailActivity read(int fid, int position) throws Exception {
        Bundle extras = new Bundle();
        extras.putSerializable("folder", folder(fid));
        extras.putInt("position", position);
        extras.putSerializable("mailContent", list(fid));
        return Robolectric.buildActivity(ReadMailActivity.class, new Intent(app, ReadMailActivity.class).putExtras(extras))
                .setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The activity started last, with its extras. */
    protected static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the view with id in the popup window shown last. */
    protected static void clickInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    /** Picks the folder named name in the folder chooser shown last and saves. */
    protected static void choose(String name) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Folder) list.getAdapter().getItem(i)).getFname().equals(name)) {
                clickRow(list, i);
                clickInDialog(R.id.btnSave);
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /** Clicks the view with id in the dialog shown last. */
    protected static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A copy of mail with change made to its JSON (the models have no setters the app doesn't use). */
    protected static Mail copy(Mail mail, Consumer<JsonObject> change) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(mail).getAsJsonObject();
        change.accept(json);
        return gson.fromJson(json, Mail.class);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
