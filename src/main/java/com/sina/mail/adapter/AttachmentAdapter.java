/*
 * Shows a mail's attachments as read_mail_att_item rows, each with a type icon from
 * AttachmentIconMapper, the name and a formatted size. setAttachments keeps the given list and
 * redraws. getView inflates a row once, caches its views in an AttachmentViewHolder tag and
 * rebinds them for the row's Attachment.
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
import com.sina.mail.mailops.AttachmentIconMapper;
import com.sina.mail.model.Attachment;
import com.sina.mail.utils.FileSizeFormatter;

import java.util.List;

/**
 * 邮件详情页面，附件列表 adapter
 * 
 */
public final class AttachmentAdapter extends BaseAdapter {

	private List<Attachment> attachments;

	private Context context;

	public AttachmentAdapter(Context context) {
		this.context = context;
		this.attachments = null;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return attachments == null ? 0 : attachments.size();
	}

	@Override
	public Object getItem(int location) {

		return getAttachment(location);
	}

	/**
	 * No null or range check; within this class it is reached only through getItem and getView.
	 */
	private Attachment getAttachment(int position) {

		return attachments.get(position);
	}

	@Override
	public long getItemId(int location) {

		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Fetched before view setup. Its size is a string parsed with Double.parseDouble below, so
		// a non-numeric size throws NumberFormatException during binding, while "2048" is passed
		// on as 2048.0.
		Attachment attachment = getAttachment(position);

		AttachmentViewHolder viewHolder = null;

		if (view == null) {

			viewHolder = new AttachmentViewHolder(this);

			view = LayoutInflater.from(context).inflate(
					R.layout.read_mail_att_item, null);

			viewHolder.iconView = (ImageView) view.findViewById(R.id.ivIcon);

			viewHolder.nameView = (TextView) view.findViewById(R.id.tvName);

			viewHolder.sizeView = (TextView) view.findViewById(R.id.tvSize);

			view.setTag(viewHolder);

		} else {

			viewHolder = (AttachmentViewHolder) view.getTag();
		}

		// 设置附件图标
		viewHolder.iconView.setImageResource(AttachmentIconMapper
				.getAttachmentIcon(attachment.getType()));

		// 设置附件名称
		viewHolder.nameView.setText(attachment.getName());

		// 设置附件大小
		viewHolder.sizeView.setText(FileSizeFormatter
				.formatFileSize(Double.parseDouble(attachment.getSize())));

		return view;
	}

}
