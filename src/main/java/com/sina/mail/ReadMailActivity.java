/*
 * Shows one mail at a time, either from a list handed in by the caller or as a single mail named
 * by a notification, and lets the user page through the list, reply, forward, delete, move, mark
 * or report it. initData picks the folder and the list, and showMail fills the header views.
 * showMail then either renders a body it already has in the WebView or asks MailApi for it through
 * loadMailBody. Every MailApi reply comes back through the two onUploadResult callbacks, told
 * apart by request code: LOAD_CODE plus the list index for body loads, small codes for actions.
 * After a successful move, delete or report, navigate(0) drops the mail from the list and
 * updateResult hands the changed list back to the caller.
 */
package com.sina.mail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.mail.adapter.AttachmentAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.base.BroadcastSender;
import com.sina.mail.callback.FolderListListener;
import com.sina.mail.mailops.FolderChooserDialog;
import com.sina.mail.mailops.FolderHelper;
import com.sina.mail.mailops.MailActionMenu;
import com.sina.mail.mailops.MailFormatter;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.Folder;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.MailRole;
import com.sina.mail.storage.MailDao;
import com.sina.mail.style.ButtonThemeHelper;
import com.sina.mail.style.ReadTheme;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DateUtils;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.FileDownloadTask;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own click, attachment-click, MailApi result and folder-chooser listener, so all
 * user actions and server replies land in the methods below.
 */
public class ReadMailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        UploadCallback, FolderListListener {

    private ImageView starView;
    private TextView subjectView;
    private TextView fromToView;

    private ScrollView scrollView;
    private LinearLayout bodyLayout;
    private LinearLayout reloadLayout;
    private WebView webView;
    private ListView attachmentList;
    private AttachmentAdapter attachmentAdapter;

    private ImageButton lastButton;
    private ImageButton nextButton;

    private LinearLayout detailLayout;
    private TextView fromView;
    private TextView timeView;
    private TextView toView;
    private TextView ccView;
    private TextView detailButton;

    private ImageButton replyButton;
    private ImageButton forwardButton;
    private ImageButton deleteButton;
    private ImageButton moreButton;

    private ImageButton draftsEditButton;
    private ImageButton draftsMarkButton;

    private PopupWindow morePopup;

    /**
     * Folder the mails belong to; its fid goes with every MailApi, cache and action-menu call.
     */
    Folder folder;
    /**
     * Mails the user can page through; an entry may hold little more than a mid until its body is
     * loaded and set back in place.
     */
    List<Mail> mails;
    private MailContent mailContent;
    /**
     * Index into mails of the mail on screen; navigate moves it, and showMail ignores an index
     * outside the list.
     */
    int position = 0;

    private boolean loaded = false;
    /**
     * Local store that is updated with every loaded mail and read by the offline path of
     * loadMailBody.
     */
    private MailDao mailCache = App.getInstance().getDataStore();
    /**
     * Last folder chooser opened for move or mark; onFoldersChanged reads its mode, and a
     * successful action reply dismisses it.
     */
    private FolderChooserDialog moveMarkHelper;

    private MailActionMenu mailActions;

    MailApi mailPresenter;

    /** Body loads are tagged LOAD_CODE + position, apart from the action codes 11-16. */
    private static final int LOAD_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_mail);
        DeviceInfoCollector.saveActionLog(this, "p19");
    }

    @SuppressLint({
            "JavascriptInterface", "SetJavaScriptEnabled"
    })
    @Override
    protected final void initView() {
        starView = (ImageView) findViewById(R.id.ivStar);
        subjectView = (TextView) findViewById(R.id.tvSubject);
        fromToView = (TextView) findViewById(R.id.tvFromTo);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bodyLayout = (LinearLayout) findViewById(R.id.llBody);
        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        // The reload block replaces the body when it could not be fetched; its button retries
        // loadMailBody.
        findViewById(R.id.btnReload).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webContent);
        // Mail bodies come from any sender and the reader's page needs no script of its own.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setSaveEnabled(false);
        webView.addJavascriptInterface(new ReadMailOwner(this), "HTMLOUT");
        webView.setWebViewClient(new ReadMailWebViewClient(this));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        attachmentList = (ListView) findViewById(R.id.listAtt);
        attachmentAdapter = new AttachmentAdapter(this);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentList.setOnItemClickListener(this);

        lastButton = (ImageButton) findViewById(R.id.btnLast);
        lastButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        detailLayout = (LinearLayout) findViewById(R.id.llDetail);
        fromView = (TextView) findViewById(R.id.tvFrom);
        timeView = (TextView) findViewById(R.id.tvTime);
        toView = (TextView) findViewById(R.id.tvTo);
        ccView = (TextView) findViewById(R.id.tvCc);
        detailButton = (TextView) findViewById(R.id.btnDetail);
        detailButton.setOnClickListener(this);

        replyButton = (ImageButton) findViewById(R.id.btnReply);
        replyButton.setOnClickListener(this);
        forwardButton = (ImageButton) findViewById(R.id.btnForward);
        forwardButton.setOnClickListener(this);
        deleteButton = (ImageButton) findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        moreButton = (ImageButton) findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);

        draftsEditButton = (ImageButton) findViewById(R.id.btnDraftsEdit);
        draftsEditButton.setOnClickListener(this);
        draftsMarkButton = (ImageButton) findViewById(R.id.btnDraftsMark);
        draftsMarkButton.setOnClickListener(this);

        // Theming runs only after all views are found, because onDataRefresh styles the buttons
        // stored above.
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        ReadTheme.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));

        ReadTheme.setReadItemBackground(this, findViewById(R.id.llBottom));

        // nextButton, which steps to the lower index, takes the up icon; lastButton, which steps
        // to the higher index, takes the down icon.
        ReadTheme.setReadUpButton(nextButton);
        ReadTheme.setReadDownButton(lastButton);
        ReadTheme.setReadMoveButton(replyButton);
        ReadTheme.setReadForwardButton(forwardButton);
        ReadTheme.setReadDeleteButton(deleteButton);
        ReadTheme.setReadMoreButton(moreButton);

        ReadTheme.setReadAgainButton(draftsEditButton);
        ReadTheme.setReadMarkButton(draftsMarkButton);
    }

    @Override
    protected final void initData() {
        // Extras come in one of two forms: a folder with a MailContent and index from a mail list,
        // or a notification's fid and mid.
        Bundle extras = getIntent().getExtras();

        mailPresenter = new MailApi(this);
        mailPresenter.setCallback(this);

        // From a mail list the whole MailContent is kept, so updateResult can return it to the
        // caller.
        if (extras.containsKey("folder")) {
            position = extras.getInt("position");
            folder = (Folder) extras.getSerializable("folder");
            mailContent = (MailContent) extras.getSerializable("mailContent");
            mails = mailContent.getMails();
        } else if (extras.containsKey("notice_mid")) {
            // From a notification the fid is matched first against the default folders, then
            // looked up in the stored folders of the signed-in user.
            int fid = extras.getInt("notice_fid");
            List<Folder> defaultFolders = FolderHelper.getDefaultFolders(this);
            boolean hasFid = false;
            for (Folder folder : defaultFolders) {
                if (folder.getFid() == fid) {
                    this.folder = folder;
                    hasFid = true;
                    break;
                }
            }

            if (!hasFid) {
                App app = App.getInstance();
                this.folder = app.getDataStore().getFolder(app.getAccessToken().getUid(), fid);
            }

            String mid = extras.getString("notice_mid");
            // The list holds a single Mail with only the mid set; the rest of the mail arrives
            // through the body load, and mailContent stays null on this path.
            mails = new ArrayList<Mail>();
            Mail mail = new Mail();
            mail.setMid(mid);
            mails.add(mail);
        } else {
            // Neither form means nothing to show; returning skips the setup below, which needs
            // folder.
            finish();
            return;
        }

        mailActions = new MailActionMenu(this, folder.getFid());
        mailActions.updateActivityButtons();
        showMail(position);

        // lastButton hides at the last index and nextButton at the first; for example, 5 mails at
        // position 4 show only nextButton. With one mail, both are hidden.
        if (mails.size() > 1) {
            lastButton.setVisibility(position == mails.size() - 1 ? View.GONE : View.VISIBLE);
            nextButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        } else {
            lastButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        // Mails in folder fid 2 get no More menu.
        if (folder.getFid() == 2) {
            findViewById(R.id.btnMore).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every action reads mails.get(position), so clicks are ignored while the list is empty.
        if (mails == null || mails.size() == 0) {
            return;
        }

        // In this first switch, paging and most popup actions return at once; the rest break, so
        // the second switch below still runs for them.
        switch (view.getId()) {
        // btnLast steps to the higher index and btnNext to the lower one.
        case R.id.btnLast:
            navigate(1);
            DeviceInfoCollector.saveActionLog(this, "p19b1");
            return;
        case R.id.btnNext:
            navigate(-1);
            DeviceInfoCollector.saveActionLog(this, "p19b2");
            return;
        case R.id.btnReportSpam:
            // Cannot report system mail as spam
            if (mails.get(position).getFlags().isSystem()) {
                StringUtils.showToast(this, R.string.faild_report_mail);
                return;
            }

            mailActions.showReportDialog(mailPresenter, mails.get(position).getMid(),
                    mails.get(position).getFrom().getEmail());

            // This button is wired only inside the More popup, so morePopup already exists here.
            morePopup.dismiss();
            DeviceInfoCollector.saveActionLog(this, "p19b9");
            return;
        case R.id.btnMove:
            // Move opens the chooser with the folder alone, while Mark below also passes the mail;
            // the choice comes back through onFoldersChanged.
            moveMarkHelper = new FolderChooserDialog(this, folder);
            moveMarkHelper.setSelectionListener(this);
            morePopup.dismiss();
            DeviceInfoCollector.saveActionLog(this, "p19b10");
            return;
        case R.id.btnMark:
        case R.id.btnDraftsMark:
            moveMarkHelper = new FolderChooserDialog(this, folder, mails.get(position));
            moveMarkHelper.setSelectionListener(this);
            // btnDraftsMark sits in the main layout and can be tapped before the popup was ever
            // built, hence the null check.
            if (morePopup != null) {
                morePopup.dismiss();
            }
            DeviceInfoCollector.saveActionLog(this, "p19b11");
            return;
        case R.id.btnNotSpam:
            mailActions.showMoveToInboxDialog(mailPresenter, mails.get(position).getMid(),
                    mails.get(position).getFrom().getEmail());

            if (morePopup != null) {
                morePopup.dismiss();
            }
            break;
        case R.id.btnMore:
            // The popup is inflated on the first tap, its buttons routed back to this onClick, and
            // then reused on later taps.
            if (morePopup == null) {
                View popupView = LayoutInflater.from(this).inflate(R.layout.mail_pop, null);
                ButtonThemeHelper.applyChooseFolderBackground(popupView);
                popupView.findViewById(R.id.btnAgain).setOnClickListener(this);
                popupView.findViewById(R.id.btnReportSpam).setOnClickListener(this);
                popupView.findViewById(R.id.btnMove).setOnClickListener(this);
                popupView.findViewById(R.id.btnMark).setOnClickListener(this);
                popupView.findViewById(R.id.btnReplyAll).setOnClickListener(this);
                popupView.findViewById(R.id.btnNotSpam).setOnClickListener(this);
                morePopup = mailActions.showMoreMenu(popupView);
            }
            morePopup.showAsDropDown(findViewById(R.id.btnMore), -5, 5);
            DeviceInfoCollector.saveActionLog(this, "p19b8");
            break;
        case R.id.btnDelete:
            // Deletion goes ahead only from the confirm dialog, through DeleteMailClickListener.
            DialogUtils.showConfirmDialog(this, R.string.delete_prompt_message,
                    new DeleteMailClickListener(this), null);
            DeviceInfoCollector.saveActionLog(this, "p19b7");
            break;
        case R.id.btnDetail:
            // Toggles the full header block and swaps the button label between the short and
            // detailed texts.
            if (detailLayout.getVisibility() == View.GONE) {
                DeviceInfoCollector.saveActionLog(this, "p19b4");
                detailLayout.setVisibility(View.VISIBLE);
                detailButton.setText(getString(R.string.simple_msg));
            } else {
                detailLayout.setVisibility(View.GONE);
                detailButton.setText(getString(R.string.detail_msg));
            }
            break;
        case R.id.btnReload:
            loadMailBody();
            break;
        default:
            break;
        }

        // Every click not returned above reaches this point. The bundle carries the current mail
        // and a type for ComposeActivity: 1 reply, 4 reply all, 3 again or drafts edit, 2 forward.
        Bundle bundle = new Bundle();
        bundle.putSerializable("mail", mails.get(position));

        switch (view.getId()) {
        case R.id.btnReply:
            bundle.putInt("type", 1);
            openActivity(ComposeActivity.class, bundle);
            DeviceInfoCollector.saveActionLog(this, "p19b5");
            break;
        case R.id.btnReplyAll:
            bundle.putInt("type", 4);
            openActivity(ComposeActivity.class, bundle);
            if (morePopup != null) {
                morePopup.dismiss();
            }
            DeviceInfoCollector.saveActionLog(this, "p19b12");
            break;
        case R.id.btnAgain:
        case R.id.btnDraftsEdit:
            bundle.putInt("type", 3);
            Intent intent = new Intent(this, ComposeActivity.class);
            intent.putExtras(bundle);
            // Request code 44 lets onActivityResult close this screen when that compose screen
            // returns RESULT_OK.
            startActivityForResult(intent, 44);
            if (morePopup != null) {
                morePopup.dismiss();
            }
            break;
        case R.id.btnForward:
            bundle.putInt("type", 2);
            openActivity(ComposeActivity.class, bundle);
            DeviceInfoCollector.saveActionLog(this, "p19b6");
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only request 44 is acted on.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 44:
            this.finish();
            break;
        }
    }

    /**
     * Action 1 steps to the higher index, -1 to the lower one, and 0 removes the current mail
     * after it left the folder. Both paging buttons are shown first, then hidden at whichever end
     * the new position reaches.
     */
    private void navigate(int action) {
        lastButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        attachmentAdapter.setAttachments(null);

        switch (action) {
        case 1:
            // This check runs before the increment: from position 3 of 5 mails the new position is
            // 4, the last one, so lastButton hides.
            if (position >= mails.size() - 2) {
                lastButton.setVisibility(View.GONE);
            }
            position++;
            break;
        case -1:
            // From position 1 the new position is 0, the first one, so nextButton hides.
            if (position <= 1) {
                nextButton.setVisibility(View.GONE);
            }
            position--;
            break;
        case 0:
            // Removing the only mail leaves nothing to page to, so the screen closes; showMail
            // below still runs on the unchanged list.
            if (mails.size() <= 1) {
                this.finish();
                break;
            }
            // Removing the last entry falls back to the new last one: 3 mails at position 2 become
            // 2 mails at position 1.
            if (position == mails.size() - 1) {
                mails.remove(position);
                position--;
                lastButton.setVisibility(View.GONE);
            } else {
                // Otherwise the following mail slides into the same index: removing index 0 of 3
                // shows the old index 1 at position 0.
                mails.remove(position);
                if (position == mails.size() - 1) {
                    lastButton.setVisibility(View.GONE);
                }
            }
            if (position == 0) {
                nextButton.setVisibility(View.GONE);
            }
            break;
        }

        showMail(position);
    }

    private void showMail(int position) {
        if (position < 0 || position >= mails.size()) {
            return;
        }

        Mail mail = mails.get(position);
        // Clears the previous mail's attachments before any early return below.
        attachmentAdapter.setAttachments(null);

        // A null entry blanks the WebView.
        if (mail == null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            return;
        }

        scrollView.smoothScrollTo(0, 0);

        MailRole from = mail.getFrom();
        List<MailRole> to = mail.getTo();

        String subject = StringUtils.isEmpty(mail.getSubject()) ? getString(R.string.hint_no_subject)
                : mail.getSubject();
        subjectView.setText(subject);

        // The star icon is set only when flags are present.
        if (mail.getFlags() != null)
            ReadTheme.setReadStarIcon(starView, mail.getFlags().isStar());

        fromView.setText(MailFormatter.formatRole(this, from));
        fromToView.setText(MailFormatter.formatRole(this, from));
        toView.setText(MailFormatter.formatRoles(this, to));
        ccView.setText(MailFormatter.formatRoles(this, mail.getCc()));
        // The date is epoch seconds held as text and scaled to milliseconds, so "60" becomes
        // 60000.
        if (mail.getDate() != null) {
            timeView.setText(StringUtils.isEmpty(mail.getDate()) ? " "
                    : DateUtils.formatWithWeekday(Long.parseLong(mail.getDate()) * 1000L));
        }

        if (mail.getBody() != null) {
            bodyLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);

            // Inline image references are rewritten from the attachment list before rendering.
            String bodyData = MailFormatter.replaceInlineImages(mail.getBody(), mail.getAtt());
            // The tag holds the last HTML loaded, so showing the same body again, as after the
            // mark-read refresh, skips reloading the WebView.
            if (webView.getTag() == null || !webView.getTag().equals(bodyData)) {
                webView.setTag(bodyData);
                webView.loadDataWithBaseURL(null, bodyData, "text/html", "utf-8", null);
            }

        } else {
            // No body yet, so fetch it; a mail opened from a notification always starts here.
            loadMailBody();
        }

        attachmentAdapter.setAttachments(mail.getAtt());
        ViewUtils.measureListView(attachmentList);
        ViewUtils.measure(webView);
    }

    /**
     * Online, it requests the current mail's body tagged LOAD_CODE + position so the reply can be
     * matched to its index. Offline, it falls back to the local store.
     */
    private void loadMailBody() {
        int networkType = NetworkUtils.getNetworkType(this);
        // A network type of -1 is treated as no connection.
        if (networkType != -1) {
            bodyLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);

            if (mails != null && mails.get(position) != null) {
                mailPresenter.setRequestCode(LOAD_CODE + position);
                mailPresenter.getMessage(folder.getFid(), mails.get(position).getMid());
            }
        } else {
            StringUtils.showToast(this, R.string.hint_no_network);

            Mail mail = mailCache.getMail(mailCache.getLoginToken().getUid(), folder.getFid(), mails.get(position).getMid());
            // Nothing cached, so show the reload block instead of an empty body.
            if (mail == null || mail.getBody() == null) {
                bodyLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            } else {
                // A cached mail goes through the same success path as a server reply, with status
                // -1.
                onUploadResult(mail, -1, LOAD_CODE + position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // The position parameter is the tapped row and shadows the field of the same name.
         Attachment attachment = (Attachment) parent.getItemAtPosition(position);
         if (attachment != null) {
             Bundle bundle = new Bundle();
             bundle.putSerializable("attachment", attachment);

             // Attachments already on disk get their local path set and open in PreviewActivity;
             // the others go to DownloadActivity.
             if (FileDownloadTask.isDownloaded(this, attachment)) {
                 attachment.setDownload(FileDownloadTask.getDownloadedFilePath(this, attachment));
                 openActivity(PreviewActivity.class, bundle);
             } else {
                 openActivity(DownloadActivity.class, bundle);
             }
         }
    }

    /**
     * Handles successful replies: a Mail is a loaded body, and a String is a JSON action result
     * with status r and message d.
     */
    @Override
    public final void onUploadResult(Object result, int statusCode, int op) {
        if (result instanceof Mail) {
            Mail newMail = (Mail) result;
            newMail.setFid(folder.getFid());

            // The reply belongs to the mail on screen only while its tag still equals LOAD_CODE +
            // position. For example, a load sent for index 2 arrives as 1002 and is shown only if
            // position is still 2.
            if (LOAD_CODE + position == op) {
                // An unread mail is marked read locally and on the server, and updateResult tells
                // the caller the list changed.
                if (!newMail.getFlags().isRead()) {
                    newMail.getFlags().setRead(true);
                    mailPresenter.markMessagesRead(folder.getFid(), newMail.getMid());
                    updateResult();
                }

                mails.set(position, newMail);
                showMail(position);
            } else {
                // A reply that comes after the user moved on belongs to the mail it was asked for.
                for (int i = 0; i < mails.size(); i++) {
                    if (mails.get(i) != null && newMail.getMid().equals(mails.get(i).getMid())) {
                        mails.set(i, newMail);
                    }
                }
            }

            // Every loaded mail is written to the local store, which the offline path of
            // loadMailBody reads back.
            mailCache.updateMail(mailCache.getLoginToken().getUid(), folder.getFid(), newMail);
        } else if (result instanceof String) {
            try {
                JSONObject object = new JSONObject((String) result);
                int status = object.getInt("r");
                String description = object.getString("d");

                // Status 0 is success and is handled by the request code the action set; any other
                // status shows the server's text.
                if (status == 0) {
                    switch (op) {
                    // Codes 11 move, 12 delete, 15 report spam and 16 not spam each take the mail
                    // out of this list via navigate(0); code 13 mark refetches the mail so its new
                    // flags show.
                    case 11:
                        StringUtils.showToast(this, R.string.move_success);
                        navigate(0);
                        updateResult();
                        break;
                    case 12:
                        StringUtils.showToast(this, R.string.delete_success);
                        navigate(0);
                        updateResult();
                        BroadcastSender.sendBroadcastEvent(this, 772);
                        break;
                    case 13:
                        mailPresenter.getMessage(folder.getFid(), mails.get(position).getMid());
                        updateResult();
                        StringUtils.showToast(this, R.string.mark_success);
                        // Tagging this fetch with LOAD_CODE + position sends its reply to the
                        // on-screen branch above.
                        mailPresenter.setRequestCode(LOAD_CODE + position);
                        mailPresenter.getMessage(folder.getFid(), mails.get(position).getMid());
                        break;
                    case 15:
                        StringUtils.showToast(this, R.string.report_spams_success);
                        navigate(0);
                        updateResult();
                        BroadcastSender.sendBroadcastEvent(this, 771);
                        break;
                    case 16:
                        StringUtils.showToast(this, R.string.cancel_report_spams_success);
                        navigate(0);
                        updateResult();
                        BroadcastSender.sendBroadcastEvent(this, 771);
                        break;
                    }

                    // The folder chooser closes after any successful action.
                    if (moveMarkHelper != null) {
                        moveMarkHelper.dismiss();
                    }
                } else {
                    StringUtils.showToast(this, description);
                }
            } catch (Exception e) {
                Logger.error(getClass(), e.getMessage());
            }
        }
    }

    /**
     * Handles failed requests: a failed body load for the mail on screen brings up the reload
     * block, and any other failure shows its message.
     */
    @Override
    public final void onUploadResult(String message, int state, int op) {
        if (LOAD_CODE + position == op) {
            bodyLayout.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            StringUtils.showToast(this, R.string.hint_no_network);
        } else {
            StringUtils.showToast(this, message);
        }
    }

    @Override
    public final void onFoldersChanged(List<Folder> checkedFolders, List<Folder> uncheckedFolders) {
        if (moveMarkHelper != null) {
            List<String> mids = new ArrayList<String>();
            mids.add(mails.get(position).getMid());

            switch (moveMarkHelper.getMode()) {
            case 1:
                // Mode 1 moves the mail to the first checked folder; an empty selection is refused
                // with a toast.
                if (StringUtils.isEmpty(checkedFolders)) {
                    StringUtils.showToast(this, R.string.move_folder_faild_prompt);
                    break;
                }

                mailPresenter.setRequestCode(11);
                mailPresenter.moveMessages(folder.getFid(), mids, checkedFolders.get(0).getFid());
                break;
            case 2:
                // Mode 2 adds and removes folder marks; request 13 makes a success refetch the
                // mail.
                mailPresenter.setRequestCode(13);
                mailPresenter.markMessages(folder.getFid(), checkedFolders, mids, uncheckedFolders);
                break;
            }
        }
    }

    /**
     * Sets the result the calling list reads back. Bodies are cleared first so the returned
     * MailContent carries only headers; without a MailContent, only RESULT_OK is set.
     */
    private void updateResult() {
        if (mailContent != null) {
            for (Mail m : mailContent.getMails()) {
                m.setBody(null);
            }
            Intent intent = new Intent();
            intent.putExtra("mailContent", mailContent);
            this.setResult(RESULT_OK, intent);
        } else {
            this.setResult(RESULT_OK);
        }
    }


    @Override
    public void actionFinish(View view) {
        super.actionFinish(view);
        DeviceInfoCollector.saveActionLog(this, "p19b3");
    }
}
