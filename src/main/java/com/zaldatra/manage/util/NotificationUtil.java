/*
 * Posts status-bar notifications built from custom RemoteViews layouts for opened files, new
 * takeout orders, reservations, member orders, daily suggestions and caller-defined messages. Each
 * public method fills a layout, wraps a target Intent in a PendingIntent and hands both to
 * initNotify, which sets the icon, the default alerts and auto-cancel. The same integer serves as
 * the PendingIntent request code and the notification id. So posting again with an id that is
 * already showing replaces that entry, while distinct ids keep separate entries and separate
 * pending intents.
 */
package com.zaldatra.manage.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.DailySuggestsActivity;
import com.zaldatra.manage.activity.OrderingActivity;
import com.zaldatra.manage.activity.ReservationActivity;
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.bean.OrderBaseInfoBean;
import com.zaldatra.manage.bean.ReserveBaseInfoBean;

import java.io.File;
import java.util.Date;

public class NotificationUtil {

    /**
     * Base offset added to the download counter, so download notification ids start at 0x1236, not
     * 1.
     */
    private static final int NOTIFICATION_ID = 0x1234;
    /**
     * Static, so the counter is shared by every instance; it is pre-incremented, so the first id
     * uses 2.
     */
    private static int DOWNLOGD_ID = 0x1;
    
    private Context context;
    private NotificationManager notificationManager;

    public NotificationUtil(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * defaults is assigned twice and the later DEFAULT_ALL wins, so sound, vibration and lights
     * all use system defaults. FLAG_AUTO_CANCEL removes the entry when the user taps it.
     */
    private Notification initNotify(String tickerText, RemoteViews contentView, PendingIntent pendingIntent) {
        Notification note = new Notification();
        note.contentView = contentView;
        note.icon = R.drawable.ic_launcher;
        note.defaults = Notification.DEFAULT_SOUND;// 使用默认提示音
        note.defaults = Notification.DEFAULT_ALL;
        note.when = System.currentTimeMillis();
        note.tickerText = tickerText;
        note.flags = Notification.FLAG_AUTO_CANCEL;
        note.contentIntent = pendingIntent;
        note.flags = Notification.FLAG_AUTO_CANCEL;
        return note;
    }
    
    /**
     * Each call takes a new id, so repeated downloads stack as separate entries instead of
     * replacing one another.
     */
    public void downFileNotify(String imgUrl, String content){
        int id = ++DOWNLOGD_ID + NOTIFICATION_ID;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_download_qr_img_list_item);
        contentView.setTextViewText(R.id.notify_content, "点击查看。" + content);
        File file = new File(imgUrl);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/*");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 0);
        notificationManager.notify(id, initNotify(content, contentView, pendingIntent));
    }
    
    public void downLoadQrImgNotify(String imgUrl, String content){
        int id = ++DOWNLOGD_ID + NOTIFICATION_ID;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_download_qr_img_list_item);
        contentView.setTextViewText(R.id.notify_content, "点击查看。" + content);
        File file = new File(imgUrl);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 0);
        notificationManager.notify(id, initNotify(content, contentView, pendingIntent));
    }
    
    /**
     * Keyed by order id, so a second notify for the same order replaces the first one rather than
     * adding a new entry.
     */
    public void newOutsellNotify(OrderBaseInfoBean obi){
        String tip = context.getString(R.string.notify_new_outsell_tip);
        // 通知栏自定义
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_outsell_list_item);
        contentView.setImageViewBitmap(R.id.order_outsell_list_item_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        // getCreateTime is treated as epoch millis and shown in friendly relative form; the
        // takeout time goes into the delivery format string.
        contentView.setTextViewText(R.id.order_outsell_list_item_dishtime, String.format(context.getString(R.string.delivery), obi.getTakeOutTime()));
        contentView.setTextViewText(R.id.order_outsell_list_item_creattime, StringUtils.friendly_time(new Date(obi.getCreateTime())));
        contentView.setTextViewText(R.id.order_outsell_list_item_phone, obi.getPhone());
        contentView.setTextViewText(R.id.order_outsell_list_item_address, obi.getAddr());
        Intent intent = new Intent(context, OrderingActivity.class);
        intent.putExtra("order_id", obi.getOrderId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, obi.getOrderId(), intent, 0);
        notificationManager.notify(obi.getOrderId(), initNotify(tip, contentView, pendingIntent));
    }
    
    /**
     * Keyed by reservation id, and it opens ReservationActivity with that id under the "order_id"
     * extra.
     */
    public void newReservationNotify(ReserveBaseInfoBean obi){
        String tip = context.getString(R.string.notify_new_reservation_tip);
        // 通知栏自定义
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_reservation_list_item);
        contentView.setImageViewBitmap(R.id.order_reservation_list_item_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        // Both the dish-time and create-time views show the same getTime value.
        contentView.setTextViewText(R.id.order_reservation_list_item_dishtime, StringUtils.friendly_time(new Date((obi.getTime()))));
        contentView.setTextViewText(R.id.order_reservation_list_item_creattime, StringUtils.friendly_time(new Date((obi.getTime()))));
        contentView.setTextViewText(R.id.order_reservation_list_item_phone, obi.getPhone());
        contentView.setTextViewText(R.id.order_reservation_list_item_username, obi.getName());
        contentView.setTextViewText(R.id.order_reservation_list_item_peoplenum, String.format(context.getString(R.string.format_people), obi.getPeopleNumber()));
        Intent intent = new Intent(context, ReservationActivity.class);
        intent.putExtra("order_id", obi.getId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, obi.getId(), intent, 0);
        notificationManager.notify(obi.getId(), initNotify(tip, contentView, pendingIntent));
    }
    
    
    /**
     * Opens the same OrderingActivity as newOutsellNotify, and uses the same order-id key. So a
     * member order and a takeout order with equal ids replace each other.
     */
    public void newVipOrderNotify(OrderBaseInfoBean obi){
        String tip = context.getString(R.string.notify_new_vip_order_tip);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_order_list_item);
        contentView.setImageViewBitmap(R.id.order_order_list_item_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        contentView.setTextViewText(R.id.order_order_list_item_dishtime, String.format(context.getString(R.string.dinner), obi.getDinnerTime()));
        contentView.setTextViewText(R.id.order_order_list_item_creattime, StringUtils.friendly_time(new Date((obi.getCreateTime()))));
        contentView.setTextViewText(R.id.order_order_list_item_remark, obi.getOrderDetail());
        Intent intent = new Intent(context, OrderingActivity.class);
        intent.putExtra("order_id", obi.getOrderId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, obi.getOrderId(), intent, 0);
        notificationManager.notify(obi.getOrderId(), initNotify(tip, contentView, pendingIntent));
    }
    
    /**
     * The bean travels as an Intent extra, so it must be a type that putExtra accepts.
     */
    public void newDailySuggestNotify(DailySuggestBean bean, String title){
        // 通知栏自定义
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_daily_suggest_item);
        contentView.setImageViewBitmap(R.id.notify_img, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        contentView.setTextViewText(R.id.notify_title, title);
        contentView.setTextViewText(R.id.notify_content, bean.getAbstractStr());
        Intent intent = new Intent(context, DailySuggestsActivity.class);
        intent.putExtra("daily_suggest_info", bean);
        // The long date is narrowed with an int cast, which keeps only its low 32 bits. That value
        // is then the id here and in notify.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)bean.getDate(), intent, 0);
        notificationManager.notify((int)bean.getDate(), initNotify(title, contentView, pendingIntent));
    }
    
    /**
     * The caller picks the id and the target intent; reusing an id replaces both that entry and
     * its PendingIntent match.
     */
    public void newNotify(int id, String title, String content, Intent intent){
        // 通知栏自定义
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_daily_suggest_item);
        contentView.setImageViewBitmap(R.id.notify_img, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        contentView.setTextViewText(R.id.notify_title, title);
        contentView.setTextViewText(R.id.notify_content, content);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 0);
        notificationManager.notify(id, initNotify(title, contentView, pendingIntent));
    }
}
