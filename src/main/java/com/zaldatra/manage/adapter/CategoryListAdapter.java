/*
 * Binds product categories to a single-selection list, with the row at the selected index drawn as
 * highlighted (white background, orange name, tag shown, right frame hidden) and all other rows
 * drawn plain. The selected index is kept only here; callers change it with setSelected and must
 * then refresh the list so the new highlight is drawn.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CategoryInfoBean;

import java.util.List;

/**
 * 商品分类列表
 */
public class CategoryListAdapter extends BaseAdapter {

  private List<CategoryInfoBean> data;
  private Context context;
  /**
   * Starts at 0, so the first category is highlighted before any choice is made.
   */
  private int selected = 0;

  public CategoryListAdapter(Context context, List<CategoryInfoBean> data) {
    this.context = context;
    this.data = data;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int i) {
    return data.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  public void setData(List<CategoryInfoBean> data) {
    this.data = data;
  }

  @Override
  public View getView(int i, View v, ViewGroup viewGroup) {
    ItemView itemView = null;
    if (v == null) {
      itemView = new ItemView();
      v = LayoutInflater.from(context).inflate(R.layout.category_list_item, null);
      itemView.selectedTag = v.findViewById(R.id.category_list_item_selected_tag);
      itemView.categoryName = (TextView) v.findViewById(R.id.category_list_item_name);
      itemView.rightFrame = v.findViewById(R.id.category_list_item_right_frame);
      v.setTag(itemView);
    } else {
      itemView = (ItemView) v.getTag();
    }
    final CategoryInfoBean category = data.get(i);
    itemView.categoryName.setText(category.getName());

    // Both branches set the background, colour and both visibilities, because recycled rows carry
    // the look of whatever row they showed before.
    if (i == selected) {
      v.setBackgroundResource(R.color.white);
      itemView.categoryName.setTextColor(context.getResources().getColor(R.color.orange));
      itemView.selectedTag.setVisibility(View.VISIBLE);
      itemView.rightFrame.setVisibility(View.INVISIBLE);
    }else{
      v.setBackgroundResource(R.drawable.list_selector_bg);
      itemView.categoryName.setTextColor(context.getResources().getColor(R.color.black_gray));
      itemView.selectedTag.setVisibility(View.INVISIBLE);
      itemView.rightFrame.setVisibility(View.VISIBLE);
    }
    return v;
  }

  class ItemView {
    TextView categoryName;
    View selectedTag;
    View rightFrame;
  }

  /**
   * @param selected the selected to set
   */
  public void setSelected(int selected) {
    // No bounds check is made here. An out-of-range value just leaves no row highlighted.
    this.selected = selected;
  }

  public CategoryInfoBean getSelectedItem() {
    // Returns null for an index below 0 or past the end. For example, selected 3 with three
    // categories gives null.
    return selected < 0 || selected >= data.size() ? null : data.get(selected);
  }

  public int getSelectedIndex() {
    return selected;
  }
}
