/*
 * Stand-in for the mail server (test/start-command code, not part of the app): the server's
 * in-memory state, seeded from seed.json, and every operation of the API computed from it.
 * Replies are JSON in the shapes the app's models read (field names = the models' fields).
 */
package stub.mail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class MailState {
    /** The keys the app signs verification codes with (RegisterCode/RegisterPassword, BindCode). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String BIND_CODE_KEY = "YOUR_BIND_CODE_KEY";

    static final int INBOX = 1, DRAFTS = 2, SENT = 3, TRASH = 4, JUNK = 5, STAR = 70, ALL = 0;

    /** Part size of a multipart disk upload, as the app cuts files. */
    static final long PART_SIZE = 4194304L;

    /** A failure answered with an HTTP status other than 200. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A binary answer: a download. */
    static final class Blob {
        final String type;
        final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    // ------------------------------------------------------------------ seed file shapes

    static final class Seed {
        String domain;
        String mobileDomain;
        String loginPrivateKey;
        SeedVersion version;
        List<SeedFolder> systemFolders;
        List<SeedAccount> accounts;
        List<SeedNotice> notices;
        List<SeedDisplay> displays;
        Map<String, SeedImage> images;
        Map<String, String> pages;
    }

    static final class SeedVersion {
        int lastVersion;
        String lastVersionName;
        int minVersion;
    }

    static final class SeedFolder {
        int fid;
        String fname;
        String color;
    }

    static final class SeedAccount {
        String uid;
        String email;
        String password;
        String nickname;
        String phone;
        String signature;
        List<SeedFolder> folders;
        List<SeedContact> contacts;
        List<String> recent;
        List<String> blocked;
        List<SeedFile> disk;
        List<SeedMail> mails;
    }

    static final class SeedContact {
        String name;
        String email;
    }

    static final class SeedFile {
        String name;
        String type;
        String text;
        SeedImage image;
        String modified;
    }

    static final class SeedImage {
        int width;
        int height;
        String top;
        String bottom;
    }

    static final class SeedMail {
        int fid;
        SeedContact from;
        List<SeedContact> to;
        List<SeedContact> cc;
        String subject;
        String body;
        String date;
        boolean read;
        boolean star;
        boolean system;
        List<Integer> tags;
        List<SeedFile> att;
    }

    static final class SeedNotice {
        int id;
        String alert;
        List<String> acts;
    }

    static final class SeedDisplay {
        int id;
        int position;
        String image;
        String link;
    }

    // ------------------------------------------------------------------ runtime state

    static final class Role {
        final String name;
        final String email;

        Role(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    static final class Folder {
        final int fid;
        String fname;
        String color;
        final boolean user;

        Folder(int fid, String fname, String color, boolean user) {
            this.fid = fid;
            this.fname = fname;
            this.color = color;
            this.user = user;
        }
    }

    static final class Mail {
        String mid;
        int fid;
        String subject = "";
        String body = "";
        long date;
        Role from;
        List<Role> to = new ArrayList<>();
        List<Role> cc = new ArrayList<>();
        List<Role> bcc = new ArrayList<>();
        List<String> att = new ArrayList<>();
        boolean read;
        boolean star;
        boolean system;
        boolean replied;
        List<Integer> tags = new ArrayList<>();
    }

    static final class Attachment {
        final String id;
        final String name;
        final String type;
        final byte[] data;

        Attachment(String id, String name, String type, byte[] data) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    static final class DiskEntry {
        String id;
        /** null: the disk's main folder, whatever name the client gives it. */
        String folder;
        String name;
        String type;
        byte[] data;
        long modified;
    }

    static final class Account {
        String uid;
        String email;
        String password;
        String nickname;
        String phone;
        String signature = "";
        final List<Folder> userFolders = new ArrayList<>();
        final List<Mail> mails = new ArrayList<>();
        final List<Role> contacts = new ArrayList<>();
        final List<String> recent = new ArrayList<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final List<DiskEntry> disk = new ArrayList<>();
        /** device id -> notices on or off (setClientNoticeSettingBasic). */
        final Map<String, Boolean> deviceNotices = new HashMap<>();
        /** push client id -> device id (setClientNoticeSetting). */
        final Map<String, String> pushClients = new LinkedHashMap<>();
    }

    static final class Upload {
        String id;
        String key;
        Account account;
        String folder;
        String name;
        long bytes;
        String sha1;
        int partnum;
        final Map<Integer, byte[]> parts = new TreeMap<>();
    }

    static final class Ticket {
        Account account;
        String folder;
        String name;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private final String base;
    private final PrivateKey loginKey;
    private final List<Folder> systemFolders = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1000;

    /** base: this server's address, e.g. http://localhost:18080/ */
    MailState(Seed seed, String base) throws Exception {
        this.seed = seed;
        this.base = base;
        loginKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(seed.loginPrivateKey)));
        for (SeedFolder f : seed.systemFolders) {
            systemFolders.add(new Folder(f.fid, f.fname, f.color, false));
        }
        if (seed.images != null) {
            for (Map.Entry<String, SeedImage> image : seed.images.entrySet()) {
                images.put(image.getKey(), draw(image.getValue()));
            }
        }
        for (SeedAccount a : seed.accounts) {
            Account account = new Account();
            account.uid = a.uid;
            account.email = a.email;
            account.password = a.password;
            account.nickname = a.nickname;
            account.phone = a.phone;
            account.signature = a.signature == null ? "" : a.signature;
            if (a.folders != null) {
                for (SeedFolder f : a.folders) {
                    account.userFolders.add(new Folder(f.fid, f.fname, f.color, true));
                }
            }
            if (a.contacts != null) {
                for (SeedContact c : a.contacts) {
                    account.contacts.add(new Role(c.name, c.email));
                }
            }
            if (a.recent != null) {
                account.recent.addAll(a.recent);
            }
            if (a.blocked != null) {
                account.blocked.addAll(a.blocked);
            }
            if (a.disk != null) {
                for (SeedFile f : a.disk) {
                    DiskEntry entry = new DiskEntry();
                    entry.id = newId();
                    entry.name = f.name;
                    entry.type = f.type;
                    entry.data = content(f);
                    entry.modified = f.modified == null ? System.currentTimeMillis() : parseDate(f.modified);
                    account.disk.add(entry);
                }
            }
            if (a.mails != null) {
                for (SeedMail m : a.mails) {
                    Mail mail = new Mail();
                    mail.mid = newId();
                    mail.fid = m.fid;
                    mail.from = new Role(m.from.name, m.from.email);
                    mail.to = roles(m.to);
                    mail.cc = roles(m.cc);
                    mail.subject = m.subject;
                    mail.body = m.body;
                    mail.date = parseDate(m.date) / 1000;
                    mail.read = m.read;
                    mail.star = m.star;
                    mail.system = m.system;
                    if (m.tags != null) {
                        mail.tags.addAll(m.tags);
                    }
                    if (m.att != null) {
                        for (SeedFile f : m.att) {
                            mail.att.add(storeAttachment(f.name, f.type, content(f)).id);
                        }
                    }
                    account.mails.add(mail);
                }
            }
            accounts.add(account);
        }
    }

    // ------------------------------------------------------------------ account

    /** code: the app's KeyEncryptor blob, Base64 of RSA("account\npassword"). */
    synchronized JsonObject login(String code) {
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, loginKey);
            plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(code)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return result(10500, "参数错误");
        }
        int split = plain.indexOf('\n');
        if (split <= 0) {
            return result(10500, "参数错误");
        }
        String name = plain.substring(0, split).trim();
        String password = plain.substring(split + 1);
        Account account = findLogin(name);
        if (account == null) {
            if (name.contains("@") && !isOwnAddress(name)) {
                return result(10523, "用户不是本站邮箱用户");
            }
            return result(10522, "用户名不存在");
        }
        if (!account.password.equals(password)) {
            return result(10521, "用户名密码不正确");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return tokenJson(account, token);
    }

    synchronized JsonObject settings(String token) {
        return tokenJson(account(token), token);
    }

    JsonObject version() {
        JsonObject json = new JsonObject();
        json.addProperty("lastVersion", seed.version.lastVersion);
        json.addProperty("lastVersionName", seed.version.lastVersionName);
        json.addProperty("minVersion", seed.version.minVersion);
        json.addProperty("updateUrl", base + "client/app.apk");
        return json;
    }

    /** The account the token belongs to; HTTP 401 when there is none. */
    synchronized Account account(String token) {
        Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            throw new HttpError(401, "Unauthorized");
        }
        return account;
    }

    private JsonObject tokenJson(Account account, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", account.uid);
        json.addProperty("email", account.email);
        json.addProperty("accessToken", token);
        json.addProperty("refreshToken", token.substring(0, 16));
        json.addProperty("expiresTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        json.addProperty("nickname", account.nickname);
        json.addProperty("signature", account.signature);
        json.addProperty("phone_number", account.phone);
        json.addProperty("uploadLink", base + "disk/upload_url");
        json.addProperty("status", 1);
        return json;
    }

    private Account findLogin(String name) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(name)) {
                return a;
            }
        }
        if (!name.contains("@")) {
            Account mailbox = findAccount(name + "@" + seed.mobileDomain);
            if (mailbox != null) {
                return mailbox;
            }
            for (Account a : accounts) {
                if (name.equals(a.phone)) {
                    return a;
                }
            }
        }
        return null;
    }

    private Account findAccount(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private boolean isOwnAddress(String email) {
        String domain = email.substring(email.indexOf('@') + 1);
        return domain.equalsIgnoreCase(seed.domain) || domain.equalsIgnoreCase(seed.mobileDomain);
    }

    // ------------------------------------------------------------------ folders and mails

    synchronized JsonObject folders(String token) {
        Account account = account(token);
        JsonArray list = new JsonArray();
        int sequence = 0;
        for (Folder folder : allFolders(account)) {
            JsonObject json = new JsonObject();
            json.addProperty("fid", folder.fid);
            json.addProperty("fname", folder.fname);
            json.addProperty("color", folder.color);
            json.addProperty("sequence", sequence++);
            int count = 0;
            int unread = 0;
            for (Mail mail : account.mails) {
                if (inFolder(mail, folder.fid)) {
                    count++;
                    if (!mail.read) {
                        unread++;
                    }
                }
            }
            json.addProperty("msgcount", count);
            json.addProperty("unreadmsgcount", unread);
            JsonObject flags = new JsonObject();
            flags.addProperty("sys", !folder.user);
            flags.addProperty("user", folder.user);
            flags.addProperty("pop", false);
            json.add("flags", flags);
            list.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("folders", list);
        return json;
    }

    synchronized JsonObject listMails(String token, int fid, int start, int count) {
        Account account = account(token);
        List<Mail> mails = new ArrayList<>();
        for (Mail mail : account.mails) {
            if (inFolder(mail, fid)) {
                mails.add(mail);
            }
        }
        return mailContent(account, mails, Math.max(0, start), count <= 0 ? 20 : count);
    }

    synchronized JsonObject search(String token, String keyword, int fid) {
        Account account = account(token);
        String key = keyword.toLowerCase(Locale.ROOT);
        List<Mail> mails = new ArrayList<>();
        for (Mail mail : account.mails) {
            if (!inFolder(mail, fid)) {
                continue;
            }
            String text = (mail.subject + "\n" + mail.from.name + "\n" + mail.from.email + "\n"
                    + plainText(mail.body)).toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && text.contains(key)) {
                mails.add(mail);
            }
        }
        return mailContent(account, mails, 0, mails.size());
    }

    synchronized JsonObject getMail(String token, String mid) {
        Account account = account(token);
        return mailJson(account, mail(account, mid), true);
    }

    synchronized JsonObject markRead(String token, List<String> mids) {
        Account account = account(token);
        for (String mid : mids) {
            mail(account, mid).read = true;
        }
        return result(0, "");
    }

    synchronized JsonObject markReplied(String token, String mid) {
        Account account = account(token);
        mail(account, mid).replied = true;
        return result(0, "");
    }

    /** Tags of add are put on the mails, those of remove taken off; 70 is the star. */
    synchronized JsonObject tag(String token, List<String> mids, List<String> add, List<String> remove) {
        Account account = account(token);
        for (String mid : mids) {
            Mail mail = mail(account, mid);
            for (String fid : add) {
                int tag = Integer.parseInt(fid);
                if (tag == STAR) {
                    mail.star = true;
                } else if (userFolder(account, tag) != null && !mail.tags.contains(tag)) {
                    mail.tags.add(tag);
                }
            }
            for (String fid : remove) {
                int tag = Integer.parseInt(fid);
                if (tag == STAR) {
                    mail.star = false;
                } else {
                    mail.tags.remove(Integer.valueOf(tag));
                }
            }
        }
        return result(0, "");
    }

    synchronized JsonObject move(String token, List<String> mids, int to) {
        Account account = account(token);
        if (to == ALL || to == STAR || (systemFolder(to) == null && userFolder(account, to) == null)) {
            return result(1, "文件夹不存在");
        }
        for (String mid : mids) {
            mail(account, mid).fid = to;
        }
        return result(0, "");
    }

    /** A mail in the trash is removed, any other goes to the trash. */
    synchronized JsonObject delete(String token, List<String> mids) {
        Account account = account(token);
        for (String mid : mids) {
            Mail mail = mail(account, mid);
            if (mail.fid == TRASH) {
                account.mails.remove(mail);
            } else {
                mail.fid = TRASH;
            }
        }
        return result(0, "");
    }

    synchronized JsonObject reportSpam(String token, String mid, boolean spam, String block) {
        Account account = account(token);
        Mail mail = mail(account, mid);
        mail.fid = spam ? JUNK : INBOX;
        if (block != null && !block.isEmpty()) {
            String address = parseRoles(block).isEmpty() ? block : parseRoles(block).get(0).email;
            if (spam) {
                account.blocked.add(address.toLowerCase(Locale.ROOT));
            } else {
                account.blocked.remove(address.toLowerCase(Locale.ROOT));
            }
        }
        return result(0, "");
    }

    // ------------------------------------------------------------------ sending

    /** Puts the mail in the sender's Sent folder and each local recipient's Inbox. */
    synchronized JsonObject send(String token, FormData form, MailServer.PushSink push) {
        Account sender = account(token);
        Mail mail = compose(sender, form);
        if (mail.to.isEmpty() && mail.cc.isEmpty() && mail.bcc.isEmpty()) {
            return result(1, "收件人不能为空");
        }
        String draft = form.get("draft_mid");
        if (draft != null) {
            Mail old = findMail(sender, draft);
            if (old != null && old.fid == DRAFTS) {
                sender.mails.remove(old);
            }
        }
        String reply = form.get("reply_mid");
        if (reply != null && findMail(sender, reply) != null) {
            findMail(sender, reply).replied = true;
        }
        mail.fid = SENT;
        mail.read = true;
        sender.mails.add(mail);

        List<Role> recipients = new ArrayList<>(mail.to);
        recipients.addAll(mail.cc);
        recipients.addAll(mail.bcc);
        Set<Account> delivered = new LinkedHashSet<>();
        for (Role role : recipients) {
            remember(sender, role);
            Account target = findAccount(role.email);
            if (target == null || !delivered.add(target)) {
                continue;
            }
            Mail copy = copy(mail);
            copy.mid = newId();
            copy.bcc = new ArrayList<>();
            copy.read = false;
            copy.fid = target.blocked.contains(sender.email.toLowerCase(Locale.ROOT)) ? JUNK : INBOX;
            target.mails.add(copy);
            if (copy.fid == INBOX) {
                notifyNewMail(target, copy, push);
            }
        }
        System.out.println("[stub.mail] " + sender.email + " sent \"" + mail.subject + "\" to " + recipients.size()
                + " address(es), " + delivered.size() + " local");
        return result(0, "");
    }

    /** Saves a draft, replacing draft_mid when given. */
    synchronized JsonObject saveDraft(String token, FormData form) {
        Account account = account(token);
        Mail mail = compose(account, form);
        String draft = form.get("draft_mid");
        Mail old = draft == null ? null : findMail(account, draft);
        if (old != null && old.fid == DRAFTS) {
            mail.mid = old.mid;
            account.mails.set(account.mails.indexOf(old), mail);
        } else {
            account.mails.add(mail);
        }
        mail.fid = DRAFTS;
        mail.read = true;
        JsonObject json = new JsonObject();
        json.addProperty("spam", false);
        json.addProperty("xmsgid", "<" + mail.mid + "@" + seed.domain + ">");
        json.addProperty("newmid", mail.mid);
        return json;
    }

    synchronized JsonObject uploadAttachment(String token, FormData form) {
        account(token);
        if (form.files.isEmpty()) {
            return result(10500, "参数错误");
        }
        FormData.Part part = form.files.get(0);
        Attachment attachment = storeAttachment(part.fileName, part.contentType, part.data);
        JsonObject json = new JsonObject();
        json.add("file", attachmentJson(attachment));
        return json;
    }

    /** An attachment's bytes; k is an access token. */
    synchronized Blob attachment(String id, String k) {
        account(k);
        Attachment attachment = attachments.get(id);
        if (attachment == null) {
            throw new HttpError(404, "Not Found");
        }
        return new Blob(attachment.type, attachment.data);
    }

    private Mail compose(Account sender, FormData form) {
        Mail mail = new Mail();
        mail.mid = newId();
        mail.from = new Role(sender.nickname, sender.email);
        mail.to = parseRoles(form.text("to"));
        mail.cc = parseRoles(form.text("cc"));
        mail.bcc = parseRoles(form.text("bcc"));
        mail.subject = form.text("subject");
        mail.body = form.text("body");
        mail.date = System.currentTimeMillis() / 1000;
        for (String id : form.list("att")) {
            if (attachments.containsKey(id)) {
                mail.att.add(id);
            }
        }
        return mail;
    }

    private void remember(Account sender, Role role) {
        String email = role.email.toLowerCase(Locale.ROOT);
        sender.recent.remove(email);
        sender.recent.add(0, email);
        while (sender.recent.size() > 20) {
            sender.recent.remove(sender.recent.size() - 1);
        }
    }

    /** Hands a new inbox mail to the push stand-in for each push client the account registered. */
    private void notifyNewMail(Account account, Mail mail, MailServer.PushSink push) {
        if (push == null) {
            return;
        }
        for (Map.Entry<String, String> client : account.pushClients.entrySet()) {
            if (Boolean.FALSE.equals(account.deviceNotices.get(client.getValue()))) {
                continue;
            }
            JsonObject mps = new JsonObject();
            mps.addProperty("title", mail.from.name);
            mps.addProperty("content", mail.subject);
            JsonArray acts = new JsonArray();
            acts.add(String.valueOf(mail.fid));
            acts.add(mail.mid);
            acts.add(account.email);
            JsonObject json = new JsonObject();
            json.add("mps", mps);
            json.add("acts", acts);
            push.push(client.getKey(), json.toString());
        }
    }

    // ------------------------------------------------------------------ contacts

    synchronized JsonObject contacts(String token) {
        Account account = account(token);
        JsonArray list = new JsonArray();
        for (Role role : account.contacts) {
            list.add(roleJson(role));
        }
        JsonObject json = new JsonObject();
        json.add("contacts", list);
        return json;
    }

    synchronized JsonObject recentContacts(String token) {
        Account account = account(token);
        JsonArray list = new JsonArray();
        for (String email : account.recent) {
            String name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
            for (Role role : account.contacts) {
                if (role.email.equalsIgnoreCase(email)) {
                    name = role.name;
                }
            }
            list.add(roleJson(new Role(name, email)));
        }
        JsonObject json = new JsonObject();
        json.add("contacts", list);
        return json;
    }

    // ------------------------------------------------------------------ phone

    /** Makes a code for phone and prints it (the stand-in sends no SMS). */
    synchronized JsonObject requestCode(String phone, boolean register) {
        if (!phone.matches("\\d{11}")) {
            return result(11662, "手机号码格式不正确");
        }
        if (register) {
            if (findAccount(phone + "@" + seed.mobileDomain) != null) {
                return result(11660, "该手机号已注册手机邮箱");
            }
            for (Account a : accounts) {
                if (phone.equals(a.phone)) {
                    return result(11675, "该手机号已绑定其他邮箱");
                }
            }
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub.mail] verification code for " + phone + ": " + code);
        return result(0, "验证码已发送");
    }

    /** The last code made for phone (what the SMS would carry). */
    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized JsonObject verifyPhone(String phone, String sign) {
        return checkCode(phone, sign, SIGN_KEY) ? result(0, "") : result(11663, "验证码错误");
    }

    /** Creates the phone's mailbox, phone@mobileDomain. */
    synchronized JsonObject registerPhone(String phone, String sign, String password) {
        if (!checkCode(phone, sign, SIGN_KEY)) {
            return result(11663, "验证码错误");
        }
        if (password.length() < 6 || password.length() > 16) {
            return result(11664, "密码长度应为6-16位");
        }
        String email = phone + "@" + seed.mobileDomain;
        if (findAccount(email) != null) {
            return result(11674, "该手机邮箱已存在");
        }
        codes.remove(phone);
        Account account = new Account();
        account.uid = newId();
        account.email = email;
        account.password = password;
        account.nickname = phone;
        account.phone = phone;
        accounts.add(account);
        System.out.println("[stub.mail] registered " + email);
        return result(0, email);
    }

    synchronized JsonObject bindPhone(String token, String phone, String sign) {
        Account account = account(token);
        if (!checkCode(phone, sign, BIND_CODE_KEY)) {
            return result(11663, "验证码错误");
        }
        codes.remove(phone);
        account.phone = phone;
        return result(0, "");
    }

    private boolean checkCode(String phone, String sign, String key) {
        String code = codes.get(phone);
        return code != null && hmacSha1(code, key).equals(sign);
    }

    static String hmacSha1(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ feedback, telemetry, notices

    synchronized JsonObject feedback(String token, FormData form) {
        Account account = account(token);
        JsonObject entry = new JsonObject();
        entry.addProperty("email", account.email);
        entry.addProperty("subject", form.text("subject"));
        entry.addProperty("body", form.text("body"));
        entry.addProperty("files", form.files.size());
        feedback.add(entry);
        System.out.println("[stub.mail] feedback " + entry);
        return result(0, "");
    }

    synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Stores a telemetry upload: collectData (mac, errors, version) or uploadLogs (type, data). */
    synchronized JsonObject log(String kind, FormData form) {
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", kind);
        for (String name : new String[] {"mac", "errors", "version", "type", "data"}) {
            if (form.get(name) != null) {
                entry.addProperty(name, form.get(name));
            }
        }
        logs.add(entry);
        return result(0, "");
    }

    synchronized List<JsonObject> logs() {
        return new ArrayList<>(logs);
    }

    synchronized JsonObject noticeSetting(String token, String device, boolean enabled) {
        Account account = account(token);
        account.deviceNotices.put(device == null ? "" : device, enabled);
        return result(0, "");
    }

    /** Remembers (or drops) the push client id of a device for the account. */
    synchronized JsonObject pushClient(String token, String device, String clientId, boolean enabled) {
        Account account = account(token);
        if (clientId == null || clientId.isEmpty()) {
            return result(10500, "参数错误");
        }
        if (enabled) {
            account.pushClients.put(clientId, device == null ? "" : device);
        } else {
            account.pushClients.remove(clientId);
        }
        return result(0, "");
    }

    /** The notices after lastId (newest first; none: no "notice" field) and the displays. */
    synchronized JsonObject pullNotices(String token, int lastId) {
        account(token);
        JsonArray notices = new JsonArray();
        int newest = lastId;
        List<SeedNotice> newestFirst = new ArrayList<>(seed.notices);
        newestFirst.sort((a, b) -> Integer.compare(b.id, a.id));
        for (SeedNotice notice : newestFirst) {
            if (notice.id > lastId) {
                JsonObject apns = new JsonObject();
                apns.addProperty("alert", notice.alert);
                JsonObject json = new JsonObject();
                json.add("apns", apns);
                json.add("acts", gson.toJsonTree(notice.acts));
                notices.add(json);
                newest = Math.max(newest, notice.id);
            }
        }
        JsonArray displays = new JsonArray();
        for (SeedDisplay display : seed.displays) {
            JsonObject json = new JsonObject();
            json.addProperty("id", display.id);
            json.addProperty("position", display.position);
            json.addProperty("hidden", 0);
            json.addProperty("image", base + "images/" + display.image);
            json.addProperty("link", display.link.startsWith("/") ? base + display.link.substring(1) : display.link);
            displays.add(json);
        }
        JsonObject json = new JsonObject();
        if (notices.size() > 0) {
            json.add("notice", notices);
        }
        json.addProperty("notice_id", newest);
        json.add("display", displays);
        return json;
    }

    Blob image(String name) {
        byte[] data = images.get(name);
        if (data == null) {
            throw new HttpError(404, "Not Found");
        }
        return new Blob("image/png", data);
    }

    Blob page(String id) {
        String page = seed.pages == null ? null : seed.pages.get(id);
        if (page == null) {
            throw new HttpError(404, "Not Found");
        }
        return new Blob("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The update package the version reply points at: a zip naming the version. */
    Blob updatePackage() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                zip.write((seed.version.lastVersionName + " (" + seed.version.lastVersion + ")\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new Blob("application/vnd.android.package-archive", out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ disk

    synchronized JsonObject listDisk(String token, String folder) {
        Account account = account(token);
        JsonArray files = new JsonArray();
        for (int i = account.disk.size() - 1; i >= 0; i--) {
            DiskEntry entry = account.disk.get(i);
            if (entry.folder == null || entry.folder.equals(folder)) {
                files.add(diskJson(entry, folder));
            }
        }
        JsonObject json = new JsonObject();
        json.add("files", files);
        return json;
    }

    synchronized JsonObject deleteDisk(String token, String folder, String name) {
        Account account = account(token);
        JsonArray deleted = new JsonArray();
        for (DiskEntry entry : new ArrayList<>(account.disk)) {
            if (entry.name.equals(name) && (entry.folder == null || entry.folder.equals(folder))) {
                account.disk.remove(entry);
                deleted.add(folder + "/" + entry.name);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("r", deleted.size() > 0 ? 0 : 1);
        json.add("d", deleted);
        return json;
    }

    /** The download address of the file at path. */
    synchronized JsonObject diskMedia(String token, String path) {
        Account account = account(token);
        DiskEntry entry = diskEntry(account, path);
        if (entry == null) {
            return result(1, "文件不存在");
        }
        JsonObject json = new JsonObject();
        json.addProperty("url", base + "disk/file?id=" + entry.id + "&k=" + token);
        return json;
    }

    synchronized Blob diskFile(String id, String k) {
        Account account = account(k);
        for (DiskEntry entry : account.disk) {
            if (entry.id.equals(id)) {
                return new Blob(entry.type, entry.data);
            }
        }
        throw new HttpError(404, "Not Found");
    }

    /** A one-time address to POST the file to: {"d":{name:address}}. */
    synchronized JsonObject uploadUrl(String token, String folder, String name) {
        Ticket ticket = new Ticket();
        ticket.account = account(token);
        ticket.folder = folder;
        ticket.name = name;
        String id = UUID.randomUUID().toString().replace("-", "");
        tickets.put(id, ticket);
        JsonObject urls = new JsonObject();
        urls.addProperty(name, base + "disk/upload?ticket=" + id);
        JsonObject json = new JsonObject();
        json.addProperty("r", 0);
        json.add("d", urls);
        return json;
    }

    /** The multipart POST of a small file; answers the stored file. */
    synchronized JsonObject upload(String ticketId, FormData form) {
        Ticket ticket = tickets.remove(ticketId);
        if (ticket == null || form.files.isEmpty()) {
            throw new HttpError(403, "Forbidden");
        }
        FormData.Part part = form.files.get(0);
        DiskEntry entry = storeDisk(ticket.account, ticket.folder, ticket.name, part.contentType, part.data);
        return diskJson(entry, ticket.folder);
    }

    /** Starts an upload in parts; status 202 when a file with this sha1 is already stored. */
    synchronized JsonObject initUpload(String token, FormData form, int port) {
        Account account = account(token);
        String folder = form.text("path");
        String name = form.text("name");
        String sha1 = form.text("sha1");
        for (Account a : accounts) {
            for (DiskEntry entry : a.disk) {
                if (!sha1.isEmpty() && sha1.equalsIgnoreCase(hex(digest("SHA-1", entry.data)))) {
                    DiskEntry copy = storeDisk(account, folder, name, entry.type, entry.data);
                    JsonObject json = new JsonObject();
                    json.addProperty("status", 202);
                    json.add("fileinfo", fileinfo(copy, folder));
                    return json;
                }
            }
        }
        Upload upload = new Upload();
        upload.id = newId();
        upload.key = UUID.randomUUID().toString().replace("-", "");
        upload.account = account;
        upload.folder = folder;
        upload.name = name;
        upload.bytes = Long.parseLong(form.text("bytes"));
        upload.sha1 = sha1;
        upload.partnum = (int) ((upload.bytes + PART_SIZE - 1) / PART_SIZE);
        uploads.put(upload.id, upload);
        JsonArray signs = new JsonArray();
        for (int n = 1; n <= upload.partnum; n++) {
            JsonObject sign = new JsonObject();
            sign.addProperty("part_number", String.valueOf(n));
            sign.addProperty("uri", "/s3/" + upload.id + "/" + n + "?sign=" + hmacSha1(upload.id + ":" + n, upload.key));
            signs.add(sign);
        }
        JsonObject info = new JsonObject();
        info.addProperty("path", folder + "/" + name);
        info.addProperty("bytes", upload.bytes);
        info.addProperty("s3Server", "localhost");
        info.addProperty("s3Port", port);
        info.addProperty("upload_id", upload.id);
        info.addProperty("upload_key", upload.key);
        info.add("part_sign", signs);
        JsonObject json = new JsonObject();
        json.addProperty("status", 200);
        json.add("fileinfo", info);
        return json;
    }

    /** PUT of one part to its signed address; answers its etag. */
    synchronized String putPart(String uploadId, int number, String sign, byte[] data) {
        Upload upload = uploads.get(uploadId);
        if (upload == null || number < 1 || number > upload.partnum
                || !hmacSha1(uploadId + ":" + number, upload.key).equals(sign)) {
            throw new HttpError(403, "Forbidden");
        }
        upload.parts.put(number, data);
        return hex(digest("MD5", data));
    }

    /** The parts stored so far, or JSON null for an unknown upload. */
    synchronized JsonElement listParts(String token, String uploadId, String key) {
        account(token);
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.key.equals(key)) {
            return JsonNull.INSTANCE;
        }
        JsonArray parts = new JsonArray();
        for (Map.Entry<Integer, byte[]> part : upload.parts.entrySet()) {
            JsonObject json = new JsonObject();
            json.addProperty("part_number", String.valueOf(part.getKey()));
            json.addProperty("etag", hex(digest("MD5", part.getValue())));
            json.addProperty("size", part.getValue().length);
            parts.add(json);
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", 200);
        json.add("parts", parts);
        return json;
    }

    /** Joins the parts; 532 when parts are missing or the etags (hash) or sha1 do not match. */
    synchronized JsonObject completeUpload(String token, String uploadId, String key, String hash) {
        account(token);
        Upload upload = uploads.get(uploadId);
        JsonObject json = new JsonObject();
        if (upload == null || !upload.key.equals(key) || upload.parts.size() != upload.partnum) {
            json.addProperty("status", 532);
            return json;
        }
        java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
        StringBuilder etags = new StringBuilder();
        for (byte[] part : upload.parts.values()) {
            content.write(part, 0, part.length);
            etags.append(etags.length() == 0 ? "" : ",").append(hex(digest("MD5", part)));
        }
        byte[] data = content.toByteArray();
        if (!etags.toString().equals(hash) || data.length != upload.bytes
                || (!upload.sha1.isEmpty() && !upload.sha1.equalsIgnoreCase(hex(digest("SHA-1", data))))) {
            json.addProperty("status", 532);
            return json;
        }
        uploads.remove(uploadId);
        DiskEntry entry = storeDisk(upload.account, upload.folder, upload.name, mimeType(upload.name), data);
        json.addProperty("status", 200);
        json.add("fileinfo", fileinfo(entry, upload.folder));
        return json;
    }

    private DiskEntry storeDisk(Account account, String folder, String name, String type, byte[] data) {
        for (DiskEntry old : new ArrayList<>(account.disk)) {
            if (old.name.equals(name) && (old.folder == null || old.folder.equals(folder))) {
                account.disk.remove(old);
            }
        }
        DiskEntry entry = new DiskEntry();
        entry.id = newId();
        entry.folder = folder;
        entry.name = name;
        entry.type = type == null || type.isEmpty() || type.equals("application/octet-stream") ? mimeType(name) : type;
        entry.data = data;
        entry.modified = System.currentTimeMillis();
        account.disk.add(entry);
        System.out.println("[stub.mail] " + account.email + " stored " + folder + "/" + name + " (" + data.length + " bytes)");
        return entry;
    }

    private DiskEntry diskEntry(Account account, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String folder = path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : "";
        for (DiskEntry entry : account.disk) {
            if (entry.name.equals(name) && (entry.folder == null || entry.folder.equals(folder))) {
                return entry;
            }
        }
        return null;
    }

    private JsonObject diskJson(DiskEntry entry, String folder) {
        JsonObject json = fileinfo(entry, folder);
        json.remove("id");
        json.addProperty("fid", entry.id);
        json.addProperty("thumb_exists", false);
        json.addProperty("pickcode", 0);
        return json;
    }

    private JsonObject fileinfo(DiskEntry entry, String folder) {
        JsonObject json = new JsonObject();
        json.addProperty("id", entry.id);
        json.addProperty("path", (entry.folder == null ? folder : entry.folder) + "/" + entry.name);
        json.addProperty("bytes", entry.data.length);
        json.addProperty("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(entry.modified)));
        json.addProperty("icon", extension(entry.name));
        json.addProperty("md5", hex(digest("MD5", entry.data)));
        json.addProperty("sha1", hex(digest("SHA-1", entry.data)));
        json.addProperty("mime_type", entry.type);
        return json;
    }

    // ------------------------------------------------------------------ helpers

    private List<Folder> allFolders(Account account) {
        List<Folder> folders = new ArrayList<>(systemFolders);
        folders.addAll(account.userFolders);
        return folders;
    }

    private Folder systemFolder(int fid) {
        for (Folder folder : systemFolders) {
            if (folder.fid == fid) {
                return folder;
            }
        }
        return null;
    }

    private Folder userFolder(Account account, int fid) {
        for (Folder folder : account.userFolders) {
            if (folder.fid == fid) {
                return folder;
            }
        }
        return null;
    }

    /** 0 is every mail outside trash and junk, 70 the starred ones, a user folder also its tagged ones. */
    private static boolean inFolder(Mail mail, int fid) {
        switch (fid) {
        case ALL:
            return mail.fid != TRASH && mail.fid != JUNK && mail.fid != DRAFTS;
        case STAR:
            return mail.star && mail.fid != TRASH;
        default:
            return mail.fid == fid || (mail.tags.contains(fid) && mail.fid != TRASH);
        }
    }

    private Mail mail(Account account, String mid) {
        Mail mail = findMail(account, mid);
        if (mail == null) {
            throw new HttpError(404, "Not Found");
        }
        return mail;
    }

    private static Mail findMail(Account account, String mid) {
        for (Mail mail : account.mails) {
            if (mail.mid.equals(mid)) {
                return mail;
            }
        }
        return null;
    }

    private JsonObject mailContent(Account account, List<Mail> mails, int start, int count) {
        mails.sort((a, b) -> Long.compare(b.date, a.date));
        int unread = 0;
        for (Mail mail : mails) {
            if (!mail.read) {
                unread++;
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < mails.size() && i < start + count; i++) {
            list.add(mailJson(account, mails.get(i), false));
        }
        JsonObject json = new JsonObject();
        json.add("mails", list);
        json.addProperty("msgcount", mails.size());
        json.addProperty("unreadcount", unread);
        return json;
    }

    private JsonObject mailJson(Account account, Mail mail, boolean withBody) {
        JsonObject json = new JsonObject();
        json.addProperty("mid", mail.mid);
        json.addProperty("fid", mail.fid);
        json.addProperty("subject", mail.subject);
        String text = plainText(mail.body);
        json.addProperty("summary", text.length() > 80 ? text.substring(0, 80) : text);
        if (withBody) {
            json.addProperty("body", mail.body);
        }
        json.addProperty("date", String.valueOf(mail.date));
        json.add("from", roleJson(mail.from));
        json.add("to", rolesJson(mail.to));
        json.add("cc", rolesJson(mail.cc));
        json.add("bcc", rolesJson(mail.from.email.equalsIgnoreCase(account.email) ? mail.bcc : new ArrayList<Role>()));
        JsonArray att = new JsonArray();
        for (String id : mail.att) {
            att.add(attachmentJson(attachments.get(id)));
        }
        json.add("att", att);
        JsonArray tags = new JsonArray();
        for (Integer tag : mail.tags) {
            tags.add(tag);
        }
        json.add("tags", tags);
        JsonObject flags = new JsonObject();
        flags.addProperty("read", mail.read);
        flags.addProperty("star", mail.star);
        flags.addProperty("att", !mail.att.isEmpty());
        flags.addProperty("system", mail.system);
        json.add("flags", flags);
        return json;
    }

    private JsonObject attachmentJson(Attachment attachment) {
        JsonObject json = new JsonObject();
        json.addProperty("id", attachment.id);
        json.addProperty("name", attachment.name);
        json.addProperty("size", String.valueOf(attachment.data.length));
        json.addProperty("type", attachment.type);
        json.addProperty("download", base + "attachments/download?id=" + attachment.id);
        return json;
    }

    private static JsonObject roleJson(Role role) {
        JsonObject json = new JsonObject();
        json.addProperty("name", role.name);
        json.addProperty("email", role.email);
        return json;
    }

    private static JsonArray rolesJson(List<Role> roles) {
        JsonArray list = new JsonArray();
        for (Role role : roles) {
            list.add(roleJson(role));
        }
        return list;
    }

    private static List<Role> roles(List<SeedContact> contacts) {
        List<Role> roles = new ArrayList<>();
        if (contacts != null) {
            for (SeedContact c : contacts) {
                roles.add(new Role(c.name, c.email));
            }
        }
        return roles;
    }

    /** "a@b, Name <c@d>; e@f" as roles; the name defaults to the address's local part. */
    static List<Role> parseRoles(String text) {
        List<Role> roles = new ArrayList<>();
        for (String item : text.split("[,;]")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            String name = null;
            String email = item;
            int open = item.indexOf('<');
            int close = item.indexOf('>');
            if (open >= 0 && close > open) {
                email = item.substring(open + 1, close).trim();
                name = item.substring(0, open).replace("\"", "").trim();
            }
            if (!email.contains("@")) {
                continue;
            }
            if (name == null || name.isEmpty()) {
                name = email.substring(0, email.indexOf('@'));
            }
            roles.add(new Role(name, email));
        }
        return roles;
    }

    private static Mail copy(Mail mail) {
        Mail copy = new Mail();
        copy.subject = mail.subject;
        copy.body = mail.body;
        copy.date = mail.date;
        copy.from = mail.from;
        copy.to = new ArrayList<>(mail.to);
        copy.cc = new ArrayList<>(mail.cc);
        copy.bcc = new ArrayList<>(mail.bcc);
        copy.att = new ArrayList<>(mail.att);
        return copy;
    }

    private Attachment storeAttachment(String name, String type, byte[] data) {
        Attachment attachment = new Attachment(newId(), name,
                type == null || type.isEmpty() || type.equals("application/octet-stream") ? mimeType(name) : type, data);
        attachments.put(attachment.id, attachment);
        return attachment;
    }

    private static byte[] content(SeedFile file) {
        if (file.image != null) {
            return draw(file.image);
        }
        return (file.text == null ? "" : file.text).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] draw(SeedImage image) {
        return PngImage.gradient(image.width, image.height, image.top, image.bottom);
    }

    private static String plainText(String html) {
        return html == null ? "" : html.replaceAll("(?s)<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(date).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("seed date " + date, e);
        }
    }

    static String mimeType(String name) {
        switch (extension(name)) {
        case "txt":
            return "text/plain";
        case "html":
        case "htm":
            return "text/html";
        case "png":
            return "image/png";
        case "jpg":
        case "jpeg":
            return "image/jpeg";
        case "gif":
            return "image/gif";
        case "pdf":
            return "application/pdf";
        case "mp4":
            return "video/mp4";
        case "zip":
            return "application/zip";
        case "apk":
            return "application/vnd.android.package-archive";
        default:
            return "application/octet-stream";
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    static JsonObject result(int r, String d) {
        JsonObject json = new JsonObject();
        json.addProperty("r", r);
        json.addProperty("d", d);
        return json;
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
