/*
 * Binds a list of article records to recycled row views, with each row showing the title, a
 * publish-or-draft badge, the follow and reply badges, counts, a friendly creation time and a
 * thumbnail loaded over the network. Row views keep their child views in an ItemView holder stored
 * as the view tag, so a recycled row skips the lookups. Row clicks are passed to an optional
 * OnItemClickListener as a position. The data list is shared by reference, so callers that change
 * it or call setData must then notify the adapter themselves.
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
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.widget.BitmapCache;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
  private List<ArticleInfoBean> data;
  private Context context;
  private OnItemClickListener onItemClickListener;

  private ImageLoader imageLoader;
  
  public ArticleListAdapter(Context context, List<ArticleInfoBean> data) {
    this.context = context;
    this.data = data;
    // The loader uses the application's shared Volley request queue and the BitmapCache singleton,
    // so every adapter instance shares decoded thumbnails. The application context must be an
    // AppContext or this cast throws.
    imageLoader = new ImageLoader(((AppContext) context.getApplicationContext()).getRequestQueue(), BitmapCache.getInstance());
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the list shows nothing instead of failing before data
    // arrives.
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ArticleListAdapter.ItemView itemView;
    // A null convertView means a new row: it is inflated once, its children are found and kept in
    // the holder, and the holder is stored as the tag for reuse.
    if (convertView == null) {
      itemView = new ItemView();
      convertView = LayoutInflater.from(context).inflate(R.layout.web_set_article_list_item, null);
      itemView.itemLay = convertView.findViewById(R.id.article_list_item_lay);
      itemView.title = (TextView) convertView.findViewById(R.id.article_list_item_title);
      itemView.status = (TextView) convertView.findViewById(R.id.article_list_item_status);
      itemView.readCnt = (TextView) convertView.findViewById(R.id.article_list_item_readCnt);
      itemView.sellCnt = (TextView) convertView.findViewById(R.id.article_list_item_sell);
      itemView.shareCnt = (TextView) convertView.findViewById(R.id.article_list_item_shareCnt);
      itemView.createTime = (TextView) convertView.findViewById(R.id.article_list_item_createTime);
      itemView.img = (NetworkImageView) convertView.findViewById(R.id.article_list_item_img);
      itemView.followReplyStatus = (TextView) convertView.findViewById(R.id.article_list_item_follow_reply_status);
      itemView.autoReplyStatus = (TextView) convertView.findViewById(R.id.article_list_item_auto_reply_status);
      itemView.img.setDefaultImageResId(R.drawable.img_loding);
      itemView.img.setErrorImageResId(R.drawable.img_default);
      convertView.setTag(itemView);
    } else {
      itemView = (ItemView) convertView.getTag();
    }
    ArticleInfoBean article = data.get(position);
    
    // The listener is set again on every bind because a recycled row must report its new position,
    // not the position it was first made for.
    itemView.itemLay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (onItemClickListener != null) {
          onItemClickListener.OnItemClick(position);
        }
      }
    });
    itemView.title.setText(article.getTitle());
    // Status 1 gets the publish label and background, and any other value gets the draft one. Both
    // branches set the text and background, so no state is left over from an earlier row.
    if (article.getStatus() == 1) {
      itemView.status.setBackgroundResource(R.drawable.product_outsell_support);
      itemView.status.setText("发布");
    }else{
      itemView.status.setBackgroundResource(R.drawable.product_order_support);
      itemView.status.setText("暂存");
    }
    
    // A recycled row may still show the badge from an earlier article, so the non-1 case has to
    // hide it explicitly with GONE.
    if (article.getFollowReply() == 1) {
      itemView.followReplyStatus.setVisibility(View.VISIBLE);
      itemView.followReplyStatus.setText("关注");
    }else{
      itemView.followReplyStatus.setVisibility(View.GONE);
    }
    
    if (article.getAutoReply() == 1) {
      itemView.autoReplyStatus.setVisibility(View.VISIBLE);
      itemView.autoReplyStatus.setText("回复");
    }else{
      itemView.autoReplyStatus.setVisibility(View.GONE);
    }
    // The stored creation-time string is parsed to a date and then shown in friendly, relative
    // form.
    itemView.createTime.setText(StringUtils.friendly_time(StringUtils.StrToDate(article.getCreateTime())));
    itemView.readCnt.setText("阅读 " + article.getReadCnt());
    itemView.shareCnt.setText("转发 " + article.getShareCnt());
    // The sold count appears only for type 2 articles. Other types get an empty string, which
    // clears any count left by a recycled row.
    itemView.sellCnt.setText(article.getType() == 2?"已售 " + article.getConvertCount() : "");
    // If the image is null or empty, the holder's default is switched to the fallback drawable and
    // an empty URL is set, so the view shows that drawable instead of a stale picture.
    if (article.getImage() == null || article.getImage().equals("")) {
      itemView.img.setDefaultImageResId(R.drawable.img_default);
      itemView.img.setImageUrl("", imageLoader);
    } else {
      // The loading and error drawables are set again because the empty-image branch may have
      // replaced the default on this recycled view.
      itemView.img.setDefaultImageResId(R.drawable.img_loding);
      itemView.img.setErrorImageResId(R.drawable.img_default);
      String url = StringUtils.formatImgUrl(article.getImage(), context, itemView.img.getMeasuredWidth(), itemView.img.getMeasuredHeight());
      itemView.img.setImageUrl(url, imageLoader);
    }

    return convertView;
  }

  public List<ArticleInfoBean> getData() {
    return data;
  }

  /**
   * Only replaces the reference. The list view does not refresh until notifyDataSetChanged is
   * called.
   */
  public void setData(List<ArticleInfoBean> data) {
    this.data = data;
  }
  
  public OnItemClickListener getOnItemClickListener() {
    return onItemClickListener;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  class ItemView {
    View itemLay;//主体
    TextView title;//名称
    TextView status;//发布状态
    TextView followReplyStatus;//关注、回复类的状态
    TextView autoReplyStatus;//关注、回复类的状态
    TextView readCnt;//阅读
    TextView createTime;//创建
    TextView sellCnt;//售出
    TextView shareCnt;//转发
    NetworkImageView img;//图片
  }
  
  /**
   * 事件接口
   */
  public interface OnItemClickListener {
    void OnItemClick(int position);
  }
}
