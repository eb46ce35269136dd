/*
 * Binds mail summaries to list rows: sender or recipient, date with a star icon, subject, HTML
 * summary, unread dot, attachment and official marks, plus a strip of tag labels. Each row's views
 * live in a MailListViewHolder tag. In edit mode a check image appears. checkedMails is brought in
 * line with each mail's check flag whenever its row is drawn, so callers read selections through
 * getCheckedMails. Tag names are fetched from the data store on first display and cached on the
 * mail. They are then shown through a nested FolderTagAdapter whose strip is sized to fit its
 * labels.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.app.App;
import com.sina.mail.model.Mail;
import com.sina.mail.storage.MailDao;
import com.sina.mail.style.MailItemThemeHelper;
import com.sina.mail.style.ReadTheme;
import com.sina.mail.utils.DateUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MailListAdapter extends BaseAdapter {

    /**
     * Null until the first setMails. After that the same list object is emptied and refilled, and
     * getMails hands out that live list.
     */
    private List<Mail> mails;
    private Context context;

    private boolean editMode = false;
    /**
     * Maps each checked mail to its mid. Entries are only added or removed inside getView, so the
     * map reflects only rows drawn so far.
     */
    private Map<Mail, String> checkedMails = new HashMap<Mail, String>();
    /**
     * While true, each bound row has its check image reset and its mail's check flag cleared. This
     * happens after checkedMails has been updated from that flag.
     */
    private boolean resetChecks;

    /**
     * Set by setFolderType; only the value 3 changes how rows are drawn.
     */
    private int folderType;

    /**
     * Data store taken from the App singleton when the adapter is created. It is used to resolve
     * tag ids to folders.
     */
    private MailDao tagManager = App.getInstance().getDataStore();

    public MailListAdapter(final Context context) {
        this.context = context;
        mails = null;
    }

    public final void setMails(final List<Mail> listmails) {
        if (this.mails == null) {
            this.mails = new ArrayList<Mail>();
        }
        // Clearing rather than replacing keeps the same list object that getMails may have
        // returned. A null argument leaves the list empty.
        this.mails.removeAll(this.mails);
        if (listmails != null) {
            this.mails.addAll(listmails);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.mails == null ? 0 : this.mails.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getMail(position);
    }

    public final Mail getMail(final int position) {
        return this.mails.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        final Mail mail = this.mails.get(position);
        final MailListViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new MailListViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mail_item, null);

            viewHolder.officialView = (ImageView) convertView.findViewById(R.id.ivOfficial);
            viewHolder.attachmentView = (ImageView) convertView.findViewById(R.id.ivAtt);
            viewHolder.unreadView = (ImageView) convertView.findViewById(R.id.ivUnread);
            viewHolder.fromView = (TextView) convertView.findViewById(R.id.tvFrom);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.subjectView = (TextView) convertView.findViewById(R.id.tvSubject);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.tvSummary);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delBtn);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
            viewHolder.tagListView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MailListViewHolder) convertView.getTag();
        }

        viewHolder.officialView.setVisibility(mail.getFlags().isSystem() ? View.VISIBLE : View.GONE);
        viewHolder.attachmentView.setVisibility(mail.getFlags().isAtt() ? View.VISIBLE : View.GONE);

        MailItemThemeHelper.applyAttachmentIcon(viewHolder.attachmentView);
        ReadTheme.setReadTextColors(this.context, viewHolder.fromView, viewHolder.subjectView, viewHolder.summaryView, viewHolder.dateView);

        // 类型为 3 的文件夹显示收件人而非发件人
        if (3 == this.folderType) {
            if (!StringUtils.isEmpty(mail.getTo())) {
                // Shows the first recipient's name, or its email when the name is blank. A mail
                // with no recipients falls back to the sender.
                viewHolder.fromView.setText(StringUtils.isBlank(mail.getTo().get(0).getName())
                        ? mail.getTo().get(0).getEmail() : mail.getTo().get(0).getName());
            } else {
                viewHolder.fromView.setText(StringUtils.isBlank(mail.getFrom().getName())
                        ? mail.getFrom().getEmail() : mail.getFrom().getName());
            }
        } else {
            viewHolder.fromView.setText(StringUtils.isBlank(mail.getFrom().getName())
                    ? mail.getFrom().getEmail() : mail.getFrom().getName());
        }

        MailItemThemeHelper.applyMailDot(viewHolder.unreadView);
        if (!mail.getFlags().isRead()) {
            viewHolder.unreadView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadView.setVisibility(View.INVISIBLE);
        }
        // The date is a string of seconds scaled to milliseconds, so "120" becomes 120000. A
        // non-numeric date throws NumberFormatException.
        viewHolder.dateView.setText(DateUtils.formatTimestamp(Long.parseLong(mail.getDate()) * 1000));
        MailItemThemeHelper.applyStarIcon(this.context, viewHolder.dateView, mail.getFlags().isStar());

        // A missing or empty subject is replaced by the no-subject hint string.
        viewHolder.subjectView.setText(StringUtils.isEmpty(mail.getSubject()) ? context.getString(R.string.hint_no_subject) : mail.getSubject());
        // Brings this mail's entry in checkedMails in line with its check flag; select all and
        // cancel select all fill or empty the map for mails never drawn.
        if (mail.isCheck()) {
            checkedMails.put(mail, mail.getMid());
            MailItemThemeHelper.applyMenuCheckedIcon(viewHolder.checkBox);
        } else {
            checkedMails.remove(mail);
            MailItemThemeHelper.applyMenuUncheckedIcon(viewHolder.checkBox);
        }

        // The check image is hidden outside edit mode, but the checkedMails update above still
        // runs.
        viewHolder.checkBox.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        // Because the map was updated first, a mail that was checked when drawn under reset stays
        // in checkedMails until its row is drawn again.
        if (resetChecks) {
            viewHolder.checkBox.setImageResource(R.drawable.menu_unchecked);
            mail.setCheck(false);
        }
        if (!StringUtils.isEmpty(mail.getSummary())) {
            // Summary text is parsed as HTML. An empty summary hides the line.
            viewHolder.summaryView.setText(Html.fromHtml(mail.getSummary()));
            viewHolder.summaryView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.summaryView.setVisibility(View.GONE);
        }

        // Tag ids are resolved to folders for the logged-in user's uid only once per mail. The
        // resulting names stay cached on the mail.
        if (!StringUtils.isEmpty(mail.getTags()) && StringUtils.isEmpty(mail.getTagsName())) {
            mail.setTagsName(tagManager.getFoldersByIds(tagManager.getLoginToken().getUid(), mail.getTags()));
        }

        if (!StringUtils.isEmpty(mail.getTags())) {
            viewHolder.tagListView.setVisibility(View.VISIBLE);
            // A recycled row reuses its FolderTagAdapter and swaps in this mail's folders instead
            // of building a new adapter.
            if (viewHolder.tagListView.getListAdapter() == null) {
                viewHolder.tagListView.setListAdapter(new FolderTagAdapter(this.context, mail.getTagsName()));
            } else {
                ((FolderTagAdapter) viewHolder.tagListView.getListAdapter()).setFolders(mail.getTagsName());
            }

            if (!StringUtils.isEmpty(mail.getTags())) {

                HorizontalListView listView = viewHolder.tagListView;
                ListAdapter listAdapter = listView.getListAdapter();
                if (listAdapter != null) {
                    // Each label is inflated afresh and measured unconstrained with measure(0, 0).
                    // The strip's width is the sum of the label widths plus one divider between
                    // each pair of neighbours. For example, labels of 40, 50 and 60 px with an 8
                    // px divider give 150 + 16 = 166 px.
                    int totalWidth = 0;
                    for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
                        View listItem = listAdapter.getView(i, null, listView);
                        listItem.measure(0, 0);
                        totalWidth += listItem.getMeasuredWidth();
                    }

                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.width = totalWidth + (listView.getDividerWidth() * (listAdapter.getCount() - 1));
                    listView.setLayoutParams(params);
                }
            }

        } else {
            // Emptying the reused adapter drops labels left over from the mail this row showed
            // before.
            if (viewHolder.tagListView.getListAdapter() != null) {
                ((FolderTagAdapter) viewHolder.tagListView.getListAdapter()).setFolders(null);
            }
            viewHolder.tagListView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes effect on rows drawn afterwards; this setter does not call notifyDataSetChanged.
     */
    public final void setEditMode(final boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns the live map itself, so changes made by later getView calls show through.
     */
    public final Map<Mail, String> getCheckedMails() {
        return checkedMails;
    }

    /**
     * Empties the map only. Mails whose check flag is still true are re-added when their rows are
     * next drawn.
     */
    public final void clearChecked() {
        checkedMails.clear();
    }

    /**
     * Stays in force until set back to false, clearing the check flag on every row drawn in the
     * meantime.
     */
    public final void setResetChecks(final boolean checks) {
        this.resetChecks = checks;
    }

    public final boolean isEditMode() {
        return editMode;
    }

    public final List<Mail> getMails() {
        return mails;
    }

    /**
     * Read on the next getView; no redraw is requested here.
     */
    public final void setFolderType(final int type) {
        this.folderType = type;
    }

}
