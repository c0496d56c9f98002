/*
 * Shows seat categories as a single-select list in which one row, chosen by index, is drawn
 * highlighted. The caller supplies the list and the selected index, and getView reads both each
 * time a row is bound. getSelectedItem maps the stored index back to a bean. Rows are recycled
 * through a small holder kept in each view's tag.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.SeatCategoryBean;

import java.util.List;

public class SeatCategoryListAdapter extends BaseAdapter {

    /**
     * Index of the highlighted row. The starting value -1 means nothing is selected, because no
     * position can equal it.
     */
    private int selected = -1;

    private Context context;

    private List<SeatCategoryBean> data;

    public SeatCategoryListAdapter(Context context, List<SeatCategoryBean> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list can be attached before any data arrives.
        return null == data ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Swaps only the list reference. Rows show the new data after the adapter is notified, for
     * example with notifyDataSetChanged. A selected index kept from before may now point at a
     * different category.
     */
    public void setData(List<SeatCategoryBean> data) {
        this.data = data;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
          ItemView iv = null;
        // A new row is inflated and its child views are cached in the tag once. A recycled row
        // reads the cached holder back instead of searching the layout again.
        if(null == view){
            iv = new ItemView();
            view = LayoutInflater.from(context).inflate(R.layout.category_list_item,null);
            iv.selectedTag = view.findViewById(R.id.category_list_item_selected_tag);
            iv.categoryName = (TextView)view.findViewById(R.id.category_list_item_name);
            iv.rightFrame = view.findViewById(R.id.category_list_item_right_frame);
            view.setTag(iv);
        }else{
            iv = (ItemView)view.getTag();
        }
        SeatCategoryBean scb = data.get(i);
        iv.categoryName.setText(scb.getName());
        // Both branches set background, text colour and both visibilities, so a recycled row that
        // was highlighted is fully reset when it shows an unselected item.
        if(i == selected){
            view.setBackgroundResource(R.color.white);
            iv.categoryName.setTextColor(context.getResources().getColor(R.color.orange));
            iv.selectedTag.setVisibility(View.VISIBLE);
            iv.rightFrame.setVisibility(View.INVISIBLE);
        }else{
            view.setBackgroundResource(R.drawable.list_selector_bg);
            iv.categoryName.setTextColor(context.getResources().getColor(R.color.black_gray));
            iv.selectedTag.setVisibility(View.INVISIBLE);
            iv.rightFrame.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Stores the index without redrawing anything; visible rows change only after the adapter is
     * refreshed.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public SeatCategoryBean getSelectedItem(){
        SeatCategoryBean scb = null;
        // Returns null for -1 and for an index past the end, for example a selection of 5 left
        // over after setData swapped in a list of 3 items.
        if(selected >=0 && selected < data.size()){
            scb = data.get(selected);
        }
        return scb;
    }

    public int getSelectedIndex(){
        return selected;
    }

    /**
     * Row holder kept as the view tag so rebinding skips findViewById.
     */
    class ItemView{
        TextView categoryName;
        View selectedTag;
        View rightFrame;
    }
}
