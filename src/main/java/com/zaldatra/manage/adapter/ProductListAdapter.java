/*
 * Lists ProductInfoBean products with image, name, prices, unit and status badges. When built with
 * isChooseProduct true, it also shows a check box per row for choosing several products. The
 * choice is kept in the choosedProduct set rather than in the rows, because rows are recycled.
 * getView restores each box from the set, and the shared change listener adds or removes the
 * product held in the box's tag. Callers read the result through getChoosedProduct. Images are
 * fetched by a Volley ImageLoader built on the application's request queue and the BitmapCache
 * singleton.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.widget.BitmapCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductListAdapter extends BaseAdapter {

    private Context                      context;

    private List<ProductInfoBean>        data;

    /**
     * Membership relies on ProductInfoBean's equals and hashCode. setData does not touch the set,
     * so chosen products stay chosen after the list is replaced.
     */
    private Set<ProductInfoBean>         choosedProduct = new HashSet<ProductInfoBean>();

    private boolean                      isChooseProduct;                                 // 是否是选择商品操作的列表

    private ImageLoader                  imageLoader;

    /**
     * Reads the product from the check box tag, which getView sets before registering this
     * listener.
     */
    private CompoundButton.OnCheckedChangeListener  onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                                             @Override
                                             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                 ProductInfoBean pro = (ProductInfoBean) buttonView.getTag();
                                                 if (isChecked) {
                                                     choosedProduct.add(pro);
                                                 } else {
                                                     choosedProduct.remove(pro);
                                                 }
                                             }
                                         };

    public ProductListAdapter(Context context, List<ProductInfoBean> data, boolean isChooseProduct){
        this.context = context;
        this.data = data;
        this.isChooseProduct = isChooseProduct;
        // The cast requires the application object to be an AppContext.
        imageLoader = new ImageLoader(((AppContext) context.getApplicationContext()).getRequestQueue(), BitmapCache.getInstance());
    }

    public Set<ProductInfoBean> getChoosedProduct() {
        return choosedProduct;
    }

    public void setData(List<ProductInfoBean> data) {
        this.data = data;
    }

    public List<ProductInfoBean> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.product_list_item, null);
            itemView = new ItemView();
            itemView.proImg = (NetworkImageView) convertView.findViewById(R.id.product_list_item_img);
            itemView.proName = (TextView) convertView.findViewById(R.id.product_list_item_name);
            itemView.proVipPrice = (TextView) convertView.findViewById(R.id.product_list_item_vip_price);
            itemView.proPrice = (TextView) convertView.findViewById(R.id.product_list_item_price);
            itemView.proStatus_1 = (TextView) convertView.findViewById(R.id.product_list_item_status_1);
            itemView.proStatus_2 = (TextView) convertView.findViewById(R.id.product_list_item_status_2);
            itemView.proStatus_3 = (CheckBox) convertView.findViewById(R.id.product_list_item_status_3);
            itemView.proChoose = (CheckBox) convertView.findViewById(R.id.product_list_item_choose);
            itemView.isSupportOrder = convertView.findViewById(R.id.product_list_item_support_order);
            itemView.isSupportOutSell = convertView.findViewById(R.id.product_list_item_support_outSell);
            // Visibility depends only on the constructor flag, so it is set once, when the row is
            // inflated.
            itemView.proChoose.setVisibility(isChooseProduct ? View.VISIBLE : View.GONE);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        ProductInfoBean productInfo = data.get(position);

        // Order matters: tag first, then checked state, then listener. On a recycled row,
        // setChecked fires the listener that is still attached, but the tag already points at the
        // new product. The callback then only adds a product already in the set or removes one
        // that is absent, so the set stays unchanged.
        itemView.proChoose.setTag(productInfo);
        itemView.proChoose.setChecked(choosedProduct.contains(productInfo));
        itemView.proChoose.setOnCheckedChangeListener(onCheckedChangeListener);

        // Each flag is compared with 1: only the value 1 shows its badge, and any other value
        // hides it.
        itemView.proStatus_1.setVisibility(productInfo.getEmptyProduce() == 1 ? View.VISIBLE : View.GONE);
        itemView.isSupportOrder.setVisibility(productInfo.getIsSupportVipQrOrder() == 1 ? View.VISIBLE : View.GONE);
        itemView.isSupportOutSell.setVisibility(productInfo.getIsSupportOutsell() == 1 ? View.VISIBLE : View.GONE);
        // Status 1 shows an enabled "上"; any other value shows a disabled "下".
        if (productInfo.getStatus() == 1) {
            itemView.proStatus_2.setText("上");
            itemView.proStatus_2.setEnabled(true);
        } else {
            itemView.proStatus_2.setText("下");
            itemView.proStatus_2.setEnabled(false);
        }
        // Reset before the business-status checks. Value 0 or 2 shows a disabled "停", and value 1
        // shows an enabled "营".
        itemView.proStatus_3.setEnabled(true);
        itemView.proStatus_3.setChecked(false);
        if (productInfo.getBusinessStatus() == 0) {
            itemView.proStatus_3.setText("停");
            itemView.proStatus_3.setEnabled(false);
        } else if (productInfo.getBusinessStatus() == 1) {
            itemView.proStatus_3.setText("营");
        } else if (productInfo.getBusinessStatus() == 2) {
            itemView.proStatus_3.setText("停");
            itemView.proStatus_3.setEnabled(false);
        }
        itemView.proName.setText(productInfo.getName());
        // When the VIP price equals the price, only the price with its unit is shown. Otherwise
        // the VIP price appears and the plain price is labelled as the original one.
        if (productInfo.getVipPrice() == productInfo.getPrice()) {
            itemView.proVipPrice.setVisibility(View.GONE);
            itemView.proPrice.setText(StringUtils.formatNum(productInfo.getPrice()) + "元/" + productInfo.getUnit());
        } else {
            itemView.proVipPrice.setVisibility(View.VISIBLE);
            itemView.proVipPrice.setText("会员价  " + StringUtils.formatNum(productInfo.getVipPrice()));
            itemView.proPrice.setText("原价  " + StringUtils.formatNum(productInfo.getPrice()) + "元/" + productInfo.getUnit());
        }

        // Only the first image is loaded, with a URL built from the view's measured size. That
        // size is 0 if the view has not been measured yet.
        if (productInfo.getImgList().size() > 0) {
            itemView.proImg.setDefaultImageResId(R.drawable.img_loding);
            itemView.proImg.setErrorImageResId(R.drawable.img_default);
            String url = StringUtils.formatImgUrl(productInfo.getImgList().get(0).getImgUrl(), context,itemView.proImg.getMeasuredWidth(), itemView.proImg.getMeasuredHeight());
            itemView.proImg.setImageUrl(url, imageLoader);
        }else{
            itemView.proImg.setDefaultImageResId(R.drawable.img_default);
            // With an empty URL the NetworkImageView shows the default image set just above.
            itemView.proImg.setImageUrl("", imageLoader);
        }

        return convertView;
    }

    /**
     * Holder cached in the row tag so recycled rows skip the view lookups.
     */
    class ItemView {

        NetworkImageView proImg;
        TextView         proName;
        TextView         proVipPrice;
        TextView         proPrice;
        TextView         proStatus_1;
        TextView         proStatus_2;
        CheckBox         proStatus_3;
        CheckBox         proChoose;
        View             isSupportOrder;
        View             isSupportOutSell;
    }

}
