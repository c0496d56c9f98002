/*
 * Lists stores with their picture, name, phone and address. Images are fetched through a Volley
 * ImageLoader built once from the application's request queue and a bitmap cache. Each bind fills
 * a recycled row's holder and points its NetworkImageView at the store's image URL, or at none
 * when the URL is empty.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.widget.BitmapCache;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {
    private List<StoreInfoBean> data;
    private Context context;
    /**
     * Volley loader shared by all rows, backed by the app's request queue and the BitmapCache
     * instance.
     */
    private ImageLoader imageLoader;

    public StoreListAdapter(List<StoreInfoBean> data, Context context){
        this.data = data;
        this.context = context;
        // The application context must be an AppContext, or this cast throws ClassCastException
        // when the adapter is created.
        imageLoader = new ImageLoader(((AppContext) context.getApplicationContext()).getRequestQueue(),BitmapCache.getInstance());
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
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
        ItemView iv = null;
        // New rows are inflated and their four views cached in the tag; recycled rows take the
        // holder back from the tag.
        if(null == view){
            view = LayoutInflater.from(context).inflate(R.layout.store_list_item_view,null);
            iv = new ItemView();
            iv.imageView = (NetworkImageView)view.findViewById(R.id.store_item_img);
            iv.name = (TextView)view.findViewById(R.id.store_item_name);
            iv.tel = (TextView)view.findViewById(R.id.store_item_tel);
            iv.address = (TextView)view.findViewById(R.id.store_item_address);
            view.setTag(iv);
        }else{
            iv = (ItemView)view.getTag();
        }
        StoreInfoBean store = data.get(i);
        // An empty URL still goes through setImageUrl, so a recycled row cancels the request it
        // started for an earlier store and shows the default image instead of that store's
        // picture.
        if (StringUtils.isEmpty(store.getImgUrl())) {
            iv.imageView.setDefaultImageResId(R.drawable.img_default);
            iv.imageView.setImageUrl("", imageLoader);
        } else {
            // While a real URL loads, the loading placeholder shows; if the request fails, the
            // default image replaces it.
            iv.imageView.setDefaultImageResId(R.drawable.img_loding);
            iv.imageView.setErrorImageResId(R.drawable.img_default);
            iv.imageView.setImageUrl(store.getImgUrl(), imageLoader);
        }
        iv.name.setText(store.getName());
        iv.tel.setText(store.getPhone());
        iv.address.setText(store.getAddress());
        return view;
    }

    class ItemView{
        NetworkImageView imageView;
        TextView name;
        TextView tel;
        TextView address;
    }
}
