/*
 * Lists stores with check boxes and keeps the chosen store ids in a set, with a tap anywhere on a
 * row flipping its box and adding or removing that id. onAllCheckChange selects or clears every
 * store at once, and getChooseStoreStr turns the set into a comma-joined string of ids. After each
 * row tap an optional listener is told, with no arguments, so the caller can update totals or the
 * select-all state.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.StoreInfoBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseStoreListAdapter extends BaseAdapter {
  private List<StoreInfoBean> data;
  private Set<Integer> chooseStore;//保存选中门店id
  private Context context;
  private OnItemClickListener onItemClickListener;

  public ChooseStoreListAdapter(Context context, List<StoreInfoBean> data, Set<Integer> chooseStore) {
    this.context = context;
    this.data = data;
    this.chooseStore = chooseStore;
  }

  @Override
  public int getCount() {
    return data != null ? data.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    return data.get(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ChooseStoreListAdapter.ItemView itemView;
    if (convertView == null) {
      itemView = new ItemView();
      convertView = LayoutInflater.from(context).inflate(R.layout.choose_store_list_item, null);
      itemView.checkBox = (CheckBox) convertView.findViewById(R.id.choose_checkbox);
      itemView.name = (TextView) convertView.findViewById(R.id.choose_text);
      convertView.setTag(itemView);
    } else {
      itemView = (ItemView) convertView.getTag();
    }
    final StoreInfoBean s = data.get(position);
    itemView.name.setText(s.getName());

    // The store id goes on the check box so the click handler reads the id of the store the row
    // shows now, even after recycling.
    itemView.checkBox.setTag(s.getId());
    itemView.checkBox.setChecked(chooseStore.contains(s.getId()));
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The row, not the box, takes the click. Flipping the box by hand first means isChecked
        // then gives the new state, which decides whether the id is added or removed.
        itemView.checkBox.setChecked(!itemView.checkBox.isChecked());
        int id = (Integer) itemView.checkBox.getTag();
        if (itemView.checkBox.isChecked()) {
          chooseStore.add(id);
        } else {
          chooseStore.remove(id);
        }
        if (onItemClickListener != null) {
          onItemClickListener.OnItemClick();
        }
      }
    });

    return convertView;
  }

  /**
   * A new HashSet is assigned instead of clearing the old one, so any set the caller passed in or
   * got earlier keeps its old contents. Read the result back through getChooseStore. When checked,
   * every id from 0 up to getCount() - 1 is added.
   */
  public void onAllCheckChange(boolean isChecked) {
    if (isChecked) {
      chooseStore = new HashSet<Integer>();
      for (int i = 0; i < getCount(); i++) {
        chooseStore.add(data.get(i).getId());
      }
    } else {
      chooseStore = new HashSet<Integer>();
    }
    ChooseStoreListAdapter.this.notifyDataSetChanged();
  }

  /**
   * Joins the ids with commas and then drops the trailing comma. For example {3, 7} becomes "3,7,"
   * and then "3,7". Order follows HashSet iteration, and an empty or null set gives "".
   */
  public String getChooseStoreStr() {
    if (chooseStore == null) {
      return "";
    }
    String result = "";
    for (int id : chooseStore) {
      result += id + ",";
    }
    return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
  }

  public Set<Integer> getChooseStore() {
    return chooseStore;
  }

  public void setChooseStore(Set<Integer> chooseStore) {
    this.chooseStore = chooseStore;
  }

  public List<StoreInfoBean> getData() {
    return data;
  }

  public void setData(List<StoreInfoBean> data) {
    this.data = data;
  }

  public OnItemClickListener getOnItemClickListener() {
    return onItemClickListener;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  class ItemView {
    CheckBox checkBox;
    TextView name;
  }

  /**
   * 事件接口
   */
  public interface OnItemClickListener {
    void OnItemClick();
  }
}
