/*
 * Runs the mail compose screen: it pre-fills the fields from the intent's type and message for
 * reply, forward, re-edit or reply-all, lets the user pick recipients and attachments, and saves
 * drafts or sends through one MailApi. Each MailApi call is preceded by a request code (16 save,
 * 17 send, 18 upload), and the same code comes back as the action in one of the two onUploadResult
 * callbacks, which unlock buttons, dismiss the loading dialog and update the attachment rows.
 * Picked files become rows in accessories and are queued in uploading until their result arrives.
 * rowAttachments ties each row to its server attachment, and attachments supplies the ids that are
 * sent. A trimmed snapshot in initialValues lets the back path tell whether anything was edited,
 * and an auto-save runnable is posted one minute after data setup and removed in onDestroy.
 */
package com.sina.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.mail.adapter.AccessoryAdapter;
import com.sina.mail.adapter.FolderAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.base.BroadcastSender;
import com.sina.mail.callback.IndexListener;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.mailops.MailFormatter;
import com.sina.mail.mailops.MailHtmlBuilder;
import com.sina.mail.model.AccessoryBean;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.Disk;
import com.sina.mail.model.Folder;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailRole;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.SaveMessageResult;
import com.sina.mail.model.UploadAttachment;
import com.sina.mail.prefs.PreferenceKeys;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.storage.MailDao;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.FileUtil;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.MediaHelper;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.NotificationUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.widget.ListViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the To, subject and body fields as a TextWatcher and to every button, including those
 * in the popups, as the click listener. It also receives MailApi results as the UploadCallback and
 * row removals from the attachment adapter as the IndexListener.
 */
public class ComposeActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, UploadCallback, IndexListener {
    /**
     * Message taken from the extras that a reply, forward, re-edit or reply-all starts from;
     * loadBody, fillCcBcc and the send result read it only for those types.
     */
    private Mail mail;
    /**
     * 1 reply, 2 forward, 3 re-edit, 4 reply-all; stays 0 when the intent has no extras or no
     * "type", which falls to the default branches everywhere.
     */
    private int composeType;
    /**
     * Message id passed to sendMessage; set for reply and for re-edit, null otherwise.
     */
    private String replyMid;
    /**
     * Id passed to both saveDraft and sendMessage; re-edit starts it at the edited message's id,
     * and each successful draft save replaces it with the id the server returns.
     */
    private String newMid;
    /**
     * Set only for forward and passed to sendMessage.
     */
    private String forwardMid;

	/**
	 * Supplies the first account address, the current signature and account switching.
	 */
	private AccountManager composeHelper;

    /**
     * Sender chooser popup, created on the first tap of the sender field and reused after that.
     */
    PopupWindow useWhichOnePop;
    private PopupWindow attachPop;
    /**
     * Non-null only while a loading dialog is up; hideLoading nulls it so the next showLoading
     * creates a fresh one.
     */
    ProgressDialog progressDialog;

    /**
     * Single client for uploads, draft saves and sends; its request code must be set just before
     * each call, because the result handler switches on it.
     */
    private MailApi mailSender;
    TextView fromView;
    private EditText toEdit;
    private EditText subjectEdit;
    private EditText ccEdit;
    private EditText bodyEdit;
    private EditText bccEdit;
    /**
     * Holds the signature as rendered text; submit and loadBody turn it back into paragraphs with
     * textToParagraphs before using it in HTML.
     */
    private EditText signatureView;

    private LinearLayout ccLayout;
    private LinearLayout bccLayout;
    /**
     * Read-only view of the quoted original for reply, forward and reply-all; submit builds the
     * same quote again instead of reading it from this view.
     */
    private WebView bodyWebView;
    private ListViewEx accessoryView;

    private ImageButton saveButton;
    private ImageButton sendButton;

    /**
     * Source of the POP folders offered in the sender chooser.
     */
    private MailDao folderRepository = App.getInstance().getDataStore();
    /**
     * Recycled and cleared in onDestroy when set.
     */
    private Bitmap thumbnail = null;
    /**
     * Rows in the attachment list, covering both attachments copied from the original mail and
     * files picked here; a picked row is moved to the end when its upload result comes in.
     */
    private List<AccessoryBean> accessories = new ArrayList<AccessoryBean>();
    /**
     * Row of the most recent pick or copy; checkAttachmentLimits tests it against the per-file
     * limit separately from the list.
     */
    private AccessoryBean currentAccessory = null;
    /** Rows whose upload was sent, in the order the results come back. */
    private List<AccessoryBean> uploading = new ArrayList<AccessoryBean>();
    private AccessoryAdapter accessoryAdapter = null;
    /**
     * Server attachments whose ids are joined into the save and send calls; for forward and
     * re-edit it starts as the original mail's attachment list.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();
    /** The attachment each row stands for; rows whose upload failed or runs have none. */
    private Map<AccessoryBean, Attachment> rowAttachments = new HashMap<AccessoryBean, Attachment>();

    /**
     * Directory and name of the last picked file, kept in the saved instance state so a pick
     * result can still be used after the activity is recreated.
     */
    private String filePath;
    private String fileName;

    /**
     * Token returned by request 10 and handed to the account switch.
     */
    private Oauth2AccessToken accessToken;
    /**
     * When true, a successful draft save finishes the activity.
     */
    boolean finishAfterSave = false;
    /**
     * Trimmed to, cc, bcc, subject and body as last recorded; hasChanged compares against it and
     * overwrites it.
     */
    private Map<String, String> initialValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyboard starts hidden; tapping the content area opens it explicitly.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Restores the pending pick names written by onSaveInstanceState.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            fileName = savedInstanceState.getString("fileName");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_mail);
        DeviceInfoCollector.saveActionLog(this, "p20");
    }

    @Override
    protected final void initView() {
        // Binds the views and their listeners; only To, subject and body report to this activity's
        // onTextChanged, the sender field has its own watcher and cc and bcc have none.
        signatureView = (EditText) findViewById(R.id.tvSignature);
        findViewById(R.id.llContent).setOnClickListener(this);
        folderAdapter = new FolderAdapter(this);
        fromView = (TextView) findViewById(R.id.tvFrom);
        fromView.setOnClickListener(this);
        fromView.addTextChangedListener(new ComposeTextWatcher(this));
        toEdit = (EditText) findViewById(R.id.etTo);
        toEdit.addTextChangedListener(this);
        subjectEdit = (EditText) findViewById(R.id.etSubject);
        subjectEdit.addTextChangedListener(this);
        ccEdit = (EditText) findViewById(R.id.etCcTo);
        bodyEdit = (EditText) findViewById(R.id.etBody);
        bodyEdit.addTextChangedListener(this);
        bccEdit = (EditText) findViewById(R.id.etBccTo);
        accessoryView = (ListViewEx) findViewById(R.id.listView);
        // The adapter reports a tapped row's index to onIndexSelected through setListener(this).
        accessoryAdapter = new AccessoryAdapter(this);
        accessoryAdapter.setListener(this);
        accessoryView.setAdapter(accessoryAdapter);
        ccLayout = (LinearLayout) findViewById(R.id.llCc);
        bccLayout = (LinearLayout) findViewById(R.id.llBcc);
        saveButton = (ImageButton) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        sendButton = (ImageButton) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        findViewById(R.id.btnAtt).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnCcAdd).setOnClickListener(this);
        findViewById(R.id.btnBccAdd).setOnClickListener(this);
        findViewById(R.id.btnAtt).setOnClickListener(this);
        findViewById(R.id.llExtra).setOnClickListener(this);
        bodyWebView = (WebView) findViewById(R.id.webView);
        bodyWebView.setWebViewClient(webViewClient);
        bodyWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Applies the theme to the title bar once the views exist.
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
    }

    @Override
    protected final void initData() {
        // Schedules the auto-save 60,000 ms (1 × 60 × 1000) after data setup; onDestroy removes it
        // so it cannot run on a destroyed screen.
        handler.postDelayed(autoSaveTask, 1 * 60 * 1000);
        mailSender = new MailApi(this);
        mailSender.setCallback(this);
        composeHelper = new AccountManager(this);
        String firstEmail = composeHelper.getFirstEmail();
        // Without any account address the screen closes straight away.
        if (StringUtils.isEmpty(firstEmail)) {
            finish();
        } else {
            fromView.setText(firstEmail);
            signatureView.setText(Html.fromHtml(composeHelper.getCurrentSignature()));
            Bundle extras = getIntent().getExtras();
            // A new blank mail: the empty fields become the baseline, so typing anything counts as
            // a change.
            if (extras == null) {
                saveInitialValues();
            } else {
                Folder folder = (Folder) extras.getSerializable("folder");
                // For a POP folder the sender shown is the folder's name instead of the first
                // account address.
                if (folder != null && folder.getFlags().isPop()) {
                    fromView.setText(folder.getFname());
                }
                composeType = extras.getInt("type");
                mail = (Mail) extras.getSerializable("mail");

                switch (composeType) {
                // reply
                case 1:
                    // Reply goes to the original sender; with reply text "Re" and subject "Hi",
                    // the subject becomes "Re:Hi".
                    toEdit.setText(mail.getFrom().getEmail());
                    subjectEdit.setText(String.format("%s:%s",
                            getString(R.string.reply), mail.getSubject()));
                    replyMid = mail.getMid();
                    loadBody();
                    bodyEdit.requestFocus();
                    break;

                // forward
                case 2:
                    subjectEdit.setText(String.format("%s:%s",
                            getString(R.string.forward), mail.getSubject()));
                    forwardMid = mail.getMid();
                    loadBody();
                    addMailAttachments();
                    break;

                // re-edit
                case 3:
                    // Joins the original To addresses with commas, e.g. [a@x, b@y] gives
                    // "a@x,b@y", and later puts the cursor at the end of that text.
                    String to = "";
                    for (MailRole mailRole : mail.getTo()) {
                        if (to.equals(""))
                            to = mailRole.getEmail();
                        else
                            to = to + "," + mailRole.getEmail();
                    }
                    toEdit.setText(to);
                    subjectEdit.setText(mail.getSubject());
                    replyMid = mail.getMid();
                    // Re-edit passes the edited message's own id as both the reply id and the
                    // draft id.
                    newMid = mail.getMid();
                    fillCcBcc();
                    loadBody();
                    addMailAttachments();
                    toEdit.setSelection(to.length());
                    break;

                // reply all
                case 4:
                    // Builds reply-all recipients: the own first address is skipped only while it
                    // would be the first entry, e.g. own "me@x" and To [me@x, b@y, c@z] gives
                    // "b@y,c@z".
                    String sendTo = "";
                    for (MailRole mailRole : mail.getTo()) {
                        if (sendTo.equals("")) {
                            if (mailRole.getEmail().equals(
                                    composeHelper.getFirstEmail()))
                                continue;
                            sendTo = mailRole.getEmail();
                        } else {
                            String email = mailRole.getEmail();
                            sendTo = sendTo + "," + email;
                        }
                    }

                    // The original sender is put in front unless it is the own address, e.g.
                    // sender a@w turns "b@y,c@z" into "a@w,b@y,c@z".
                    if (!composeHelper.getFirstEmail().equals(
                            mail.getFrom().getEmail())) {
                        sendTo = mail.getFrom().getEmail() + "," + sendTo;
                    }
                    toEdit.setText(sendTo);
                    subjectEdit.setText(String.format("%s:%s",
                            getString(R.string.reply), mail.getSubject()));
                    fillCcBcc();
                    loadBody();
                    bodyEdit.requestFocus();
                    break;

                default:
                    break;
                }
                // Taken after pre-filling, so only the user's own edits count as changes when
                // leaving.
                saveInitialValues();
            }
        }
    }

    /**
     * Adds one row per original attachment with an empty file path, since these files are already
     * on the server and need no upload, and maps each row to its attachment so removing the row
     * drops that id.
     */
    private void addMailAttachments() {
        attachments = mail.getAtt();
        if (!StringUtils.isEmpty(mail.getAtt())) {
            for (Attachment attachment : mail.getAtt()) {
                currentAccessory = new AccessoryBean();
                currentAccessory.setFileName(attachment.getName());
                currentAccessory.setFilePath("");
                currentAccessory.setFileSize(Double.valueOf(attachment.getSize()));
                currentAccessory.setType(attachment.getType());
                currentAccessory.setFileSizeStr(FileUtil
                        .formatSize(currentAccessory.getFileSize()));
                accessories.add(currentAccessory);
                rowAttachments.put(currentAccessory, attachment);
            }
        }
        // The divider line shows only when at least one row exists; the same check follows every
        // change to the list.
        accessoryAdapter.setAccessories(accessories);
        if (StringUtils.isEmpty(accessories)) {
            (findViewById(R.id.line)).setVisibility(View.GONE);
        } else {
            (findViewById(R.id.line)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each address is followed by a comma, e.g. [a@x, b@y] gives "a@x,b@y,"; either list being
     * non-empty shows both the cc and bcc rows.
     */
    private void fillCcBcc() {
        StringBuffer bccBuffer = new StringBuffer();
        if (!StringUtils.isEmpty(mail.getBcc())) {
            for (MailRole mailRole : mail.getBcc()) {
                bccBuffer.append(mailRole.getEmail()).append(",");
            }
            bccLayout.setVisibility(View.VISIBLE);
            ccLayout.setVisibility(View.VISIBLE);
            bccEdit.setText(bccBuffer.toString());
        }
        if (!StringUtils.isEmpty(mail.getCc())) {
            StringBuffer ccBuffer = new StringBuffer();
            for (MailRole mailRole : mail.getCc()) {
                ccBuffer.append(mailRole.getEmail()).append(",");
            }
            bccLayout.setVisibility(View.VISIBLE);
            ccLayout.setVisibility(View.VISIBLE);
            ccEdit.setText(ccBuffer.toString());
        }
    }

    private void loadBody() {
        // Inline image references in the original body are rewritten with the help of the mail's
        // attachment list before either use below.
        String text = MailFormatter.replaceInlineImages(mail.getBody(), mail.getAtt());
        // Re-edit puts the old body into the editable field. The text is cut at the last
        // occurrence of separator plus signature, as buildBody wrote them. For example,
        // "Hi<br><br>--------------------------------<br><p>Sig</p>" with signature "Sig" becomes
        // "Hi". Any remaining separators become plain-text lines.
        if (composeType == 3) {
            // strip the trailing separator plus signature and turn the HTML separator into plain text
            bodyEdit.setText(Html
                    .fromHtml((text
                            .lastIndexOf("<br>--------------------------------<br>"
                                    + MailHtmlBuilder.textToParagraphs(signatureView.getText().toString())) != -1 ? text
                            .substring(
                                    0,
                                    text.lastIndexOf("<br>--------------------------------<br>"
                                            + MailHtmlBuilder.textToParagraphs(signatureView
                                                    .getText()
                                                    .toString())))
                            : text)
                            .replace(
                                    "<br>--------------------------------<br>",
                                    "\n--------------------------------\n")));
        } else {
            // For reply, forward and reply-all the original is only displayed as forward HTML, and
            // bodyEdit stays empty for the user's new text.
            bodyWebView.setVisibility(View.VISIBLE);
            bodyWebView.loadDataWithBaseURL(null,
                    MailHtmlBuilder.buildForwardHtml(this, mail),
                    "text/html", "utf-8", null);
        }

    }

    /**
     * Records the current trimmed field values as the baseline that hasChanged compares against.
     */
    private void saveInitialValues() {
        initialValues = new HashMap<String, String>();
        initialValues.put("to", toEdit.getText().toString().trim());
        initialValues.put("cc", ccEdit.getText().toString().trim());
        initialValues.put("bcc", bccEdit.getText().toString().trim());
        initialValues.put("subject", subjectEdit.getText().toString().trim());
        initialValues.put("body", bodyEdit.getText().toString().trim());
    }

    /**
     * Any mismatch or missing key returns true and also overwrites the baseline with the current
     * values. A second call without new edits therefore returns false: To going from "" to "a@x"
     * gives true, then false.
     */
    final boolean hasChanged() {
        boolean hasChanged = true;
        String to = toEdit.getText().toString().trim();
        String cc = ccEdit.getText().toString().trim();
        String bcc = bccEdit.getText().toString().trim();
        String subject = subjectEdit.getText().toString().trim();
        String body = bodyEdit.getText().toString().trim();
        String to_i = initialValues.get("to");
        String cc_i = initialValues.get("cc");
        String bcc_i = initialValues.get("bcc");
        String subject_i = initialValues.get("subject");
        String body_i = initialValues.get("body");
        if (to_i == null || !to_i.equals(to) || cc_i == null || !cc_i.equals(cc)
                || bcc_i == null || !bcc_i.equals(bcc) || subject_i == null
                || !subject_i.equals(subject) || body_i == null
                || !body_i.equals(body)) {
            initialValues.put("to", to);
            initialValues.put("cc", cc);
            initialValues.put("bcc", bcc);
            initialValues.put("subject", subject);
            initialValues.put("body", body);
            hasChanged = true;
        } else {
            hasChanged = false;
        }
        return hasChanged;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through confirmExit and consumed by returning true, so the
        // default back handling never closes the screen directly.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            confirmExit();
        }
            return true;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // When the network type is -1 this does nothing, and the screen stays open.
        if (NetworkUtils.getNetworkType(this) != -1) {
            // Copied before hasChanged runs, because hasChanged overwrites the baseline whenever
            // it reports a change.
            Map<String, String> baseline = new HashMap<String, String>(initialValues);
            if (!hasChanged()) {
                finish();
            } else {
                // Nothing is saved yet, so the edits still count as changes if the user stays.
                initialValues = baseline;
                // Offers cancel to stay, leave to exit, and save to store a draft, each handled by
                // its own listener class.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_compose)
                        .setMessage(R.string.dialog_message_compose)
                        .setNegativeButton(R.string.cancel,
                                new ComposeCancelDialogListener(this))
                        .setPositiveButton(R.string.leave,
                                new ComposeExitDialogListener(this))
                        .setNeutralButton(R.string.save_to_message,
                                new ComposeSaveDialogListener(this)).create()
                        .show();
                DeviceInfoCollector
                        .saveActionLog(this, "p20b4");
            }
        }

    }

    private boolean checkAttachmentLimits() {
        // limits: 5 MB per file, 50 MB in total, fewer than 20 files
        if (StringUtils.isEmpty(accessories)) {
            // With an empty list, only the pending row is checked: sizes are in bytes, so
            // 5,242,880 bytes gives 5.0 MB and is refused because the test is >= 5.
            if (currentAccessory == null) {
                return true;
            } else {
                if ((float) currentAccessory.getFileSize() / 1048576F >= 5) {
                    StringUtils.showToast(this,
                            R.string.file_single_faild_pormpt);
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            // The total and the count below cover only rows already in the list; the pending row
            // is checked against the per-file limit only.
            if (currentAccessory != null) {
                if ((float) currentAccessory.getFileSize() / 1048576F >= 5) {
                    StringUtils.showToast(this,
                            R.string.file_single_faild_pormpt);
                    return false;
                }
            }
            // Twenty or more rows are refused, so at most 20 can be reached through this check.
            if (accessories.size() < 20) {
                long sumSize = 0;
                for (AccessoryBean accessory : accessories) {
                    double size = accessory.getFileSize();
                    if ((float) size / 1048576F >= 5) {
                        StringUtils.showToast(this,
                                R.string.file_single_faild_pormpt);
                        return false;
                    }
                    // The running total is truncated to whole bytes at each step; once it reaches
                    // 50 MB (52,428,800 bytes) the pick is refused.
                    sumSize = (long) (sumSize + size);
                }
                if (sumSize / 1048576F >= 50) {
                    StringUtils.showToast(this,
                            R.string.file_size_faild_pormpt);
                    return false;
                } else {
                    return true;
                }
            } else {
                StringUtils.showToast(this, R.string.file_limit_faild_pormpt);
                return false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            confirmExit();
            break;
        case R.id.btnSave:
            // Save runs submit with action 0 (dialog plus draft save); send runs it with action 2.
            submit(0);
            DeviceInfoCollector
                    .saveActionLog(this, "p20b1");
            break;
        case R.id.btnSend:
            submit(2);
            DeviceInfoCollector
                    .saveActionLog(this, "p20b2");
            break;
        case R.id.llExtra:
            // The cc and bcc rows are toggled together, and a row being hidden clears its field,
            // so hidden addresses are neither saved nor sent.
            bccLayout.setVisibility(bccLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            bccEdit.setText(bccLayout.getVisibility() == View.GONE ? "" : bccEdit.getText().toString().trim());

            ccLayout.setVisibility(ccLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            ccEdit.setText(ccLayout.getVisibility() == View.GONE ? "" : ccEdit.getText().toString().trim());
            break;
        case R.id.tvFrom:
            View popupView;
            // The sender popup is built once, its width being the screen width less the dp_100
            // dimension; later taps only reload the folder list.
            if (useWhichOnePop == null) {
                popupView = LayoutInflater.from(this).inflate(
                        R.layout.compose_pop_account, null);
                ListView listView = (ListView) popupView
                        .findViewById(R.id.listView);
                loadFolders();
                listView.setOnItemClickListener(accountItemClickListener);
                listView.setAdapter(folderAdapter);
                useWhichOnePop = DialogUtils.createPopupWindow(this,
                        popupView,
                        new AppSettings(this).getScreenWidth()
                                - (int) getResources().getDimension(
                                        R.dimen.dp_100));
            } else {
                loadFolders();
            }
            useWhichOnePop.showAsDropDown(findViewById(R.id.tvFrom));
            break;
        case R.id.btnAdd:
            // Only the To picker needs the network; request codes 5, 6 and 7 tell onActivityResult
            // which field the picked addresses belong to.
            if (NetworkUtils.getNetworkType(this) == -1) {
                StringUtils.showToast(this, R.string.hint_no_network);
                return;
            }
            Intent intent = new Intent(this, ContactsActivity.class);
            // The field's current text goes to the contact picker as "data".
            intent.putExtra("data", toEdit.getText().toString().trim());
            startActivityForResult(intent, 5);
            break;
        case R.id.btnCcAdd:
            intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("data", ccEdit.getText().toString().trim());
            startActivityForResult(intent, 6);
            break;
        case R.id.btnBccAdd:
            intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("data", bccEdit.getText().toString().trim());
            startActivityForResult(intent, 7);
            break;
        case R.id.btnAtt:
            if (NetworkUtils.getNetworkType(this) == -1) {
                StringUtils.showToast(this, R.string.hint_no_network);
                return;
            }
            View attView = LayoutInflater.from(this).inflate(
                    R.layout.compose_mail_pop, null);
            attView.findViewById(R.id.btnPhotograph).setOnClickListener(this);
            attView.findViewById(R.id.btnAlbm).setOnClickListener(this);
            attView.findViewById(R.id.btnVideo).setOnClickListener(this);
            attView.findViewById(R.id.btnLocalFile).setOnClickListener(this);
            attView.findViewById(R.id.btnNetworkDisk).setOnClickListener(this);

            // The network disk option is hidden when the preference flag is set.
            if (PreferenceKeys.hideNetworkDisk) {
                attView.findViewById(R.id.llNetworkDisk).setVisibility(
                        View.GONE);
            }

            if (attachPop == null) {
                attachPop = new PopupWindow(attView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                // A background drawable is given so the popup can be dismissed by touching outside
                // it.
                attachPop.setBackgroundDrawable(new BitmapDrawable(
                        getResources()));
                attachPop.setOutsideTouchable(true);
                attachPop.setFocusable(true);
            }
            attachPop.showAsDropDown(findViewById(R.id.btnAtt));
            DeviceInfoCollector.saveActionLog(this,
                    "p20b3");
            break;

        case R.id.llContent:
            // Tapping the content area focuses the body, moves the cursor to its end and opens the
            // keyboard.
            bodyEdit.setFocusable(true);
            bodyEdit.setFocusableInTouchMode(true);
            bodyEdit.requestFocus();
            bodyEdit.requestFocusFromTouch();
            bodyEdit.setSelection(bodyEdit.getText().length());

            InputMethodManager imm = (InputMethodManager)bodyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(bodyEdit, 0);

            break;

        // Each source option checks the limits first, closes the popup and starts a picker whose
        // request code, 991 to 995, onActivityResult routes back to the matching handler.
        case R.id.btnPhotograph:
            if (checkAttachmentLimits()) {
                dismissAttachPopup();
                MediaHelper.launchMediaIntent(this, 991);
                DeviceInfoCollector.saveActionLog(this,
                        "p20b6");
            }
            break;
        case R.id.btnAlbm:
            if (checkAttachmentLimits()) {
                dismissAttachPopup();
                MediaHelper.launchMediaIntent(this, 992);
                DeviceInfoCollector.saveActionLog(this,
                        "p20b7");
            }
            break;
        case R.id.btnVideo:
            if (checkAttachmentLimits()) {
                dismissAttachPopup();
                MediaHelper.launchMediaIntent(this, 993);
                DeviceInfoCollector.saveActionLog(this,
                        "p20b8");
            }
            break;
        case R.id.btnLocalFile:
            if (checkAttachmentLimits()) {
                dismissAttachPopup();
                MediaHelper.launchMediaIntent(this, 994);
                DeviceInfoCollector.saveActionLog(this,
                        "p20b9");
            }
            break;
        case R.id.btnNetworkDisk:
            if (checkAttachmentLimits()) {
                dismissAttachPopup();
                MediaHelper.launchMediaIntent(this, 995);
                DeviceInfoCollector.saveActionLog(this,
                        "p20b10");
            }
            break;
        default:
            break;
        }
    }

    private void dismissAttachPopup() {
        if (attachPop != null && attachPop.isShowing()) {
            attachPop.dismiss();
        }
    }

    /**
     * Splits the resolved path into directory and name; any exception is only logged, so a failed
     * pick adds no row.
     */
    private void handlePickResult(int requestCode, Intent data) {
        try {
            String path = MediaHelper.resolveResult(this, requestCode, data);
            fileName = FileUtil.fileName(path);
            filePath = FileUtil.parentDir(path);

            if (checkAttachmentLimits()) {
                if (!StringUtils.isEmpty(filePath) && !StringUtils.isEmpty(fileName)) {
                    // Camera and album picks are both uploaded as "image/png".
                    addAttachment("image/png");
                }
            }
        } catch (Exception e) {
            Logger.error(getClass(), e.getMessage());
        }
    }

    private void addAttachment(String mime) {
        // currentAccessory holds the most recent pick. A result for action 18 is applied to the bean
        // its upload was sent for, the first one in uploading.
        currentAccessory = new AccessoryBean();
        // The full path is rebuilt as directory plus "/" plus name, and the size read from it
        // drives the limit check below.
        currentAccessory.setFileName(fileName);
        currentAccessory.setFilePath(filePath + "/" + fileName);
        currentAccessory.setFileSize(FileUtil.fileSize(currentAccessory.getFilePath()));
        currentAccessory.setType(mime);
        currentAccessory.setPrompt(getResources().getString(
                R.string.file_uploading));
        currentAccessory.setFileSizeStr(FileUtil.formatSize(currentAccessory
                .getFileSize()));
        // On refusal currentAccessory is cleared, so the refused file no longer counts in later
        // checks.
        if (checkAttachmentLimits()) {
            accessories.add(currentAccessory);
            accessoryAdapter.setAccessories(accessories);
            if (StringUtils.isEmpty(accessories)) {
                (findViewById(R.id.line)).setVisibility(View.GONE);
            } else {
                (findViewById(R.id.line))
                        .setVisibility(View.VISIBLE);
            }
            // The request code is set and the row queued before the upload starts, so the result
            // handler can match the oldest queued row.
            mailSender
                    .setRequestCode(18);
            uploading.add(currentAccessory);
            mailSender.uploadAttachment(currentAccessory);
        } else {
            currentAccessory = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the last pick's names across recreation; onCreate reads them back.
        if (outState != null) {
            outState.putString("filePath", filePath);
            outState.putString("fileName", fileName);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 991:
                handlePickResult(991, data);
                break;
            case 992:
                handlePickResult(992, data);
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    accessToken = (Oauth2AccessToken) data
                            .getSerializableExtra("data");
                    // Hands the returned token to the account switch.
                    composeHelper.switchAccount(accessToken);
                }
                break;
            case 5:
            case 6:
            case 7:
                // Merges picked addresses into the field: existing "a@x" plus "b@y" gives
                // "a@x,b@y", existing "a@x," gives "a@x,b@y", and an empty field gives just "b@y".
                if (data != null) {
                    String value = data.getStringExtra("data");
                    EditText target;
                    String existing;
                    switch (requestCode) {
                    case 5:
                        target = toEdit;
                        existing = target.getText().toString().trim();
                        if (existing.endsWith(",")) {
                            value = existing + value;
                        } else if (!StringUtils.isEmpty(existing)) {
                            value = existing + "," + value;
                        }
                        break;
                    case 6:
                        target = ccEdit;
                        existing = target.getText().toString().trim();
                        if (existing.endsWith(",")) {
                            value = existing + value;
                        } else if (!StringUtils.isEmpty(existing)) {
                            value = existing + "," + value;
                        }
                        break;
                    case 7:
                        target = bccEdit;
                        existing = target.getText().toString().trim();
                        if (existing.endsWith(",")) {
                            value = existing + value;
                        } else if (!StringUtils.isEmpty(existing)) {
                            value = existing + "," + value;
                        }
                        break;
                    default:
                        target = toEdit;
                        break;
                    }
                    // The merged text is normalized, then focused with the cursor at its end.
                    target.setText(StringUtils.normalizeAddresses(value));
                    target.requestFocus();
                    target.setSelection(target.getText().toString().length());
                    // Removes the new field's addresses from the other two: code 5 cleans cc and
                    // bcc, 6 cleans To and bcc, and 7 cleans To and cc.
                    removFromOthers(target,
                            new EditText[] { requestCode == 5 ? ccEdit : toEdit,
                                    requestCode == 7 ? ccEdit : bccEdit });
                }
                break;

            case 994:
                handleFilePick(994, data);
                break;

            case 993:
                handleFilePick(993, data);
                break;

            case 995:
                // Only logs how many files the disk result holds; no row is added.
                Disk disk = MediaHelper.getDiskFromIntent(data);
                System.out.println("Disk>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + disk.getFiles().size());
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles local file (994) and video (993) picks; the limit check is done inside
     * addAttachment, and unlike handlePickResult there is no exception handling here.
     */
    private void handleFilePick(int requestCode, Intent data) {
        String path = MediaHelper.resolveResult(this, requestCode, data);
        fileName = FileUtil.fileName(path);
        filePath = FileUtil.parentDir(path);
        if (!StringUtils.isEmpty(filePath) && !StringUtils.isEmpty(fileName)) {
            switch (requestCode) {
            case 994:
                // Local files are uploaded as "application/octet-stream" and videos as "video".
                addAttachment("application/octet-stream");
                break;
            case 993:
                addAttachment("video");
                break;
            default:
                break;
            }
        }
    }

    /**
     * Each comma-separated address of the target is removed from every other field by exact match,
     * and a field is rewritten only when something was removed. Target "a@x,b@y" with cc "b@y,c@z"
     * leaves cc as "c@z"; the pieces are not trimmed, so " b@y" would not match.
     */
    private static void removFromOthers(EditText target, EditText... others) {
        for (String key : target.getText().toString().trim().split(",")) {
            for (EditText other : others) {
                String s = other.getText().toString().trim();
                if (!StringUtils.isEmpty(s)) {
                    boolean hasRemoved = false;
                    String remaining = "";
                    for (String data : s.split(",")) {
                        if (!data.equals(key)) {
                            if (StringUtils.isEmpty(remaining)) {
                                remaining = data;
                            } else {
                                remaining = remaining + "," + data;
                            }
                        } else {
                            hasRemoved = true;
                        }
                    }
                    if (hasRemoved)
                        other.setText(remaining);
                }
            }
        }
    }

    @Override
    public final void onIndexSelected(int index) {
        // The index is a position in accessories as shown by the adapter.
        AccessoryBean fileData = accessories.get(index);
        // The row is removed by identity, so an upload result arriving later fails its contains
        // test and does not bring the row back.
        accessories.remove(fileData);
        accessoryAdapter.setAccessories(accessories);
        // The row's own attachment goes; the two lists need not be in the same order.
        attachments.remove(rowAttachments.remove(fileData));
        // Hides the divider once the last row is gone.
        if (StringUtils.isEmpty(accessories)) {
            (findViewById(R.id.line)).setVisibility(View.GONE);
        } else {
            (findViewById(R.id.line))
                    .setVisibility(View.VISIBLE);
        }
    }

    FolderAdapter folderAdapter;
    /**
     * Filter and click handlers are separate classes that are given this activity.
     */
    Filter suggestionFilter = new ComposeSuggestionFilter(this);
    private AdapterView.OnItemClickListener accountItemClickListener = new ComposeFolderClickListener(
            this);
    private WebViewClient webViewClient = new ComposeWebViewClient(this);
    /**
     * POP folders for the sender chooser, loaded lazily; currentFolder is a made-up entry holding
     * the sender as it was shown on the first load.
     */
    List<Folder> folders = null;
    Folder currentFolder = null;
    /**
     * Loads the folders only while the list is empty, and puts the current-sender entry at
     * position 0 only once, because currentFolder is set by then.
     */
    private void loadFolders() {
        String uid = AccessTokenPrefs.loadToken(this).getUid();
        if (StringUtils.isEmpty(folders))
            folders = folderRepository.getPopFolders(uid);
        if (currentFolder == null) {
            currentFolder = new Folder();
            currentFolder.setFname(fromView.getText().toString().trim());
            folders.add(0, currentFolder);
        }
        folderAdapter.setFolders(folders);
    }

    /**
     * Action 0 saves with a progress dialog, 1 saves without one, and 2 validates and sends. The
     * body text is turned into HTML paragraphs and wrapped with the signature before either path.
     */
    final void submit(int action) {
        String from = fromView.getText().toString();
        String to = toEdit.getText().toString();
        String subject = subjectEdit.getText().toString();
        String content = MailHtmlBuilder.textToParagraphs(bodyEdit.getText().toString());
        String cc = ccEdit.getText().toString().trim();
        String bcc = bccEdit.getText().toString().trim();
        String attachmentIds = null;
        // Joins attachment ids and drops the final comma, e.g. ids 7 and 9 give "7,9"; with no
        // attachments the value stays null.
        if (!StringUtils.isEmpty(attachments)) {
            StringBuffer buffer = new StringBuffer();
            for (Attachment attachment : attachments) {
                buffer.append(attachment.getId()).append(",");
            }
            attachmentIds = buffer.substring(0, buffer.length() - 1);
        }
        String mime_text = "";
        // Reply, forward and reply-all append the quoted original built by buildForwardHtml;
        // re-edit and new mail send only the body and signature.
        switch (composeType) {
        case 1:
        case 2:
        case 4:
            mime_text = MailHtmlBuilder.buildBody(content, MailHtmlBuilder.textToParagraphs(signatureView
                    .getText().toString()), MailHtmlBuilder.buildForwardHtml(this, mail));
            break;
        default:
            mime_text = MailHtmlBuilder.buildBody(content, MailHtmlBuilder.textToParagraphs(signatureView
                    .getText().toString()), null);
            break;
        }
        // Without a network only a toast appears; nothing is saved or sent and no button is
        // disabled.
        if (NetworkUtils.getNetworkType(this) == -1) {
            StringUtils.showToast(this, R.string.hint_no_network);
        } else {
            switch (action) {
            case 0: {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createProgressDialog(this,
                            R.string.loading_compose_mail);
                    progressDialog.show();
                }
            }
            // fall through: both actions save the draft
            case 1: {
                // The save button stays disabled until a result for action 16 arrives in either
                // callback.
                saveButton.setEnabled(false);
                mailSender
                        .setRequestCode(16);
                // newMid is null for a new mail until the first successful save stores the
                // returned id.
                mailSender.saveDraft(to, cc, bcc, subject, mime_text,
                        attachmentIds, newMid);
                NotificationUtils.showNotification(this,
                        R.string.notification_save_mail);
                break;
            }
            case 2: {
                // Only the first filled field in the order To, shown cc, shown bcc is validated
                // with isEmail, e.g. an empty To and a shown cc "a@x" pass; if all are empty, a
                // "no address" toast appears.
                boolean isValid = false;
                if (!StringUtils.isEmpty(to)) {
                    if (!StringUtils.isEmail(to)) {
                        StringUtils.showToast(this,
                                R.string.check_email_account_ilegal);
                    } else {
                        isValid = true;
                    }
                } else if (ccEdit.isShown() && !StringUtils.isEmpty(cc)) {
                    if (!StringUtils.isEmail(cc)) {
                        StringUtils.showToast(this,
                                R.string.check_email_cc_account_ilegal);
                    } else {
                        isValid = true;
                    }
                } else if (bccEdit.isShown() && !StringUtils.isEmpty(bcc)) {
                    if (!StringUtils.isEmail(bcc)) {
                        StringUtils.showToast(this,
                                R.string.check_email_bcc_account_ilegal);
                    } else {
                        isValid = true;
                    }
                } else {
                    StringUtils.showToast(this,
                            R.string.check_email_account_null);
                }
                if (isValid) {
                    // An empty subject asks for confirmation first; the callback object carries
                    // every value, and the return leaves sending to the user's answer.
                    if (StringUtils.isEmpty(subject)) {
                        DialogUtils.showConfirmDialog(
                                this,
                                R.string.compose_subject_choose_prompt,
                                new SubjectPromptCallback(this, from, to, cc, bcc, subject,
                                        mime_text, attachmentIds),
                                null);
                        return;
                    }
                    sendMail(to, cc, bcc, subject, mime_text,
                            attachmentIds);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Disables send until a result for action 17 arrives, and passes the reply, forward and draft
     * ids with the message.
     */
    void sendMail(String to, String cc, String bcc, String subject,
            String mime_text, String attachemnts) {
        showLoading();
        sendButton.setEnabled(false);
        mailSender.setRequestCode(17);
        mailSender.sendMessage(to, cc, bcc, subject, mime_text,
                attachemnts, replyMid, forwardMid, newMid);
        NotificationUtils.showNotification(this,
                R.string.notification_send_mail);
    }

    /**
     * Creates a dialog only when none is showing, so repeated calls leave a single dialog up.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(
                    this, R.string.loading_compose_mail);
            progressDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showLoading create a new dialog.
     */
    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Runs for edits in To, subject and body. A subject over 256 characters is cut to its first
     * 256, e.g. 300 characters become 256, and the cursor moves to the end.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean sendable = false;
        String to = toEdit.getText().toString();
        String subject = subjectEdit.getText().toString();
        String content = bodyEdit.getText().toString();
        // the subject is limited to 256 characters
        if (!StringUtils.isEmpty(subject)
                && subject.length() > 256) {
            // setText calls this method again, but the second call sees 256 characters and does
            // not cut again.
            subjectEdit.setText(subject.substring(0,
                    256));
            subjectEdit.setSelection(subjectEdit.getText().toString().length());
            StringUtils.showToast(this, R.string.check_email_subject_out_of_bound);
        }
        if (!StringUtils.isEmpty(to) && StringUtils.isEmail(to)) {
            sendable = true;
        }
        if (sendable && StringUtils.isEmpty(content)) {

        }
    }

    @Override
    protected void onDestroy() {
        // Frees the thumbnail bitmap and cancels the pending auto-save.
        super.onDestroy();
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
        handler.removeCallbacks(autoSaveTask);
    }

    /**
     * Bound to the thread that creates the activity; it runs the auto-save task.
     */
    Handler handler = new Handler();
    Runnable autoSaveTask = new ComposeAutoSaveRunnable(this);

    @Override
    public final void onUploadResult(Object obj, int status, int action) {
        switch (action) {
        case 18: {
            // Takes the oldest queued row, which relies on upload results arriving in the order
            // the uploads were sent.
            currentAccessory = uploading.remove(0);
            // A row removed while its file was uploading stays removed.
            if (currentAccessory != null && accessories.contains(currentAccessory)) {
                // The row is taken out and added again at the end whatever the result type is.
                // Only an UploadAttachment result links an attachment to the row and clears its
                // uploading prompt.
                accessories.remove(currentAccessory);
                Attachment attachment = null;
                if (obj instanceof UploadAttachment) {
                    attachment = ((UploadAttachment) obj).getFile();
                    attachments.add(attachment);
                    rowAttachments.put(currentAccessory, attachment);
                    currentAccessory.setPrompt("");
                    StringUtils.showToast(this,
                            R.string.file_upload_success_pormpt);
                }
                accessories.add(currentAccessory);
                accessoryAdapter.setAccessories(accessories);
            }
            break;
        }
        case 16: {
            hideLoading();
            saveButton.setEnabled(true);
            // Only a SaveMessageResult reports success, sends broadcast event 769 and stores the
            // new draft id used by later saves and sends.
            if (obj instanceof SaveMessageResult) {
                SaveMessageResult result = (SaveMessageResult) obj;
                StringUtils.showToast(this, R.string.save_success);
                BroadcastSender.sendBroadcastEvent(this,
                        769);
                newMid = result.getNewmid();
                if (finishAfterSave)
                    finish();
            }
            break;
        }
        case 17: {
            // The button and dialog are reset before parsing, so a malformed reply, which is only
            // logged, still leaves the screen usable.
            sendButton.setEnabled(true);
            hideLoading();
            if (obj instanceof String) {
                try {
                    JSONObject json = new JSONObject((String) obj);
                    int r = json.getInt("r");
                    String d = json.getString("d");
                    // "r" equal to 0 means success. Reply, forward and reply-all mark the original
                    // through markMessagesReplied, re-edit returns RESULT_OK, and broadcast 770 is
                    // sent before closing. Any other value shows "d" as a toast.
                    if (r == 0) {
                        StringUtils.showToast(this, R.string.send_success);
                        switch (composeType) {
                        case 1:
                            mailSender.markMessagesReplied(mail.getFid(),
                                    mail.getMid());
                            break;
                        case 2:
                            mailSender.markMessagesReplied(mail.getFid(),
                                    mail.getMid());
                            break;
                        case 3:
                            setResult(RESULT_OK);
                            break;
                        case 4:
                            mailSender.markMessagesReplied(mail.getFid(),
                                    mail.getMid());
                            break;
                        default:
                            break;
                        }
                        BroadcastSender.sendBroadcastEvent(this,
                                770);
                        finish();
                    } else {
                        StringUtils.showToast(this, d);
                    }
                } catch (JSONException e) {
                    Logger.error(getClass(), e.getMessage());
                }
            }
            break;
        }

        default:
            break;
        }
    }

    @Override
    public final void onUploadResult(String message, int status, int action) {
        StringUtils.showToast(this, message);
        switch (action) {
        case 17: {
            sendButton.setEnabled(true);
            hideLoading();
            break;
        }
        case 16: {
            hideLoading();
            saveButton.setEnabled(true);
            break;
        }
        case 18: {
            // The oldest queued row stays in the list with a failure prompt and no linked
            // attachment, so its file is not part of any save or send.
            currentAccessory = uploading.remove(0);
            currentAccessory
                    .setPrompt(getResources().getString(
                            R.string.file_upload_faild_pormpt));
            break;
        }
        default:
            break;
        }
    }
}
