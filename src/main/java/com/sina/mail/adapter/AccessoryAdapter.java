/*
 * Binds the attachment list shown while composing a mail to compose_mail_item rows, one row per
 * AccessoryBean with its name, size, type icon and prompt text. The caller passes the list through
 * setAccessories and an IndexListener through setListener. Each row's delete button gets an
 * AccessoryDeleteListener that reports the row position back to that listener. Rows are recycled
 * through an AccessoryViewHolder stored in the view tag.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.callback.IndexListener;
import com.sina.mail.mailops.AttachmentIconMapper;
import com.sina.mail.model.AccessoryBean;
import com.sina.mail.utils.StringUtils;

import java.util.List;

/**
 * 撰写邮件页面，上方附件列表 adapter
 * 
 */
public final class AccessoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Held as given, not copied, so after changing it the caller must call setAccessories again or
	 * notify; null counts as an empty list.
	 */
	private List<AccessoryBean> accessories;

	public AccessoryAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.accessories = null;
	}

	public void setAccessories(List<AccessoryBean> accessories) {
		this.accessories = accessories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return StringUtils.isEmpty(accessories) ? 0 : accessories.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list returns an empty string rather than a bean.
		return StringUtils.isEmpty(accessories) ? "" : accessories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccessoryViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.compose_mail_item, null);

			viewHolder = new AccessoryViewHolder(this);
			viewHolder.fileNameView = (TextView) convertView
					.findViewById(R.id.tvfileName);
			viewHolder.fileSizeView = (TextView) convertView
					.findViewById(R.id.tvFileSize);
			viewHolder.promptView = (TextView) convertView
					.findViewById(R.id.tvPrompt);

			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.ivDelete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AccessoryViewHolder) convertView.getTag();
		}

		AccessoryBean bean = accessories.get(position);

		// 设置附件名称
		viewHolder.fileNameView.setText(bean.getFileName());
		// 设置附件大小
		viewHolder.fileSizeView.setText(bean.getFileSizeStr());
		// 设置附件图标
		viewHolder.iconView
				.setBackgroundResource(AttachmentIconMapper
						.getAttachmentIcon(bean.getType()));

		// 设置附件提示信息
		viewHolder.promptView.setText(bean.getPrompt());
		// 删除事件
		viewHolder.deleteButton
				.setOnClickListener(new AccessoryDeleteListener(this, position));

		return convertView;
	}

	/**
	 * Package-private so AccessoryDeleteListener can read it on click; it must be set before any
	 * delete button is tapped.
	 */
	IndexListener listener;

	public void setListener(IndexListener listener) {
		this.listener = listener;
	}
}
