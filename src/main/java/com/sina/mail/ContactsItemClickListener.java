/*
 * Toggles a tapped contact in or out of the contacts screen's selection, keyed by email, then
 * relabels the completion button with the selection count and refreshes the header adapter.
 */
package com.sina.mail;

import android.view.View;
import android.widget.AdapterView;

import com.sina.mail.model.ContactsInfo;

import java.util.List;

final class ContactsItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The list passed to the header adapter on every tap; it is the one given at construction, not
	 * read back from the activity.
	 */
	private final List contactList;
	final ContactsActivity activity;

	ContactsItemClickListener(ContactsActivity activity, List contactList) {
		this.activity = activity;
		this.contactList = contactList;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ContactsInfo contacts = (ContactsInfo) parent
				.getItemAtPosition(position);
		// A null item at the tapped position is ignored, and neither the button nor the header is
		// updated.
		if (contacts != null) {
			// An email already selected is removed, otherwise added, so two contacts sharing one
			// email share one slot.
			if (this.activity.initialSelected.containsKey(contacts.getEmail())) {
				this.activity.initialSelected.remove(contacts.getEmail());
			} else {
				this.activity.initialSelected.put(contacts.getEmail(), contacts);
			}
			// The count adds both maps' sizes: 2 selected here plus 1 in selectedByEmail gives 3
			// in the formatted label, while 0 shows the plain complete label.
			int count = this.activity.initialSelected.size()
					+ this.activity.selectedByEmail.size();
			String text = count == 0 ? this.activity.resources
					.getString(R.string.complete) : String.format(
					this.activity.resources
							.getString(R.string.contacts_complete), count);
			this.activity.completeButton.setText(text);
			this.activity.headerAdapter.setContacts(contactList);
		}
	}
}
