/*
 * Shows units as a multi-select checkbox list and remembers which units are checked while rows
 * scroll and are recycled. A single shared listener adds or removes a row's bean in checkedItems.
 * getView restores each checkbox from that list. Callers read the result with getCheckedItems or
 * preset it with setCheckedItems.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.UnitInfoBean;

import java.util.ArrayList;
import java.util.List;

public class UnitListAdapter extends BaseAdapter {

    private Context context;

    private List<UnitInfoBean> data;

    /**
     * Checked beans, which outlive row recycling. The field is null until the first check or a
     * call to setCheckedItems.
     */
    private List<UnitInfoBean> checkedItems;

    /**
     * One listener for every row. It finds the bean through the checkbox tag, so the tag has to
     * hold the current row's bean before any checked change can fire.
     */
    private CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            UnitInfoBean uib = (UnitInfoBean)compoundButton.getTag();
            if(null == checkedItems){
                checkedItems = new ArrayList<>();
            }
            // The contains guard stops a bean from being added twice when it is re-checked.
            // Removing a bean that is not in the list changes nothing.
            if(isChecked && !checkedItems.contains(uib)){
                checkedItems.add(uib);
            }else if(!isChecked ){
                checkedItems.remove(uib);
            }
        }
    };

    public UnitListAdapter(Context context, List<UnitInfoBean> data){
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CheckBox cb;
        // The row's only view is the checkbox, so it is kept directly as the tag instead of inside
        // a holder.
        if(null == view){
            view = LayoutInflater.from(context).inflate(R.layout.unit_list_item_view,null);
            cb = (CheckBox) view.findViewById(R.id.unit_list_name);
            view.setTag(cb);
        }else{
            cb = (CheckBox) view.getTag();
        }
        cb.setText(data.get(i).getName());
        // Order matters: tag, then listener, then setChecked. setChecked fires the listener only
        // when the state flips. For example, a recycled box checked for item 0 and reset to false
        // for item 8 then removes item 8, which is absent, instead of dropping item 0.
        cb.setTag(data.get(i));
        cb.setOnCheckedChangeListener(checkedChangeListener);
        if(null != checkedItems && checkedItems.contains(data.get(i))){
            cb.setChecked(true);
        }else{
            cb.setChecked(false);
        }
        return view;
    }

    /**
     * 获取当前选择列表中的数据集合
     * @return List<UnitInfoBean>
     */
    public List<UnitInfoBean> getCheckedItems() {
        // Returns the live list, or null if nothing was ever checked and setCheckedItems was not
        // called.
        return checkedItems;
    }

    public void setData(List<UnitInfoBean> data) {
        this.data = data;
    }

    /**
     * Adopts the caller's list as the live checked set, so later taps modify that same list.
     * contains and remove match beans by equals against the data list's beans.
     */
    public void setCheckedItems(List<UnitInfoBean> checkedItems) {
        this.checkedItems = checkedItems;
    }
}
