/*
 * Copies the search key of a tapped history record into searchEdit. A null item at that position
 * is skipped.
 */
package com.sina.mail;

import android.view.View;
import android.widget.AdapterView;

import com.sina.mail.model.SearchRecord;

final class SearchRecordItemClickListener implements AdapterView.OnItemClickListener {
  final SearchActivity activity;

  SearchRecordItemClickListener(final SearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(
      final AdapterView<?> parent,
      final View view,
      final int position,
      final long id) {
    SearchRecord record = (SearchRecord) parent.getItemAtPosition(position);

    if (record != null) {
      activity.searchEdit.setText(record.getSearchKey());
    }
  }
}
