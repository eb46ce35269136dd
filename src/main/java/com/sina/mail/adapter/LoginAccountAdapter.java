/*
 * Feeds account names to a login dropdown. setAccounts replaces the list and redraws, and each row
 * is a single TextView cached in a LoginAccountViewHolder. getFilter hands out one lazily built
 * AccountFilter. That filter returns the whole list regardless of the typed text and replaces a
 * null list with an empty one.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.utils.StringUtils;

import java.util.List;

public final class LoginAccountAdapter extends BaseAdapter implements Filterable {
    /**最终我们需要显示的账号**/
    List<String> accounts;
    private LayoutInflater inflater;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private AccountFilter filter;

    public LoginAccountAdapter(final Context context) {
        //实例化得到LayoutInflater的对象inflater
        inflater = LayoutInflater.from(context);
    }

    public final void setAccounts(final List<String> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // StringUtils.isEmpty treats a null list and an empty list alike, so both give 0 rows.
        return StringUtils.isEmpty(this.accounts) ? 0 : this.accounts.size();
    }

    @Override
    public final Object getItem(final int position) {
        // Returns an empty string instead of failing when there are no accounts.
        return StringUtils.isEmpty(this.accounts) ? "" : this.accounts.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return StringUtils.isEmpty(this.accounts) ? 0 : this.accounts.size();
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final LoginAccountViewHolder viewHolder;
        if (convertView == null) {
            //创建View即为R.layout.login_pop_item.xml布局
            convertView = this.inflater.inflate(R.layout.login_pop_item, null);
            viewHolder = new LoginAccountViewHolder(this);

            viewHolder.accountView = (TextView) convertView.findViewById(R.id.accountTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LoginAccountViewHolder) convertView.getTag();
        }

        // Relies on getCount having limited position to the list's size.
        final String account = this.accounts.get(position);

        viewHolder.accountView.setText(account);

        return convertView;
    }

    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new AccountFilter(this);
        }
        return this.filter;
    }
}
