/*
 * Shows a grid of string values as check boxes, where each box is checked when its value is in the
 * shared selectData list. Tapping a box updates that same list in place, so the caller reads the
 * user's choices straight from the list it passed in or from getSelectData.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zaldatra.manage.R;

import java.util.List;

public class CharacterValueGridAdapter extends BaseAdapter {
  private Context context;
  private List<String> data;
  /**
   * Holds the chosen values and is changed in place by the click listener. Matching uses String
   * equals, so membership goes by the text, not the instance.
   */
  private List<String> selectData;

  public CharacterValueGridAdapter(Context context, List<String> data, List<String> selectData) {
    this.context = context;
    this.data = data;
    this.selectData = selectData;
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

  @Override
  public View getView(final int i, View v, ViewGroup viewGroup) {
    ItemView itemView;
    if (v == null) {
      v = LayoutInflater.from(context).inflate(R.layout.character_value_grid_item_view, null);
      itemView = new ItemView();

      itemView.itemView = v.findViewById(R.id.character_value_grid_item);
      itemView.name = (CheckBox) v.findViewById(R.id.character_value_grid_item_name);
      v.setTag(itemView);
    } else {
      itemView = (ItemView) v.getTag();
    }
    // The checked state is worked out again on every bind from selectData, because a recycled
    // check box would otherwise keep the state of its earlier value.
    itemView.name.setChecked(selectData.contains(new String(data.get(i).toString())));
    itemView.name.setText(data.get(i).toString());
    itemView.name.setTag(data.get(i).toString());
    itemView.name.setOnClickListener(onClickListener);
    return v;
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The value is first removed and then added back only when the box is now checked. For
      // example, checking "L" leaves ["L"] in the list, and unchecking it removes "L" again.
      selectData.remove(new String(view.getTag().toString()));
      if (((CheckBox) view).isChecked()) {
        selectData.add(new String(view.getTag().toString()));
      }
    }
  };

  /**
   * @param data the data to set
   */
  public void setData(List<String> data) {
    this.data = data;
  }

  /**
   * @return the data
   */
  public List<String> getData() {
    return data;
  }

  /**
   * @return the selectData
   */
  public List<String> getSelectData() {
    return selectData;
  }

  /**
   * @param selectData the selectData to set
   */
  public void setSelectData(List<String> selectData) {
    this.selectData = selectData;
  }

  class ItemView {
    View itemView;
    CheckBox name;
  }
}
