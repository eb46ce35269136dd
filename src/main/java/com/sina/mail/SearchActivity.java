/*
 * Provides a search screen over one mail folder. The folder comes from the intent extras. Past
 * keywords for the current uid are loaded from MailDao into a suggestion list that is shown while
 * the search field has focus and filtered by substring as the user types. The cancel button
 * doubles as the search button. When it shows the search label, pressing it saves a SearchRecord,
 * disables input and calls findMessages. Either onUploadResult re-enables input; the object form
 * then fills the mail list or shows the empty message. Tapping a result marks it read on the
 * server and locally, then opens ReadMailActivity with the whole result set and the tapped
 * position.
 */
package com.sina.mail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.adapter.MailAdapter;
import com.sina.mail.adapter.SearchRecordAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Folder;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.SearchRecord;
import com.sina.mail.storage.MailDao;
import com.sina.mail.style.MailItemThemeHelper;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DateUtils;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面。
 */
public class SearchActivity extends BaseActivity implements TextWatcher,
        OnClickListener, OnFocusChangeListener, OnItemClickListener, UploadCallback {

    /**
     * Obtained from the App singleton when the activity object is constructed, before onCreate
     * runs.
     */
    private MailDao searchRecordDao = App.getInstance().getDataStore();
    EditText searchEdit;
    Button cancelButton;
    ListView mailListView;
    ListView searchListView;
    /**
     * Handles taps on the suggestion list; it is built with this activity.
     */
    AdapterView.OnItemClickListener itemClickListener = new SearchRecordItemClickListener(this);
    private MailApi searchPresenter;

    /**
     * Filled in initData and reloaded on focus and on taps on the field; onTextChanged filters
     * this list rather than querying the store again.
     */
    private List<SearchRecord> searchRecords = null;
    private SearchRecordAdapter searchAdapter;
    private MailAdapter mailAdapter;

    private String uid;
    /**
     * Last search result; onItemClick indexes its mail list with the tapped position.
     */
    private MailContent mailContent;
    private Folder folder;
    /**
     * Trimmed text of the last search, handed to the mail adapter along with the results.
     */
    private String keyword;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window starts transparent; the first reply in either onUploadResult replaces it with
        // register_bg.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.search);
        DeviceInfoCollector.saveActionLog(this, "p13");
    }

    @Override
    protected final void initView() {
        searchListView = (ListView) findViewById(R.id.listView);
        searchAdapter = new SearchRecordAdapter(this);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(itemClickListener);

        emptyView = (TextView) findViewById(R.id.tvEmptyMail);

        mailAdapter = new MailAdapter(this);
        mailListView = (ListView) findViewById(R.id.mailListView);
        mailListView.setAdapter(mailAdapter);
        mailListView.setOnItemClickListener(this);
        mailListView.setOnTouchListener(new SearchTouchListener(this));

        searchEdit = (EditText) findViewById(R.id.etSearchBarSearch);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.setOnTouchListener(new SearchFocusTouchListener(this));

        cancelButton = (Button) findViewById(R.id.btnSearchBarCancle);
        cancelButton.setOnClickListener(this);

        findViewById(R.id.btnClean).setOnClickListener(this);

        // Without extras there is no folder, so the screen closes and the key listener and theme
        // are never set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            // The folder is required later by findMessages and markMessagesRead.
            folder = (Folder) bundle.getSerializable("folder");
            searchEdit.setOnKeyListener(new SearchEnterKeyListener(this));
            onDataRefresh();
        }
    }

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        MailItemThemeHelper.applyTransparentBackground(mailListView);
        MailItemThemeHelper.applyTitleBackground(findViewById(R.id.rlSearch));
    }

    @Override
    protected void onResume() {
        // Every resume hides the empty or loading text, shows the suggestions and puts focus back
        // in the search field.
        findViewById(R.id.tvEmptyMail).setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        super.onResume();
    }

    @Override
    protected final void initData() {
        // The uid of the saved token keys both the loaded and the saved search records.
        uid = AccessTokenPrefs.loadToken(this).getUid();
        searchPresenter = new MailApi(this);
        searchPresenter.setCallback(this);
        searchRecords = searchRecordDao.getSearchRecords(uid);
        searchAdapter.setRecords(searchRecords);

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus reloads history from the store so records saved by a search show up;
        // losing focus hides the list.
        if (hasFocus) {
            searchRecords = searchRecordDao.getSearchRecords(uid);
            searchAdapter.setRecords(searchRecords);
            searchListView.setVisibility(View.VISIBLE);
        } else {
            searchListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch-downs that no child view consumed reach here and close the screen.
                finish();
                break;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = s.toString();
        if (!StringUtils.isEmpty(key)) {
            cancelButton.setText(R.string.search);
            findViewById(R.id.btnClean).setVisibility(View.VISIBLE);

            // Matching is a case-sensitive substring test: with the records "invoice" and "voice
            // note", typing "voice" keeps both and typing "Voice" keeps none.
            List<SearchRecord> matchingRecords = new ArrayList<SearchRecord>();
            for (SearchRecord searchRecord : searchRecords) {
                String searchKey = searchRecord.getSearchKey();
                if (searchKey.contains(key)) {
                    matchingRecords.add(searchRecord);
                }
            }
            searchAdapter.setRecords(matchingRecords);
        } else {
            // Clearing the text restores the cancel label, hides the clear button and shows the
            // full history again.
            cancelButton.setText(R.string.cancel);
            findViewById(R.id.btnClean).setVisibility(View.GONE);
            searchAdapter.setRecords(searchRecords);
            findViewById(R.id.tvEmptyMail).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSearchBarSearch:
                searchRecords = searchRecordDao.getSearchRecords(uid);
                searchAdapter.setRecords(searchRecords);
                findViewById(R.id.tvEmptyMail).setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSearchBarCancle:
                // The button's current label picks the action: the search label runs a search, any
                // other label closes the screen.
                if (getResources().getString(R.string.search).equals(cancelButton.getText())) {
                    keyword = searchEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(keyword)) {
                        StringUtils.showToast(this, R.string.search_key_faild);
                        // An empty keyword returns before the action log below, so only real
                        // searches and closes are logged.
                        return;
                    }

                    SearchRecord record = new SearchRecord();
                    record.setUid(uid);
                    record.setSearchKey(keyword);
                    record.setSearchTime(DateUtils.getCurrentTime());
                    // The record is saved before the request, so a keyword enters history even if
                    // the search returns nothing.
                    searchRecordDao.saveSearchRecord(record);

                    // 禁用
                    cancelButton.setEnabled(false);
                    searchEdit.setFocusableInTouchMode(false);
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); // 强制隐藏键盘

                    searchListView.setVisibility(View.GONE);
                    emptyView.setText(R.string.search_loading);
                    findViewById(R.id.tvEmptyMail).setVisibility(View.VISIBLE);

                    searchPresenter.findMessages(keyword, folder.getFid());
                } else {
                    finish();
                }

                DeviceInfoCollector.saveActionLog(this, "p13b1");
                break;
            case R.id.btnClean:
                // Setting empty text triggers onTextChanged's empty branch, which resets the label
                // and the suggestion list.
                searchEdit.setText("");
                break;
        }

    }

    @Override
    public final void onUploadResult(Object data, int status, int requestCode) {
        // 解禁
        cancelButton.setEnabled(true);
        searchEdit.setFocusableInTouchMode(true);
        getWindow().setBackgroundDrawableResource(R.drawable.register_bg);
        mailListView.setVisibility(View.VISIBLE);

        if (data instanceof MailContent) {
            // Old results are cleared first, so an empty reply never leaves a previous result set
            // visible.
            mailAdapter.replaceMails(null);
            mailContent = (MailContent) data;
            searchListView.setVisibility(View.GONE);
            if (StringUtils.isEmpty(mailContent.getMails())) {
                emptyView.setText(R.string.search_empty_mail);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                mailAdapter.setKeyword(keyword);
                mailAdapter.replaceMails(mailContent.getMails());
                // Resetting the label makes the next press close the screen unless the text is
                // edited, which switches it back to search.
                cancelButton.setText(R.string.cancel);
                MailItemThemeHelper.applyMainBackground(findViewById(R.id.rlContent));
            }
        } else {
            // Any reply that is not a MailContent is shown as an empty result.
            emptyView.setText(R.string.search_empty_mail);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onUploadResult(String text, int status, int requestCode) {
        // 解禁
        cancelButton.setEnabled(true);
        searchEdit.setFocusableInTouchMode(true);
        getWindow().setBackgroundDrawableResource(R.drawable.register_bg);
        // Text replies re-enable input but leave emptyView as it was, still showing the loading
        // text set before the request.
        mailListView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at `position` is used here, while the local read flag below indexes
        // mailContent's list; the two line up because the adapter was filled with that same list.
        Mail mail = (Mail) parent.getItemAtPosition(position);
        if (mail != null) {
            ArrayList<String> unreadIds = new ArrayList<String>();
            // Only unread mails trigger a request; already-read mails go straight to the reader.
            if (!mail.getFlags().isRead()) {
                unreadIds.add(mail.getMid());
                // Folder id 0 and every other folder are marked read the same way, by ids.
                if (folder.getFid() == 0) {
                    searchPresenter.markMessagesRead(folder.getFid(), unreadIds);
                } else {
                    searchPresenter.markMessagesRead(folder.getFid(), unreadIds);
                }
            }

            // 把搜索结果中对应的邮件置为已读
            mailContent.getMails().get(position).getFlags().setRead(true);

            Bundle bundle = new Bundle();
            bundle.putSerializable("folder", folder);
            bundle.putInt("position", position);
            // The whole result set and the position go to the reader.
            bundle.putSerializable("mailContent", mailContent);
            openActivityWithExtras(ReadMailActivity.class, bundle);
        }
    }
}
