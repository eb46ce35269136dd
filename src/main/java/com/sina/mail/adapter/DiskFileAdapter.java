/*
 * Shows disk files with an icon chosen by MIME type, plus name, size, upload state and optional
 * check boxes. getView builds a row once and keeps its views in a DiskViewHolder tag. On every
 * bind it attaches fresh DiskCheckListener and DiskPauseListener objects tied to the file at that
 * position, so a recycled row acts on its current file. setFiles and check-box clicks both call
 * the DiskDataListener, so the owner hears of each change.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.mailops.AttachmentIconMapper;
import com.sina.mail.model.DiskFile;

import java.util.List;

public final class DiskFileAdapter extends BaseAdapter {

    Context context;
    /**
     * Notified by setFiles when non-null, and by DiskCheckListener on each check-box click.
     */
    DiskDataListener listener;
    /**
     * Must be non-null before the list is drawn, since getCount reads its size directly.
     */
    private List<DiskFile> files;

    /**
     * Once on, every row shows its check box, bound to that file's checked flag.
     */
    private boolean selectionMode = false;

    public DiskFileAdapter(final Context context, final List<DiskFile> files, final DiskDataListener listener) {
        this.files = files;
        this.context = context;
        this.listener = listener;
    }

    public final void setFiles(final List<DiskFile> files) {
        this.files = files;
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onDataChanged();
        }
    }

    /**
     * Redraws at once so that visible rows gain their check boxes.
     */
    public final void enterSelectionMode() {
        this.selectionMode = true;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.files.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.files.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View v, final ViewGroup parent) {

        final DiskFile file = this.files.get(position);
        DiskViewHolder holder;

        if (v == null) {
            holder = new DiskViewHolder(this);
            v = LayoutInflater.from(context).inflate(R.layout.disk_listview_item, null);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            holder.thumbnailView = (ImageView) v.findViewById(R.id.ivThumbnail);
            holder.filenameView = (TextView) v.findViewById(R.id.tvFilename);
            holder.filesizeView = (TextView) v.findViewById(R.id.tvFilesize);
            holder.uploadView = (ImageView) v.findViewById(R.id.ivUpload);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progress);
            holder.promptView = (TextView) v.findViewById(R.id.tvPrompt);
            v.setTag(holder);
        }

        // The holder is read back from the tag for both fresh and recycled rows.
        holder = (DiskViewHolder) v.getTag();

        if (this.selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(file.isChecked());
            holder.checkBox.setOnClickListener(new DiskCheckListener(this, file));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.thumbnailView.setImageResource(AttachmentIconMapper.getAttachmentIcon(file.getMime_type()));
        holder.filenameView.setText(file.getFilename());
        holder.filesizeView.setText(file.getSize());
        // Progress is scaled by 100 for the bar and truncated by the int cast: 0.456 becomes 45.
        holder.progressBar.setProgress((int) (file.getProgress() * 100));
        holder.promptView.setText(file.getPrompt());
        holder.uploadView.setOnClickListener(new DiskPauseListener(this, file));

        // An uploading row swaps its size text for the progress bar, prompt and pause control.
        // Otherwise the control is INVISIBLE, keeping its layout space, while the bar and prompt
        // are GONE.
        if (file.isUploading()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.promptView.setVisibility(View.VISIBLE);
            holder.uploadView.setVisibility(View.VISIBLE);
            holder.filesizeView.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.promptView.setVisibility(View.GONE);
            holder.uploadView.setVisibility(View.INVISIBLE);
            holder.filesizeView.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
