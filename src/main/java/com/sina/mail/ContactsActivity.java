/*
 * Contact picker screen. initData requests the full contact list (tag 23) and the recent list (tag
 * 24). The full list is given pinyin sort letters, sorted and shown in the main list, while the
 * recent list becomes a header list above it. Typed filter text narrows both lists. The side bar
 * jumps to a letter section. Tapping a contact toggles it in a map keyed by email. complete
 * returns the chosen emails as one encoded, comma-joined "data" string.
 */
package com.sina.mail;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.adapter.ContactsAdapter;
import com.sina.mail.adapter.RecentContactsAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.ContactsInfo;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.ContactsComparator;
import com.sina.mail.utils.PinyinUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.widget.ClearEditText;
import com.sina.mail.widget.ListViewEx;
import com.sina.mail.widget.SideBar;
import com.sina.mail.widget.SideBarListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, UploadCallback, SideBarListener {

    /**
     * Null until the recent-list reply builds the header, so onTextChanged checks it first.
     */
    RecentContactsAdapter headerAdapter;
    Resources resources;
    Button completeButton;
    private ListView listView;
    private ContactsAdapter adapter;
    private PinyinUtils pinyinUtils;
    private ContactsComparator contactComparator;
    private TextView emptyView;
    private SideBar sideBar;
    private TextView dialogView;
    private TextView catalogView;
    /**
     * Full contact list with sort letters set; null until the tag 23 reply arrives.
     */
    private List<ContactsInfo> contacts;
    /**
     * Recent contacts shown in the header; null until the tag 24 reply arrives.
     */
    private List<ContactsInfo> searchContacts;
    private MailApi presenter;
    ClearEditText filterEdit;
    /**
     * Selected contacts keyed by email, so tapping the same address twice removes it again.
     */
    Map<String, ContactsInfo> selectedByEmail = new HashMap<String, ContactsInfo>();
    /**
     * Counted together with selectedByEmail in the button label and merged into it by complete;
     * getInitialContacts exposes it.
     */
    Map<String, ContactsInfo> initialSelected = new HashMap<String, ContactsInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens and pans the window instead of
        // resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.contacts);
    }

    @Override
    protected final void initView() {
        presenter = new MailApi(this);
        presenter.setCallback(this);
        resources = getResources();
        pinyinUtils = PinyinUtils.getInstance();
        contactComparator = new ContactsComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogView = (TextView) findViewById(R.id.dialog);
        emptyView = (TextView) findViewById(R.id.tvNoContent);
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        completeButton = (Button) findViewById(R.id.btnComplete);
        // The side bar shows the letter being touched in dialogView.
        sideBar.setTextView(dialogView);
        sideBar.setListener(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        adapter = new ContactsAdapter(this);
        listView.setAdapter(adapter);
        filterEdit.addTextChangedListener(this);
        filterEdit.setOnFocusChangeListener(new ContactsFocusListener(this));
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.titleLayout));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
    }

    @Override
    protected final void initData() {
        // Each setRequestCode tags the call after it, so 23 marks the full list and 24 the recent
        // list in onUploadResult.
        presenter.setRequestCode(23);
        presenter.listContacts();
        presenter.setRequestCode(24);
        presenter.listRecentContacts();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The full list matches when the name contains the text or its pinyin starts with it. The
        // recent list matches by substring only. Each name must be non-null.
        String filterString = s.toString();
        List<ContactsInfo> toShowContacts = new ArrayList<ContactsInfo>();
        List<ContactsInfo> toShowSearchContacts = new ArrayList<ContactsInfo>();
        if (TextUtils.isEmpty(filterString)) {
            // Empty text shows the loaded lists themselves, not copies, so the sort below reorders
            // this.contacts in place.
            toShowContacts = contacts;
            toShowSearchContacts = searchContacts;
        } else {
            toShowContacts.clear();
            if (contacts != null) {
                for (ContactsInfo contact : contacts) {
                    String name = contact.getName();
                    if (name.indexOf(s.toString()) != -1 || pinyinUtils.getPinyin(name).startsWith(s.toString())) {
                        toShowContacts.add(contact);
                    }
                }
            }

            toShowSearchContacts.clear();
            if (searchContacts != null) {
                for (ContactsInfo contact : searchContacts) {
                    if (contact.getName().indexOf(filterString) != -1) {
                        toShowSearchContacts.add(contact);
                    }
                }
            }
        }
        if (contactComparator != null && toShowContacts != null) {
            Collections.sort(toShowContacts, contactComparator);
        }

        if (adapter != null) {
            adapter.setContacts(toShowContacts);
        }

        if (headerAdapter != null) {
            headerAdapter.setContacts(toShowSearchContacts);
        }

        // catalogView exists only once the header is built. It hides the recent heading when
        // nothing recent matches. The no-result toast appears only when the full list is empty as
        // well.
        if (catalogView != null) {
            if (toShowSearchContacts != null && toShowSearchContacts.size() == 0) {
                catalogView.setVisibility(View.GONE);
                if (toShowContacts != null && toShowContacts.size() == 0) {
                    StringUtils.showToast(this, R.string.no_search_data_contacts);
                }
            } else {
                catalogView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Merges the initial selection into the tapped one and joins the emails in HashMap order. For
     * example, a@x and b@y give "a@x,b@y" before encoding. An empty selection returns ""
     * unencoded. Both cases return RESULT_OK.
     */
    public void complete(View v) {
        Intent intent = new Intent();
        selectedByEmail.putAll(initialSelected);
        if (selectedByEmail.size() != 0) {
            String emails = "";
            for (Map.Entry<String, ContactsInfo> kv : selectedByEmail.entrySet()) {
                if (emails.equals("")) {
                    emails = kv.getValue().getEmail();
                } else {
                    emails += "," + kv.getValue().getEmail();
                }
            }
            intent.putExtra("data", StringUtils.encode(emails));
        } else {
            intent.putExtra("data", "");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void scrollToLetter(String letter) {
        // Only the first char of the letter is used. -1 means no section, and the header count is
        // added because adapter positions skip header rows: a section at 5 with one header selects
        // row 6.
        int position = adapter.getPositionForSection(letter.charAt(0));
        if (position != -1) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row holding the recent list gives null from getItemAtPosition, and the null
        // check skips it.
        ContactsInfo contact = ((ContactsInfo) parent.getItemAtPosition(position));
        if (contact != null) {
            if (selectedByEmail.containsKey(contact.getEmail())) {
                selectedByEmail.remove(contact.getEmail());
            } else {
                selectedByEmail.put(contact.getEmail(), contact);
            }
            // The label counts both maps: 0 initial plus 2 tapped formats contacts_complete with
            // 2, and a total of 0 shows the plain complete text.
            String string = initialSelected.size() + selectedByEmail.size() == 0 ? resources.getString(R.string.complete) : String.format(resources.getString(R.string.contacts_complete), initialSelected.size() + selectedByEmail.size());
            completeButton.setText(string);
            // Resets the adapter so selection marks redraw; this shows the whole list even while a
            // filter is typed.
            if (!StringUtils.isEmpty(contacts)) {
                adapter.setContacts(contacts);
            }
        }
    }

    public final Map<String, ContactsInfo> getSelectedByEmail() {
        return selectedByEmail;
    }

    public final Map<String, ContactsInfo> getInitialContacts() {
        return initialSelected;
    }

    @Override
    public final void onUploadResult(Object data, int result, int requestCode) {
        // Only Contacts replies are handled; the request code picks the full list (23) or the
        // recent list (24).
        if (data instanceof Contacts) {
            Contacts reply = (Contacts) data;
            switch (requestCode) {
                case 23:
                    if (!StringUtils.isEmpty(reply.getContacts())) {
                        emptyView.setVisibility(View.GONE);
                        List<ContactsInfo> loadedContacts = reply.getContacts();
                        List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
                        ContactsInfo contactInfo = null;
                        for (int i = 0; i < loadedContacts.size(); i++) {
                            contactInfo = loadedContacts.get(i);
                            // Takes the first pinyin char in upper case and assumes each name
                            // gives a non-empty pinyin string. A name whose pinyin starts with "z"
                            // gets "Z", and anything outside A-Z is grouped under "#".
                            String letter = pinyinUtils.getPinyin(contactInfo.getName()).substring(0, 1).toUpperCase();
                            if (letter.matches("[A-Z]")) {
                                contactInfo.setSortLetters(letter.toUpperCase());
                            } else {
                                contactInfo.setSortLetters("#");
                            }
                            contacts.add(contactInfo);
                        }

                        // The local list shadows the field until it is stored here, before sorting
                        // and display.
                        this.contacts = contacts;

                        Collections.sort(this.contacts, contactComparator);
                        adapter.setContacts(this.contacts);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 24:
                    if (!StringUtils.isEmpty(reply.getContacts())) {
                        List<ContactsInfo> recentContacts = reply.getContacts();
                        // Before Android 4.4, addHeaderView throws once an adapter is set, so the
                        // adapter is detached, the header added, and the adapter set again.
                        listView.setAdapter(null);
                        this.searchContacts = recentContacts;
                        View header = LayoutInflater.from(this).inflate(R.layout.contacts_header, null);
                        ListViewEx searchListView = (ListViewEx) header.findViewById(R.id.listView);
                        // The heading inside the header that onTextChanged hides when no recent
                        // contact matches.
                        catalogView = (TextView) header.findViewById(R.id.catalog);
                        headerAdapter = new RecentContactsAdapter(this, recentContacts);
                        // Taps in the recent header list go to their own listener, which gets this
                        // activity and the recent list.
                        searchListView.setOnItemClickListener(new ContactsItemClickListener(this, recentContacts));
                        searchListView.setAdapter(headerAdapter);
                        // Adding the header shifts every main row down by one, which
                        // scrollToLetter makes up for with getHeaderViewsCount.
                        listView.addHeaderView(header);
                        listView.setAdapter(adapter);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onUploadResult(String msg, int result, int requestCode) {
        StringUtils.showToast(this, msg);
    }
}
