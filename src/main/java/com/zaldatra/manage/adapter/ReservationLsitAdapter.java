/*
 * Binds ReservationInfoBean reservations into recycled list rows. Each row shows a coloured status
 * title, the reserved date and time, the client's phone, the name with a title suffix, and the
 * party size. getView tags each row layout with its position, and a shared click listener maps the
 * tag back to the reservation and passes it to the OnItemClickListaner, if one is set. The list
 * may stay null until setData is called, and getCount then returns 0.
 */
package com.zaldatra.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.Date;
import java.util.List;

public class ReservationLsitAdapter extends BaseAdapter {

    private Context				                   context;
    private List<ReservationInfoBean>              data;

    private OnItemClickListaner                    onItemClickListaner;

    /**
     * The position comes from the tag written in getView; nothing happens when no listener is
     * registered.
     */
    View.OnClickListener                           onClickListener = new View.OnClickListener() {

                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           int position = (Integer) v.getTag(R.id.position);
                                                                           if (onItemClickListaner != null) {
                                                                               onItemClickListaner.OnItemClick(v, data.get(position), position);
                                                                           }
                                                                       }
                                                                   };

    public ReservationLsitAdapter(Context context){
        this.context = context;
    }
    
    public ReservationLsitAdapter(Context context, List<ReservationInfoBean> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the reservation's own id as the row id, or 0 with no list.
        return data == null ? 0 : data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReservationInfoBean oib = data.get(position);
        ItemView iv = null;
        if (convertView == null) {
            iv = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_reservation_list_item, null);
            iv.layout = (LinearLayout) convertView.findViewById(R.id.order_reservation_list_item_layout);
            iv.title = (TextView) convertView.findViewById(R.id.order_reservation_list_item_title);
            iv.dishTime = (TextView) convertView.findViewById(R.id.order_reservation_list_item_dishtime);
            iv.creatTime = (TextView) convertView.findViewById(R.id.order_reservation_list_item_creattime);
            iv.phone = (TextView) convertView.findViewById(R.id.order_reservation_list_item_phone);
            iv.username = (TextView) convertView.findViewById(R.id.order_reservation_list_item_username);
            iv.peoplenum = (TextView) convertView.findViewById(R.id.order_reservation_list_item_peoplenum);
            convertView.setTag(iv);
        } else {
            iv = (ItemView) convertView.getTag();
        }
        // Re-tagged on each bind so a recycled row reports its current position.
        iv.layout.setTag(R.id.position, position);
        iv.layout.setOnClickListener(onClickListener);
        int statu = oib.getStatus();
        // Status codes map to labels: 99 gives wait_accept in red_deep, 1 gives wait_consumption
        // in yellow_dark and 3 gives had_consumption in green_deep. Codes 4 (had_cancel) and 5
        // (had_reject) keep the default black_half. Any other code leaves the title empty in
        // black_half.
        String strings = "";
        int color = R.color.black_half;
        if (statu == 99) {
            color = R.color.red_deep;
            strings = context.getString(R.string.wait_accept);
        } else if (statu == 1) {
            color = R.color.yellow_dark;
            strings = context.getString(R.string.wait_consumption);
        } else if (statu == 3) {
            color = R.color.green_deep;
            strings = context.getString(R.string.had_consumption);
        } else if (statu == 4) {
            strings = context.getString(R.string.had_cancel);
        } else if (statu == 5) {
            strings = context.getString(R.string.had_reject);
        }
        iv.title.setText(strings);
        iv.title.setTextColor(context.getResources().getColor(color));
        // Both time fields come from getReserveTime(): creatTime shows its date part, and dishTime
        // shows it in hour format.
        iv.creatTime.setText(StringUtils.dateFormaterDate.format(new Date(oib.getReserveTime())));
        iv.dishTime.setText(StringUtils.dateFormaterHours.format(new Date(oib.getReserveTime())));
        iv.phone.setText(oib.getClientPhone());
        // getClientSex() equal to 2 appends ms_; any other value appends mr_.
        iv.username.setText(oib.getClientName() + (oib.getClientSex() == 2 ? context.getString(R.string.ms_) : context.getString(R.string.mr_)));
        // format_people is a format string filled in with the party size.
        iv.peoplenum.setText(String.format(context.getString(R.string.format_people), oib.getPeopleNumber()));
        return convertView;
    }

    public OnItemClickListaner getOnItemClickListaner() {
        return onItemClickListaner;
    }

    public void setOnItemClickListaner(OnItemClickListaner onItemClickListaner) {
        this.onItemClickListaner = onItemClickListaner;
    }

    /**
     * Holder stored as the row's tag so recycled rows skip the view lookups.
     */
    class ItemView {
        LinearLayout layout;
        TextView     title;
        TextView     dishTime;
        TextView     creatTime;
        TextView     phone;
        TextView     username;
        TextView     peoplenum;
    }

    public List<ReservationInfoBean> getData() {
        return data;
    }

    public void setData(List<ReservationInfoBean> data) {
        this.data = data;
    }

    /**
     * Called by the shared row click listener with the clicked view, the reservation at that
     * position and the position.
     */
    public interface OnItemClickListaner {
        void OnItemClick(View v, ReservationInfoBean reservationInfo, int position);
    }

}
