/*
 * Lists contacts grouped by the first character of each ContactsInfo's sort letters. A letter
 * header sits above the first contact of each group. A checked or unchecked icon shows whether the
 * ContactsActivity holds that email among its selected contacts. Grouping goes through the
 * SectionIndexer methods: getView asks getSectionForPosition for the row's character, then
 * getPositionForSection for the first row with that character, and shows the header only where the
 * two agree.
 */
package com.sina.mail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sina.mail.ContactsActivity;
import com.sina.mail.R;
import com.sina.mail.model.ContactsInfo;
import com.sina.mail.style.MailItemThemeHelper;
import com.sina.mail.style.ReadTheme;
import com.sina.mail.utils.StringUtils;

import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public final class ContactsAdapter extends BaseAdapter implements
		SectionIndexer {

	private List<ContactsInfo> contacts = null;

	private ContactsActivity activity;

	public ContactsAdapter(ContactsActivity activity) {
		this.activity = activity;
		this.contacts = null;
	}

	public void setContacts(List<ContactsInfo> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return StringUtils.isEmpty(contacts) ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isEmpty(contacts) ? 0 : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsInfo info = contacts.get(position);
		ContactViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ContactViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.contacts_item, null);
			viewHolder.emailView = (TextView) convertView
					.findViewById(R.id.tvEmail);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.catalogView = (TextView) convertView
					.findViewById(R.id.catalog);
			viewHolder.avatarView = (ImageView) convertView
					.findViewById(R.id.imageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}

		// 设置联系人页面字体颜色
		ReadTheme.setReadTextColors(activity, viewHolder.nameView,viewHolder.emailView );
		
		// 根据position获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: sort letters "B" at rows 3 and 4 give section 'B', whose first row is 3, so
			// row 3 shows the header and row 4 takes the else branch.
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(info.getSortLetters());
		} else {
			viewHolder.catalogView.setVisibility(View.GONE);
		}
				//select previous selected contacts
		Map contactsMap = activity.getSelectedByEmail();
		// The activity's selection map is keyed by email; any non-null value counts as selected.
		if (contactsMap.get(info.getEmail()) != null) {
			MailItemThemeHelper.applyMenuCheckedIcon(viewHolder.avatarView);
		} else {
			MailItemThemeHelper.applyMenuUncheckedIcon(viewHolder.avatarView);
		}

		viewHolder.nameView.setText(info.getName());
		viewHolder.emailView.setText(info.getEmail());
		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first char as is, without upper-casing, and throws on empty sort letters.
		return contacts.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {

		// Linear scan from the top comparing the upper-cased first char, so each call costs up to
		// getCount steps; it returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
