/*
 * List adapter that draws the FolderChooserDialog's folder rows directly from the dialog's
 * package-visible fields: the folders list, the checked and partial maps and the three icon
 * resources. Because it keeps no copy of that data, the dialog must call notifyDataSetChanged
 * after each change to those fields.
 */
package com.sina.mail.mailops;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.Folder;
import com.sina.mail.utils.StringUtils;

final class FolderAdapter extends BaseAdapter {

    final FolderChooserDialog owner;

    FolderAdapter(FolderChooserDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final int getCount() {
        // Rows come straight from the dialog's folders list; none are shown when
        // StringUtils.isEmpty reports that list empty.
        return StringUtils.isEmpty(owner.folders) ? 0 : owner.folders.size();
    }

    @Override
    public final Object getItem(int position) {
        return StringUtils.isEmpty(owner.folders) ? null : owner.folders.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        FolderViewHolder holder;

        // Rows are recycled: a new row stores its FolderViewHolder as its tag, and a reused row
        // gets the holder back from that tag.
        if (convertView == null) {

            convertView = owner.inflater.inflate(R.layout.choose_folder_item, null);

            holder = new FolderViewHolder(owner);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.nameView = (TextView) convertView.findViewById(R.id.folderName);

            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        Folder folder = owner.folders.get(position);

        if (owner.checkedFolders.containsKey(folder.getFid())) {
            holder.icon.setImageResource(owner.selectedIconRes);
        } else {
            holder.icon.setImageResource(owner.normalIconRes);
        }

        // This check runs after the checked or normal choice, so a folder in partialFolders always
        // shows the middle icon, whatever its checked state.
        if (owner.partialFolders.containsKey(folder.getFid())) {
            holder.icon.setImageResource(owner.middleIconRes);
        }

        holder.nameView.setText(folder.getFname());

        return convertView;
    }
}
