/*
 * Builds a row of equal-width tabs from an array of titles and tracks which tab is selected.
 * loadView inflates one item per title and tags it with its index. It routes every click to one
 * shared listener, which only reports that index to the caller. The highlight moves only when the
 * caller calls selectView. currentIndex is kept across reloads and falls back to the first tab
 * when the new list is shorter.
 */
package com.zaldatra.manage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部选项卡: 选项由 mytab_item_view 生成, 点击时通知监听器(选中状态由调用者通过 selectView 设置)
 */
public class MyTab extends LinearLayout {

	private LinearLayout tabContent;
	private List<FrameLayout> tabItems = new ArrayList<FrameLayout>();
	private int currentIndex = 0;
	private OnItemClickListener onItemClickListener;

	public MyTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mytab_layout_view, this, true);
		tabContent = (LinearLayout) findViewById(R.id.tab_content);
	}

	/**
	 * 根据标题生成选项卡
	 */
	public void loadView(String[] tabTitles) {
		tabContent.removeAllViews();
		tabItems.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < tabTitles.length; i++) {
			FrameLayout item = (FrameLayout) inflater.inflate(R.layout.mytab_item_view, tabContent, false);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
			// Zero width with weight 1 splits the row evenly, so three titles each get a third.
			lp.width = 0;
			lp.weight = 1;
			((TextView) item.findViewById(R.id.tab_item_text)).setText(tabTitles[i]);
			// The click listener casts this tag back to Integer to report the index, so it must
			// stay an Integer.
			item.setTag(i);
			item.setOnClickListener(itemClickListener);
			tabContent.addView(item, lp);
			tabItems.add(item);
		}
		// With no titles the index becomes 0 and selectView then marks nothing.
		if (currentIndex >= tabItems.size()) {
			currentIndex = 0;
		}
		selectView(currentIndex);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (onItemClickListener != null) {
				onItemClickListener.OnItemClick((Integer) view.getTag(), view);
			}
		}
	};

	/**
	 * 设置选中的选项卡
	 */
	public void selectView(int index) {
		// An index out of range is stored as it is but leaves every tab unselected.
		currentIndex = index;
		for (int i = 0; i < tabItems.size(); i++) {
			FrameLayout item = tabItems.get(i);
			boolean selected = i == index;
			item.setSelected(selected);
			item.findViewById(R.id.tab_select).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public int currentSelectIndex() {
		return currentIndex;
	}

	public int getCount() {
		return tabItems.size();
	}

	public View getView(int index) {
		return tabItems.get(index);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void OnItemClick(int index, View view);
	}
}
