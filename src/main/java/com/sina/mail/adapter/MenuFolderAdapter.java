/*
 * Lists mail folders in the side menu with an icon, a name and an unread badge, highlighting the
 * folder whose fid matches selectedFid. In edit mode each row shows a check box, checked when the
 * folder is not hidden. Its FolderHideListener flips the hidden flag and moves the folder to the
 * end of the list. The fid 1 folder gets no box, and badges are hidden in edit mode and for
 * folders with no unread mail.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.Folder;
import com.sina.mail.style.MenuTheme;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class MenuFolderAdapter extends BaseAdapter {

    /**
     * Starts as an empty list. The constructor adopts a non-empty caller list as is, so setFolders
     * then edits that caller's list in place.
     */
    List<Folder> folders = new ArrayList<Folder>();
    private Context context;
    /**
     * Stays -1 until setSelectedFid is called. Only a folder whose fid equals this value gets the
     * active style.
     */
    private int selectedFid = -1;
    private boolean editMode = false;

    public MenuFolderAdapter(final Context context, final List<Folder> folders) {
        this.context = context;
        if (!StringUtils.isEmpty(folders)) {
            this.folders = folders;
        }
    }

    public final void setFolders(final List<Folder> newFolders) {
        // Clearing in place keeps the list that getFolders returns and that FolderHideListener
        // edits.
        this.folders.removeAll(this.folders);
        if (newFolders != null) {
            this.folders.addAll(newFolders);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.folders == null ? 0 : this.folders.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getFolder(position);
    }

    private Folder getFolder(final int position) {
        return this.folders.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final Folder folder = getFolder(position);
        MenuFolderViewHolder holder;
        if (convertView == null) {
            holder = new MenuFolderViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.menu_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tvUnread);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.dragView = (ImageView) convertView.findViewById(R.id.drag_list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (MenuFolderViewHolder) convertView.getTag();
        }

        // Checked means shown: an isHide of 0 ticks the box.
        holder.checkBox.setChecked(folder.getIsHide() == 0);
        holder.nameView.setText(folder.getFname());
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A new listener on each bind ties a recycled box to the folder now at this position.
        holder.checkBox.setOnClickListener(new FolderHideListener(this, folder));

        if (this.selectedFid == folder.getFid()) {
            MenuTheme.setMenuItemActiveStyle(this.context, convertView, holder.nameView);
        } else {
            MenuTheme.setMenuItemStyle(this.context, convertView, holder.nameView);
        }
        // 编辑模式下 fid 为 1 的文件夹不可隐藏
        if (editMode && folder.getFid() == 1) {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Counts above 999 become "999+", so 1500 shows as "999+" and 12 shows as "12".
        holder.unreadView.setText(String.valueOf(folder.getUnreadmsgcount() > 999 ? "999+" : folder.getUnreadmsgcount()));
        holder.unreadView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Final badge visibility: gone in edit mode, and otherwise invisible at zero unread so the
        // row keeps its layout.
        holder.unreadView.setVisibility(editMode ? View.GONE : (folder.getUnreadmsgcount() == 0 ? View.INVISIBLE : View.VISIBLE));
        holder.iconView.setImageResource(folder.getIcon());

        MenuTheme.setMenuNumBadge(this.context, holder.unreadView);

        return convertView;
    }

    /**
     * Does not redraw; callers must refresh the list for rows to change.
     */
    public final void setEditMode(final boolean edit) {
        this.editMode = edit;
    }

    public final boolean isEditMode() {
        return this.editMode;
    }

    public final List<Folder> getFolders() {
        return folders;
    }

    public final void setSelectedFid(final int fid) {
        this.selectedFid = fid;
        notifyDataSetChanged();
    }

}
