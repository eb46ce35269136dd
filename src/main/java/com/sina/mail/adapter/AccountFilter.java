/*
 * Supplies the filter behind LoginAccountAdapter's getFilter. Whatever text is typed, it hands
 * back the adapter's full account list and then tells the adapter to redraw or to invalidate its
 * data.
 */
package com.sina.mail.adapter;

import android.widget.Filter;

import java.util.ArrayList;

final class AccountFilter extends Filter {
    final LoginAccountAdapter adapter;

    AccountFilter(final LoginAccountAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Runs on the filter's worker thread and ignores the constraint. A null list is replaced on
     * the adapter itself with an empty one, so the count comes out as 0 instead of failing.
     */
    @Override
    protected final FilterResults performFiltering(final CharSequence constraint) {
        final FilterResults results = new FilterResults();
        if (this.adapter.accounts == null) {
            this.adapter.accounts = new ArrayList<String>();
        }
        results.values = this.adapter.accounts;
        results.count = this.adapter.accounts.size();
        return results;
    }

    @Override
    protected final void publishResults(final CharSequence constraint, final FilterResults result) {
        // An empty result marks the adapter's data as invalid rather than changed.
        if (result.count > 0) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.notifyDataSetInvalidated();
        }
    }
}
