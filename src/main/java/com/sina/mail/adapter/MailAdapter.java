/*
 * Shows search results as mail rows with sender, date, star, unread dot, attachment mark, subject
 * and summary. The first match of the search keyword is colored in the summary, sender and
 * subject. replaceMails copies results into the adapter's own list. The date string is parsed as a
 * long and scaled by 1000 before formatting. setKeyword stores the keyword without redrawing, so
 * it takes effect on the next redraw, such as the one replaceMails triggers.
 */
package com.sina.mail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.Mail;
import com.sina.mail.style.MailItemThemeHelper;
import com.sina.mail.utils.DateUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.widget.FileSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果邮件列表，Adapter
 */
public final class MailAdapter extends BaseAdapter implements
		FileSelectListener {

	// 全局context
	private Context context;

	// 邮件列表
	private List<Mail> mails;
	private String keyword; // 搜索关键词
	public MailAdapter(Context context) {
		this.context = context;
		this.mails = null;
	}

	/**
	 * 刷新邮件列表数据
	 * 
	 * @param mails
	 *            新数据
	 */
	public void replaceMails(List<Mail> mails) {

		// Created on first use and then reused, so the caller's list is never kept and later
		// changes to it do not reach the adapter.
		if (null == this.mails) {
			this.mails = new ArrayList<Mail>();
		}

		// Empties the list in place before copying; a null argument leaves it empty.
		this.mails.removeAll(this.mails);

		if (null != mails) {
			this.mails.addAll(mails);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mails == null ? 0 : mails.size();
	}

	@Override
	public Object getItem(int location) {

		return mails.get(location);

	}

	@Override
	public long getItemId(int location) {

		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Mail mail = mails.get(position);

		MailViewHolder viewHolder = null;

		if (view == null) {

			viewHolder = new MailViewHolder(this);

			view = LayoutInflater.from(context).inflate(
					R.layout.search_mail_item, null);

			viewHolder.officialIcon = (ImageView) view
					.findViewById(R.id.ivOfficial);

			viewHolder.attachmentIcon = (ImageView) view
					.findViewById(R.id.ivAtt);

			viewHolder.unreadIcon = (ImageView) view
					.findViewById(R.id.ivUnread);

			viewHolder.fromView = (TextView) view.findViewById(R.id.tvFrom);

			viewHolder.dateView = (TextView) view.findViewById(R.id.tvDate);

			viewHolder.subjectView = (TextView) view
					.findViewById(R.id.tvSubject);

			viewHolder.summaryView = (TextView) view
					.findViewById(R.id.tvSummary);

			view.setTag(viewHolder);

		} else {

			viewHolder = (MailViewHolder) view.getTag();
		}

		// 官方邮件标志
		viewHolder.officialIcon.setVisibility(View.GONE);
		// 附件标志
		viewHolder.attachmentIcon.setVisibility(mail.getFlags().isAtt() ? View.VISIBLE
				: View.GONE);

		// 发件人
		viewHolder.fromView
				.setText(StringUtils.isNotEmpty(mail.getFrom().getName()) ? mail
						.getFrom().getName() : mail.getFrom().getEmail());

		// Applies the dot image on every bind. Visibility then depends only on the read flag, and
		// read rows use INVISIBLE rather than GONE so the layout keeps the dot's space.
		MailItemThemeHelper.applyMailDot(viewHolder.unreadIcon);
		// 未读标志
		if (!mail.getFlags().isRead()) {
			viewHolder.unreadIcon.setVisibility(View.VISIBLE);

		} else {
			viewHolder.unreadIcon.setVisibility(View.INVISIBLE);
		}

		// 发送时间
		viewHolder.dateView.setText(DateUtils.formatTimestamp(Long
				.parseLong(mail.getDate()) * 1000));

		// 是否星标邮件
		MailItemThemeHelper.applyStarIcon(context, viewHolder.dateView, mail
				.getFlags().isStar());

		// 主题
		viewHolder.subjectView.setText(mail.getSubject());

		// 摘要
		if (!StringUtils.isEmpty(mail.getSummary())) {
			// Set plain here and replaced below with a highlighted copy when the keyword occurs in
			// the summary.
			viewHolder.summaryView.setText(mail.getSummary());
			viewHolder.summaryView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.summaryView.setVisibility(View.GONE);
		}

		// 摘要 根据搜索关键字 高亮
		SpannableStringBuilder spannable = highlightKeyword(mail.getSummary());
		if (null != spannable)
			viewHolder.summaryView.setText(spannable);

		// 高亮发件人信息
		SpannableStringBuilder spannableFrom = highlightKeyword(viewHolder.fromView
				.getText().toString());

		// Highlights the text the view already shows, so it must run after the sender name or
		// email is set above.
		if (null != spannableFrom)
			viewHolder.fromView.setText(spannableFrom);

		// 高亮主题
		SpannableStringBuilder spannableSubject = highlightKeyword(mail
				.getSubject());
		// Only the first match per field is colored; e.g. keyword "re" in subject "Re: re" colors
		// only the leading "Re".
		if (null != spannableSubject)
			viewHolder.subjectView.setText(spannableSubject);
		return view;
	}

	/**
	 * Case-insensitive search that colors only the first match red. Returns null when the keyword
	 * is empty or not found, or the text is null (a mail without summary), so callers keep the
	 * plain text. Example: keyword "ab" in "xAbc" gives start 1 and a span over 1 to 3.
	 */
	@SuppressLint("DefaultLocale")
	private SpannableStringBuilder highlightKeyword(String text) {
		SpannableStringBuilder spannable = null;
		if (!StringUtils.isEmpty(keyword) && text != null) {
			int start = text.toUpperCase().indexOf(keyword.toUpperCase());
			if (start != -1) {
				spannable = new SpannableStringBuilder(text);
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
				spannable.setSpan(span, start, start + keyword.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	@Override
	public void deleteFile(int index) {

	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
