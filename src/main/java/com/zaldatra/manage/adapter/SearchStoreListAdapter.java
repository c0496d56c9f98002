/*
 * Lists StoreInfoBean search results as recycled rows showing the store image, name, address and a
 * distance string. The list is held in the field date and set through setDate; getCount returns 0
 * while it is null. Images load through a Volley ImageLoader built on the application's request
 * queue and the BitmapCache singleton. This requires the application object to be an AppContext.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.widget.BitmapCache;

import java.util.List;

public class SearchStoreListAdapter extends BaseAdapter {

    private Context   context;
    private List<StoreInfoBean> date;
    private ImageLoader    imageLoader;

    public SearchStoreListAdapter(Context context){
        this.context = context;
        imageLoader = new ImageLoader(((AppContext) context.getApplicationContext()).getRequestQueue(), BitmapCache.getInstance());
    }

    @Override
    public int getCount() {
        return date == null ? 0 : date.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the store's own id as the row id.
        return date.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView iv = null;
        // A fresh row is inflated and its views cached in an ItemView tag; a recycled row reuses
        // that holder, so every field below is set on each call.
        if (convertView == null) {
            iv = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_stores_list_item, null);
            iv.img = (NetworkImageView) convertView.findViewById(R.id.search_stores_list_item_img);
            iv.name = (TextView) convertView.findViewById(R.id.search_stores_list_item_name);
            iv.address = (TextView) convertView.findViewById(R.id.search_stores_list_item_address);
            iv.right = (TextView) convertView.findViewById(R.id.search_stores_list_item_right);
            convertView.setTag(iv);
        } else {
            iv = (ItemView) convertView.getTag();
        }
        StoreInfoBean store = date.get(position);
        iv.name.setText(store.getName());
        iv.address.setText(store.getAddress());
        iv.right.setText(store.getDistanceStr());
        
        // When StringUtils.isEmpty reports a URL, it is sized from the view's measured width and
        // height and loaded with loading and error placeholders. Otherwise the default image is
        // set and an empty URL is passed, so the view shows that image instead of a recycled row's
        // picture.
        if (!StringUtils.isEmpty(store.getImgUrl())) {
            iv.img.setDefaultImageResId(R.drawable.img_loding);
            iv.img.setErrorImageResId(R.drawable.img_default);
        	String url = StringUtils.formatImgUrl(store.getImgUrl(), context,iv.img.getMeasuredWidth(), iv.img.getMeasuredHeight());
            iv.img.setImageUrl(url, imageLoader);
        }else{
            iv.img.setDefaultImageResId(R.drawable.img_default);
            iv.img.setImageUrl("", imageLoader);
        }

        return convertView;
    }

    /**
     * Holder cached in the row tag so recycled rows skip the view lookups.
     */
    class ItemView {
        LinearLayout         layout;
        NetworkImageView img;
        TextView             name;
        TextView             address;
        TextView             right;
    }

    public List<StoreInfoBean> getDate() {
        return date;
    }

    public void setDate(List<StoreInfoBean> date) {
        this.date = date;
    }
}
