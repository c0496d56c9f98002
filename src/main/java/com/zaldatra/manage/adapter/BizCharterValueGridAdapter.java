/*
 * Binds a list of strings to a grid. Each cell's TextView holds its own string as a tag. Clicking
 * a cell removes that string from the list and redraws the grid. The adapter keeps the list it is
 * given and does not copy it, so removals change the caller's list, and getData returns that same
 * list.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;

import java.util.List;

/**
 * 商家属性值表格适配器: 显示一个属性的全部取值, 点击某个取值将其移除
 */
public class BizCharterValueGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;

	public BizCharterValueGridAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup viewGroup) {
		ItemView itemView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.biz_character_value_grid_item_view, viewGroup, false);
			itemView = new ItemView();
			itemView.name = (TextView) v.findViewById(R.id.character_value_grid_item_name);
			// The listener is attached once, when a cell is inflated; recycled cells keep it,
			// which is why the value travels in the tag.
			itemView.name.setOnClickListener(onClickListener);
			v.setTag(itemView);
		} else {
			itemView = (ItemView) v.getTag();
		}
		itemView.name.setText(data.get(i));
		// The tag is reset on every bind, so a recycled cell removes the value it now shows and
		// not the one it showed before.
		itemView.name.setTag(data.get(i));
		return v;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// List.remove(Object) deletes only the first equal string, so of two identical values
			// one click removes one.
			data.remove(view.getTag().toString());
			notifyDataSetChanged();
		}
	};

	public List<String> getData() {
		return data;
	}

	/**
	 * Replacing the list does not redraw; the caller must call notifyDataSetChanged.
	 */
	public void setData(List<String> data) {
		this.data = data;
	}

	class ItemView {
		TextView name;
	}
}
