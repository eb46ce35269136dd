/*
 * Shows recent contacts for ContactsActivity, each row with a name, an email and a check image in
 * the avatar slot. The image is the checked icon when the activity's initial-contacts map holds
 * the contact's email, and the unchecked icon otherwise. The catalog header in the shared row
 * layout is always hidden here.
 */
package com.sina.mail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.mail.ContactsActivity;
import com.sina.mail.R;
import com.sina.mail.model.ContactsInfo;
import com.sina.mail.style.MailItemThemeHelper;
import com.sina.mail.style.ReadTheme;
import com.sina.mail.utils.StringUtils;

import java.util.List;

public final class RecentContactsAdapter extends BaseAdapter {

    private ContactsActivity activity;
    /**
     * May be null; getCount and getItem treat null and empty alike.
     */
    private List<ContactsInfo> contacts = null;

    public RecentContactsAdapter(ContactsActivity activity, List<ContactsInfo> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    public final void setContacts(List<ContactsInfo> oriContacts) {
        this.contacts = oriContacts;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return StringUtils.isEmpty(this.contacts) ? 0 : this.contacts.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns Integer 0 rather than a contact when the list is null or empty. Callers that
        // cast the result must therefore check getCount first.
        return StringUtils.isEmpty(this.contacts) ? 0 : this.contacts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ContactsInfo contact = this.contacts.get(position);
        RecentContactViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RecentContactViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_item, null);

            viewHolder.emailView = (TextView) convertView.findViewById(R.id.tvEmail);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.containerView = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecentContactViewHolder) convertView.getTag();
        }

        // Text colors are reapplied on each bind, recycled rows included.
        ReadTheme.setReadTextColors(activity,viewHolder.nameView, viewHolder.emailView);
        // Reset on each bind: the catalog header stays gone and the container visible.
        viewHolder.catalogView.setVisibility(View.GONE);
        viewHolder.containerView.setVisibility(View.VISIBLE);

        viewHolder.nameView.setText(contact.getName());
        viewHolder.emailView.setText(contact.getEmail());

        // Looks up the email in ContactsActivity's initial-contacts map. Any non-null entry counts
        // as chosen.
        if (activity.getInitialContacts().get(contact.getEmail()) != null) {
            MailItemThemeHelper.applyMenuCheckedIcon(viewHolder.avatarView);
        } else {
            MailItemThemeHelper.applyMenuUncheckedIcon(viewHolder.avatarView);
        }

        return convertView;
    }

}
