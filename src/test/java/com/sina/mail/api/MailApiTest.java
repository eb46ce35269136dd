/*
 * Runs MailApi calls against MailServer, one scenario per test: sign in through login, change
 * server state with one call, then read it back with another and assert on the parsed model or the
 * result code. Every step goes through call(), which sends one request on a fresh MailApi and
 * waits for its reply, so each step finishes before the next begins. Helpers parse the JSON result
 * code, find mails by subject, fetch URLs over plain HTTP and write small files into the cache
 * directory for uploads.
 */
package com.sina.mail.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sina.mail.R;
import com.sina.mail.model.AccessoryBean;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.ClientNotice;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.Disk;
import com.sina.mail.model.DiskFile;
import com.sina.mail.model.DiskFileDownload;
import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.SaveMessageResult;
import com.sina.mail.model.UploadAttachment;
import com.sina.mail.model.Version;
import com.sina.mail.utils.HmacSha1Util;
import com.sina.mail.utils.KeyEncryptor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each group of MailApi calls against the stand-in mail server: change state, read it back. */
@RunWith(RobolectricTestRunner.class)
public class MailApiTest extends ApiTestSupport {

    /**
     * Write-style calls return the raw JSON text as value. A non-null error fails here, with the
     * error itself as the message, before any parsing. Field r is the server's result code, and 0
     * is success in these tests.
     */
    private static int resultCode(Reply reply) throws Exception {
        assertNull(reply.error, reply.error);
        return new JSONObject((String) reply.value).getInt("r");
    }

    private MailContent list(final int fid) throws Exception {
        return (MailContent) call(api -> api.listMessages(fid, 0, 20)).value;
    }

    /**
     * Returns the first mail with exactly that subject, or null; the null result is what proves
     * that a mail has left a folder.
     */
    private static Mail bySubject(MailContent content, String subject) {
        for (Mail mail : content.getMails()) {
            if (mail.getSubject().equals(subject)) {
                return mail;
            }
        }
        return null;
    }

    /**
     * Fetches with HttpURLConnection outside MailApi and requires status 200 and a body length
     * equal to Content-Length, so a truncated or unsized reply fails.
     */
    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            byte[] data = in.readAllBytes();
            assertEquals(connection.getContentLength(), data.length);
            return data;
        }
    }

    /**
     * Writes the text as UTF-8 into the app cache directory, replacing any file of that name, so
     * an upload has a real file of known size.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Takes the size from the file as it is on disk now, so write the file first: File.length()
     * gives 0 for a missing file.
     */
    private static AccessoryBean accessory(File file, String type) {
        AccessoryBean bean = new AccessoryBean();
        bean.setFileName(file.getName());
        bean.setFilePath(file.getPath());
        bean.setFileSize(file.length());
        bean.setType(type);
        return bean;
    }

    @Test
    public void signInSettingsVersionAndTags() throws Exception {
        final String wrong = KeyEncryptor.encrypt("alice@mail.example", "nope");
        Reply reply = call(api -> {
            // The tag set by setRequestCode comes back with the reply, so the failed sign-in must
            // report tag 2 next to 10521 for a wrong password. An unknown account gets 10522, and
            // a folder listing made before any sign-in gets HTTP 401.
            api.setRequestCode(2);
            api.fetchAccessToken(wrong);
        });
        assertEquals(10521, reply.code);
        assertEquals(2, reply.tag);
        final String unknown = KeyEncryptor.encrypt("nobody@mail.example", "x");
        assertEquals(10522, call(api -> api.fetchAccessToken(unknown)).code);
        assertEquals(401, call(MailApi::listFolders).code);

        Oauth2AccessToken token = login("alice@mail.example", "alice123");
        assertEquals("10001", token.getUid());
        assertTrue(token.isSessionValid());
        Oauth2AccessToken settings = (Oauth2AccessToken) call(MailApi::getSettings).value;
        assertEquals("alice@mail.example", settings.getEmail());
        assertEquals("13800138000", settings.getPhone_number());
        assertEquals("10001", ((Oauth2AccessToken) call(api -> api.getSettingsByToken(token.getAccessToken())).value).getUid());

        // the tag goes with the next reply only
        MailApi api = new MailApi(app);
        // One MailApi serves two requests. Tag 17 is used up by the first reply, so the second
        // reply on the same instance reports the default -1.
        Reply first = new Reply();
        api.setUploadCallback(first);
        api.setRequestCode(17);
        api.getClientVersion();
        await(first);
        Reply second = new Reply();
        api.setCallback(second);
        api.getClientVersion();
        await(second);
        assertEquals(17, first.tag);
        assertEquals(-1, second.tag);
        assertEquals("1.0.3", ((Version) second.value).getLastVersionName());
    }

    @Test
    public void foldersAndMails() throws Exception {
        login("alice@mail.example", "alice123");
        Folder inbox = null;
        // Folder 1 is picked from the list by its fid. It starts with 2 unread, and marking one of
        // its mails read leaves 1.
        for (Folder folder : ((FolderContent) call(MailApi::listFolders).value).getFolders()) {
            if (folder.getFid() == 1) {
                inbox = folder;
            }
        }
        assertEquals(2, inbox.getUnreadmsgcount());

        MailContent mails = list(1);
        assertEquals(3, mails.getMails().size());
        final String trip = bySubject(mails, "Trip photos").getMid();
        assertEquals(0, resultCode(call(api -> api.markMessagesRead(1, trip))));
        assertEquals(1, list(1).getUnreadcount());

        Folder work = new Folder();
        work.setFid(101);
        Folder star = new Folder();
        star.setFid(70);
        final List<String> mids = Collections.singletonList(trip);
        // After this call with tag folder 101 and star folder 70, the full message reads back as
        // read, not starred and tagged 101, with its body and two attachments.
        assertEquals(0, resultCode(call(api -> api.markMessages(1, Collections.singletonList(work), mids,
                Collections.singletonList(star)))));
        Mail full = (Mail) call(api -> api.getMessage(1, trip)).value;
        assertTrue(full.getFlags().isRead());
        assertFalse(full.getFlags().isStar());
        assertTrue(full.getTags().contains(101));
        assertTrue(full.getBody().contains("photos"));
        assertEquals(2, full.getAtt().size());

        // The move to 102 is checked from both sides: the mail is present in 102 and absent from
        // 1.
        assertEquals(0, resultCode(call(api -> api.moveMessages(1, mids, 102))));
        assertNotNull(bySubject(list(102), "Trip photos"));
        assertNull(bySubject(list(1), "Trip photos"));

        MailContent found = (MailContent) call(api -> api.findMessages("meeting", 0)).value;
        assertEquals(1, found.getMails().size());
        final String meeting = found.getMails().get(0).getMid();
        // Reporting the found mail as spam puts it in folder 5.
        assertEquals(0, resultCode(call(api -> api.reportSpam(1, meeting, true, 1, "carol@mail.example"))));
        assertNotNull(bySubject(list(5), "Project meeting on Friday"));

        // Deleting from 102 puts the mail in folder 4. Deleting it again from 4 removes it
        // entirely, so fetching it answers 404.
        assertEquals(0, resultCode(call(api -> api.deleteMessages(102, mids))));
        assertNotNull(bySubject(list(4), "Trip photos"));
        assertEquals(0, resultCode(call(api -> api.deleteMessage(4, trip))));
        assertEquals(404, call(api -> api.getMessage(4, trip)).code);
    }

    @Test
    public void draftSendAndContacts() throws Exception {
        login("alice@mail.example", "alice123");
        final AccessoryBean notes = accessory(file("notes.txt", "meeting notes"), "text/plain");
        // The id of the uploaded file is passed to both the draft and the send, which ties the
        // attachment to the message.
        final Attachment att = ((UploadAttachment) call(api -> api.uploadAttachment(notes)).value).getFile();
        assertEquals("notes.txt", att.getName());

        final SaveMessageResult draft = (SaveMessageResult) call(api -> api.saveDraft("bob@mail.example", "", "",
                "Notes", "<p>draft</p>", att.getId(), null)).value;
        assertEquals(draft.getNewmid(), bySubject(list(2), "Notes").getMid());

        // Sending with the draft's mid as the last argument takes the draft out of folder 2 and
        // puts the mail in folder 3. The recipient written as Bob <...> is stored as the plain
        // address in recent contacts.
        assertEquals(0, resultCode(call(api -> api.sendMessage("Bob <bob@mail.example>", "", "", "Notes",
                "<p>see attached</p>", att.getId(), null, null, draft.getNewmid()))));
        assertNull(bySubject(list(2), "Notes"));
        assertNotNull(bySubject(list(3), "Notes"));
        assertEquals("bob@mail.example",
                ((Contacts) call(MailApi::listRecentContacts).value).getContacts().get(0).getEmail());
        assertEquals(4, ((Contacts) call(MailApi::listContacts).value).getContacts().size());

        // Signing in as bob replaces the token in prefs and in App, so the next listing is bob's
        // inbox, where the mail arrives unread.
        Oauth2AccessToken bob = login("bob@mail.example", "bob12345");
        Mail received = bySubject(list(1), "Notes");
        assertFalse(received.getFlags().isRead());
        // The link is fetched outside MailApi, so the token has to be appended as k by hand. The
        // body must equal the uploaded text.
        String url = received.getAtt().get(0).getDownload() + "&k=" + bob.getAccessToken();
        assertEquals("meeting notes", new String(download(url), StandardCharsets.UTF_8));
    }

    @Test
    public void phoneRegistrationAndBinding() throws Exception {
        final String phone = "13912345678";
        // With flag true this is the registration flow; server.lastCode reads back the code the
        // server issued for the number.
        assertEquals(0, resultCode(call(api -> api.requestPhoneVerification(phone, true))));
        final String code = server.lastCode(phone);
        // In that flow a sign made with the bind key is refused with 11663, while a sign made with
        // the sign key verifies the number and then registers it.
        assertEquals(11663, resultCode(call(api -> api.verifyPhone(phone, HmacSha1Util.hmacSha1(code, "YOUR_BIND_CODE_KEY"), true))));
        final String sign = HmacSha1Util.hmacSha1(code, "YOUR_SIGN_KEY");
        assertEquals(0, resultCode(call(api -> api.verifyPhone(phone, sign, true))));
        assertEquals(0, resultCode(call(api -> api.registerPhone(phone, sign, "secret1", true))));
        // Once the number is registered, asking for a code again gives 11660, and alice's number
        // gives 11675. The new account signs in with the number and gets a mobile address.
        assertEquals(11660, resultCode(call(api -> api.requestPhoneVerification(phone, true))));
        assertEquals(11675, resultCode(call(api -> api.requestPhoneVerification("13800138000", true))));
        assertEquals(phone + "@mobile.mail.example", login(phone, "secret1").getEmail());

        login("alice@mail.example", "alice123");
        final String other = "13700000000";
        // With flag false the request binds the number to the signed-in alice, signed with the
        // bind key, and her settings then show the new number.
        assertEquals(0, resultCode(call(api -> api.requestPhoneVerification(other, false))));
        final String bindSign = HmacSha1Util.hmacSha1(server.lastCode(other), "YOUR_BIND_CODE_KEY");
        assertEquals(0, resultCode(call(api -> api.bindPhone(other, bindSign))));
        assertEquals(other, ((Oauth2AccessToken) call(MailApi::getSettings).value).getPhone_number());
    }

    @Test
    public void feedbackAndTelemetry() throws Exception {
        login("alice@mail.example", "alice123");
        final List<AccessoryBean> files = new ArrayList<>();
        files.add(accessory(file("log.txt", "trace"), "text/plain"));
        assertEquals(0, resultCode(call(api -> api.sendFeedback("It works", "Praise", files))));
        assertEquals(0, resultCode(call(api -> api.collectData("123456", "[]", "1.0.3"))));
        assertEquals(0, resultCode(call(api -> api.uploadLogs("action", "[{\"acode\":\"p7\"}]"))));
        // The test only checks that the feedback category, the collected id and the logged action
        // code all appear in what the server took in.
        String received = server.received().toString();
        assertTrue(received, received.contains("Praise") && received.contains("123456") && received.contains("p7"));
    }

    @Test
    public void diskListMediaAndDelete() throws Exception {
        login("alice@mail.example", "alice123");
        // The disk root is a slash plus the localized disk name from resources, so the path
        // follows the test locale.
        final String folder = "/" + app.getText(R.string.email_network_disk);
        List<DiskFile> files = ((Disk) call(api -> api.listDiskFiles(folder)).value).getFiles();
        assertEquals(2, files.size());
        DiskFile readme = null;
        for (DiskFile file : files) {
            if (file.getFilename().equals("readme.txt")) {
                readme = file;
            }
        }
        assertEquals(folder + "/readme.txt", readme.getPath());

        final String path = readme.getPath();
        DiskFileDownload media = (DiskFileDownload) call(api -> api.getDiskMedia(path)).value;
        // The media URL serves the file's bytes, so the downloaded length must equal the size
        // given in the listing.
        assertEquals(readme.getBytes(), download(media.getUrl()).length);

        JSONObject deleted = new JSONObject((String) call(api -> api.deleteFiles(folder, "readme.txt")).value);
        // The delete reply is raw JSON whose array d lists the deleted paths; the listing then
        // shrinks from 2 to 1.
        assertEquals(path, deleted.getJSONArray("d").getString(0));
        assertEquals(1, ((Disk) call(api -> api.listDiskFiles(folder)).value).getFiles().size());
    }

    @Test
    public void noticesAndPush() throws Exception {
        final List<String> pushed = Collections.synchronizedList(new ArrayList<String>());
        server.setPushSink((clientId, json) -> pushed.add(clientId + " " + json));
        final Oauth2AccessToken alice = login("alice@mail.example", "alice123");
        // Enabling the basic setting and registering dev-1 with client-1 routes alice's new mail
        // to client-1 through the sink.
        assertEquals(0, resultCode(call(api -> api.setClientNoticeSettingBasic(alice.getAccessToken(), "dev-1", true))));
        assertEquals(0, resultCode(call(api -> api.setClientNoticeSetting(alice.getAccessToken(), "dev-1", "client-1", true))));

        login("bob@mail.example", "bob12345");
        assertEquals(0, resultCode(call(api -> api.sendMessage("alice@mail.example", "", "", "Ping", "<p>ping</p>",
                null, null, null, null))));
        // bob's message produces exactly one push to client-1, and it carries the subject and
        // alice's address.
        assertEquals(1, pushed.size());
        assertTrue(pushed.get(0), pushed.get(0).startsWith("client-1 ") && pushed.get(0).contains("Ping")
                && pushed.get(0).contains("alice@mail.example"));

        // With the basic setting off, a second mail pushes nothing, so the count stays at 1.
        assertEquals(0, resultCode(call(api -> api.setClientNoticeSettingBasic(alice.getAccessToken(), "dev-1", false))));
        assertEquals(0, resultCode(call(api -> api.sendMessage("alice@mail.example", "", "", "Pong", "", null, null, null, null))));
        assertEquals(1, pushed.size());

        // Pulling from notice id 0 returns notices up to id 2, and pulling from id 2 returns no
        // notice list.
        ClientNotice notices = (ClientNotice) call(api -> api.pullClientNotice("123456", "0")).value;
        assertEquals(2, notices.getNotice_id());
        assertEquals("Welcome to Mail", notices.getNotice().get(0).getApns().getAlert());
        assertEquals(Arrays.asList("page,1"), Arrays.asList(notices.getNotice().get(0).getActs()));
        byte[] banner = download(notices.getDisplay().get(1).getImage());
        assertEquals('P', banner[1]);
        assertNull(((ClientNotice) call(api -> api.pullClientNotice("123456", "2")).value).getNotice());
    }
}
