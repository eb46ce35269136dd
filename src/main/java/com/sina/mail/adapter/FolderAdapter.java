/*
 * Lists folders by name in compose_account_setting rows and marks the row whose name equals
 * selectedName. setFolders keeps the given list and redraws. setSelectedName only stores the name,
 * so a change shows only after a later redraw.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.Folder;
import com.sina.mail.utils.StringUtils;

import java.util.List;

/**
 * 文件夹，adapter
 * 
 */
public final class FolderAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<Folder> folders;

	public FolderAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.folders = null;
	}

	public void setFolders(List<Folder> folders) {
		this.folders = folders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return StringUtils.isEmpty(folders) ? 0 : folders.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list returns an empty string instead of a Folder.
		return StringUtils.isEmpty(folders) ? "" : folders.get(position);
	}

	@Override
	public long getItemId(int position) {

		return StringUtils.isEmpty(folders) ? 0 : folders.size();
	}
	/**
	 * Must be set through setSelectedName before rows are bound, because getView calls equals on
	 * it.
	 */
	private String selectedName;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FolderViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.compose_account_setting,
					null);

			viewHolder = new FolderViewHolder(this);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.textView);

			viewHolder.selectedView = (ImageView) convertView
					.findViewById(R.id.ivSelected);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FolderViewHolder) convertView.getTag();
		}

		Folder folder = folders.get(position);

		viewHolder.nameView.setText(folder.getFname());
		// Exact, case-sensitive name match; several folders sharing a name would all show the
		// mark.
		boolean sel = selectedName.equals(folder.getFname());
		viewHolder.selectedView.setVisibility(sel ? View.VISIBLE : View.GONE);

		return convertView;
	}
	
	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
	}
}
