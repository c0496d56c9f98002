/*
 * Binds a list of GiftInfoBean records to rows of the cus_gift_list_item layout, showing each
 * gift's image, name, points cost, two counts and a status badge. Images load through one Volley
 * ImageLoader, built in the constructor on the application's shared request queue and BitmapCache.
 * getView reuses recycled rows through the ItemView holder kept in each row's tag. setData only
 * replaces the list reference, so the caller must notify the adapter afterwards.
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
import com.zaldatra.manage.bean.GiftInfoBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.widget.BitmapCache;

import java.util.List;

public class CusGiftListAdapter extends BaseAdapter {

	private List<GiftInfoBean> data;
	private Context context;

	private ImageLoader imageLoader;
	
	public CusGiftListAdapter(Context context, List<GiftInfoBean> data) {
		this.data = data;
		this.context = context;
		// The application context must be an AppContext or this cast throws ClassCastException;
		// one loader serves every row, so they all share the same bitmap cache.
		imageLoader = new ImageLoader(((AppContext) context.getApplicationContext()).getRequestQueue(),BitmapCache.getInstance());
	}

	@Override
	public int getCount() {
		// A null list reports zero rows; getItem and getItemId index the list directly, so they
		// are only valid for positions under this count.
		return this.data != null ? this.data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv;
		// A row is inflated only when the list has no recycled view; the holder keeps the
		// findViewById results so a reused row skips those lookups.
		if (convertView == null) {
			iv = new ItemView();
			convertView =  LayoutInflater.from(context).inflate(
					R.layout.cus_gift_list_item, null);
			iv.img = (NetworkImageView) convertView.findViewById(R.id.custom_gift_list_item_img);
			iv.name = (TextView) convertView.findViewById(R.id.custom_gift_list_item_name);
			iv.point = (TextView) convertView.findViewById(R.id.custom_gift_list_item_point);
			iv.total = (TextView) convertView.findViewById(R.id.custom_gift_list_item_total);
			iv.convertCount = (TextView) convertView.findViewById(R.id.custom_gift_list_item_convertCount);
			iv.status = (TextView) convertView.findViewById(R.id.custom_gift_list_item_status);
			convertView.setTag(iv);
		} else {
			iv = (ItemView) convertView.getTag();
		}

		GiftInfoBean info = data.get(position);
		// Both branches set a URL because a recycled row may still show the previous gift's
		// picture; an empty URL makes NetworkImageView drop any request and show the default
		// image.
		if(info.getImgUrl() != null && !info.getImgUrl().equals("")){
			iv.img.setDefaultImageResId(R.drawable.img_loding);
			iv.img.setErrorImageResId(R.drawable.img_default);
			// The view's measured size goes to formatImgUrl; on a freshly inflated row that has
			// not been laid out yet, both values are 0.
			String url = StringUtils.formatImgUrl(info.getImgUrl(), context, iv.img.getMeasuredWidth(), iv.img.getMeasuredHeight());
			iv.img.setImageUrl(url, imageLoader);
		}else{
			iv.img.setDefaultImageResId(R.drawable.img_default);
			iv.img.setImageUrl("", imageLoader);
		}
		
		iv.name.setText(info.getName());
		// The point value is followed by the points label text.
		iv.point.setText(String.valueOf(info.getPoint()) + "积分");
		iv.total.setText(String.valueOf(info.getTotle()) );
		iv.convertCount.setText(String.valueOf(info.getConvertCount()));
		// Only status 1 shows the active text on a green badge; every other value, including 0,
		// shows the disabled text on a yellow badge.
		if(info.getStatus() == 1){
			iv.status.setText("正常");
			iv.status.setBackgroundResource(R.drawable.button_green_bg);
		}else{
			iv.status.setText("停用");
			iv.status.setBackgroundResource(R.drawable.button_yellow_bg);
		}
		
		return convertView;
	}

	public List<GiftInfoBean> getData() {
		return data;
	}

	public void setData(List<GiftInfoBean> data) {
		this.data = data;
	}
	
	/**
	 * Row holder whose six fields are filled once per inflated row and read back through the row's
	 * tag.
	 */
	class ItemView{
		NetworkImageView img;
		TextView name;
		TextView point;
		TextView total;
		TextView convertCount;
		TextView status;
		
	}
}
