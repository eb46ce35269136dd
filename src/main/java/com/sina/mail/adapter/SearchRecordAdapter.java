/*
 * Lists past search keys as search_record_item rows, one text view per SearchRecord, with the view
 * cached in a SearchRecordViewHolder tag. setRecords keeps the given list and redraws.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.SearchRecord;
import com.sina.mail.utils.StringUtils;

import java.util.List;

/**
 * 搜索历史记录，adapter
 * 
 */
public final class SearchRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<SearchRecord> records;

	public SearchRecordAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.records = null;
	}

	public void setRecords(List<SearchRecord> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return StringUtils.isEmpty(records) ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list returns an empty string instead of a record.
		return StringUtils.isEmpty(records) ? "" : records.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the record's own id, so an item click handler receives the stored record id rather
		// than the position; an empty list gives 0.
		return StringUtils.isEmpty(records) ? 0 : records.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchRecordViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.search_record_item, null);

			viewHolder = new SearchRecordViewHolder(this);

			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.textView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchRecordViewHolder) convertView.getTag();
		}

		SearchRecord record = records.get(position);

		viewHolder.textView.setText(record.getSearchKey());

		return convertView;
	}

}
