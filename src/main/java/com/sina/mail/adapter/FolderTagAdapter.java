/*
 * Renders a mail's tag folders as small colored labels for the horizontal strip inside each mail
 * row. Each label shows the folder name, and the folder's color string supplies both the
 * background and the text color.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.Folder;

import java.util.List;

public final class FolderTagAdapter extends BaseAdapter {
    private List<Folder> folders;
    private Context context;

    public FolderTagAdapter(final Context context, final List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public final void setFolders(final List<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null list, as set when a mail has no tags, counts as empty.
        return this.folders == null ? 0 : this.folders.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.folders.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        final TagViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TagViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mail_item_tags_item, null);

            viewHolder.labelView = (TextView) convertView.findViewById(R.id.tvlabel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder) convertView.getTag();
        }

        final Folder folder = this.folders.get(position);

        viewHolder.labelView.setText(folder.getFname());
        // The color string holds six hex digits of background followed by the text color. For
        // example, "FF0000FFFFFF" gives a background of #FF0000 and text of #FFFFFF. A string
        // shorter than six characters throws StringIndexOutOfBoundsException, and Color.parseColor
        // throws on anything that does not form a valid hex color.
        String textColor = folder.getColor().substring(6, folder.getColor().length());
        String backgroundColor = folder.getColor().substring(0, 6);
        viewHolder.labelView.setTextColor(Color.parseColor("#" + textColor));
        convertView.setBackgroundColor(Color.parseColor("#" + backgroundColor));

        return convertView;
    }

}
