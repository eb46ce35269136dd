package com.sina.mail;

import android.widget.Filter;

/**
 * Follows the From text: the account list of the From popup marks the entry of that name.
 */
final class ComposeSuggestionFilter extends Filter {

	final ComposeActivity activity;

	ComposeSuggestionFilter(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		results.values = constraint == null ? "" : constraint.toString().trim();
		results.count = 1;
		return results;
	}

	@Override
	protected final void publishResults(CharSequence constraint, FilterResults results) {
		this.activity.folderAdapter.setSelectedName((String) results.values);
		this.activity.folderAdapter.notifyDataSetChanged();
	}
}
