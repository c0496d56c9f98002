/*
 * Shows categories for editing, where the one selected row gets a grey background and an
 * edit/delete panel that slides in, while the other rows hide that panel. The edit and delete
 * clicks go through two shared listeners, which read the category from the clicked view's tag and
 * pass it to an optional OnItemOperateListener. Selection is an index set directly or found from a
 * category through setSelectedItem, and a refresh is needed for the new selection to show.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CategoryInfoBean;

import java.util.List;

public class CategorySettingListAdapter extends BaseAdapter {

  private List<CategoryInfoBean> data;
  private Context context;
  /**
   * -1 means no row is selected, so every operate panel starts hidden.
   */
  private int selectedIndex = -1;
  private OnItemOperateListener onItemOperateListener;

  public CategorySettingListAdapter(Context context, List<CategoryInfoBean> data) {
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

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public CategoryInfoBean getSelectedItem() {
    return selectedIndex < 0 || selectedIndex >= data.size() ? null : data.get(selectedIndex);
  }

  /**
   * One listener instance serves every row. The category comes from the view's tag, which getView
   * sets on each bind, so the listener can't be tied to a single row.
   */
  private View.OnClickListener editClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      CategoryInfoBean categoryInfo = (CategoryInfoBean) view.getTag();
      if (onItemOperateListener != null) {
        onItemOperateListener.onItemEdit(categoryInfo);
      }
    }
  };

  private View.OnClickListener deleteClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      CategoryInfoBean categoryInfo = (CategoryInfoBean) view.getTag();
      if (onItemOperateListener != null) {
        onItemOperateListener.onItemDelete(categoryInfo);
      }
    }
  };

  public void setOnItemOperateListener(OnItemOperateListener onItemOperateListener) {
    this.onItemOperateListener = onItemOperateListener;
  }

  /**
   * indexOf matches with equals and gives -1 when the category is absent, which clears the
   * selection.
   */
  public void setSelectedItem(CategoryInfoBean categoryInfo) {
    selectedIndex = data.indexOf(categoryInfo);
  }

  @Override
  public View getView(int i, View v, ViewGroup viewGroup) {
    ItemView itemView = null;
    if (v == null) {
      itemView = new ItemView();
      v = LayoutInflater.from(context).inflate(R.layout.category_setting_list_item_view, null);
      itemView.categoryName = (TextView) v.findViewById(R.id.category_setting_list_categoryName);
      itemView.operateView = v.findViewById(R.id.category_setting_list_operateView);
      itemView.editView =  v.findViewById(R.id.category_list_item_operate_edit);
      itemView.deleteView =  v.findViewById(R.id.category_list_item_operate_delete);
      v.setTag(itemView);
    } else {
      itemView = (ItemView) v.getTag();
    }
    final CategoryInfoBean category = data.get(i);
    itemView.categoryName.setText(category.getName());
    itemView.editView.setOnClickListener(editClickListener);
    itemView.deleteView.setOnClickListener(deleteClickListener);
    // The tags are set again on every bind so that a recycled row's buttons report the category it
    // now shows.
    itemView.editView.setTag(category);
    itemView.deleteView.setTag(category);
    // The row's background is grey when selected and white otherwise, and both cases are set
    // because rows are recycled.
    v.setBackgroundResource(selectedIndex == i ? R.color.gray_light : R.color.white);
    
    int newVisible = selectedIndex == i ? View.VISIBLE : View.INVISIBLE;
    // The animation runs only when the visibility really changes, so rebinding a row that is
    // already in the right state, as happens while scrolling or refreshing, doesn't replay the
    // expand or collapse.
    if(newVisible != itemView.operateView.getVisibility()){
      itemView.operateView.setVisibility(newVisible);
      itemView.operateView.startAnimation(AnimationUtils.loadAnimation(context, selectedIndex == i ? R.anim.horizontal_expand_show : R.anim.horizontal_collapse_hidden));
    }
    return v;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  class ItemView {
    TextView categoryName;
    View operateView;
    View editView;
    View deleteView;
  }
  
  /**
   * 分类操作事件
   */
  public interface OnItemOperateListener {
    //点击修改
    void onItemEdit(CategoryInfoBean categoryInfo);
    //点击删除
    void onItemDelete(CategoryInfoBean categoryInfo);
  }
}
