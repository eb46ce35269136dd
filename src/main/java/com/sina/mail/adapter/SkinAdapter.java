/*
 * Shows skin choices as seting_skin_item rows, each an image from the SkinBean's icon, with a
 * check mark only on beans whose check flag is set. setSkins copies the given beans into the
 * adapter's own list, emptying it first, and redraws; a null argument leaves the list empty.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sina.mail.R;
import com.sina.mail.model.SkinBean;

import java.util.ArrayList;
import java.util.List;

public final class SkinAdapter extends BaseAdapter {
	private Context context;
	private List<SkinBean> skins;

	public SkinAdapter(Context context) {
		this.context = context;
		this.skins = null;
	}

	public void setSkins(List<SkinBean> skins) {
		if (null == this.skins) {
			this.skins = new ArrayList<SkinBean>();
		}

		this.skins.removeAll(this.skins);

		if (null != skins) {
			this.skins.addAll(skins);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return skins == null ? 0 : skins.size();
	}

	@Override
	public Object getItem(int location) {
		return skins.get(location);
	}
	
	@Override
	public long getItemId(int location) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SkinBean skin = (SkinBean) getItem(position);
		SkinViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new SkinViewHolder(this);
			view = LayoutInflater.from(context).inflate(R.layout.seting_skin_item,
					null);
			viewHolder.backgroundView = (ImageView) view
					.findViewById(R.id.ivbackground);
			viewHolder.checkView = (ImageView) view.findViewById(R.id.ivCheck);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SkinViewHolder) view.getTag();
		}

		// Set on every bind because a recycled row may still show the mark of an earlier skin.
		viewHolder.checkView.setVisibility(skin.isCheck() ? View.VISIBLE : View.GONE);
		viewHolder.backgroundView.setBackgroundResource(skin.getIcon());
		return view;
	}
}
