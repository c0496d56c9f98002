/*
 * Holds an id, a type code and a timestamp. It is Parcelable so Android can pass it between
 * components, and Comparable so a collection sorts by timestamp, lowest first. writeToParcel and
 * the Parcel constructor must handle the fields in the same order.
 */
package com.zaldatra.manage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DealTipInfoBean implements Parcelable, Comparable<DealTipInfoBean> {

    /**
     * These six codes run from 101 to 106. type is a plain int, so any other value can be stored.
     */
    public static final int DEAL_TYPE_ORDER = 101;
    public static final int DEAL_TYPE_RESERVE = 102;
    public static final int REMIND_TYPE_ORDER_VIP = 103;
    public static final int REMIND_TYPE_ORDER_OUTSELL = 104;
    public static final int REMIND_TYPE_ARRIVE_SHOP_VIP = 105;
    public static final int REMIND_TYPE_ARRIVE_SHOP_RESERVE = 106;

    private int id;
    private int type;
    private long remindTimestamp;

    public DealTipInfoBean(){}

    /**
     * This constructor leaves remindTimestamp at 0, which sorts before any positive timestamp in
     * compareTo.
     */
    public DealTipInfoBean(int id, int type){
        this.id = id;
        this.type = type;
    }

    public DealTipInfoBean(int id, int type, long remindTimestamp){
        this.id = id;
        this.type = type;
        this.remindTimestamp = remindTimestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRemindTimestamp() {
        return remindTimestamp;
    }

    public void setRemindTimestamp(long remindTimestamp) {
        this.remindTimestamp = remindTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes id, type and then remindTimestamp. The Parcel constructor reads them back in this
        // exact order, so changing the order on one side only scrambles the fields.
        parcel.writeInt(id);
        parcel.writeInt(type);
        parcel.writeLong(remindTimestamp);
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild instances. It hands each
     * Parcel to the Parcel constructor.
     */
    public static final Creator<DealTipInfoBean> CREATOR = new Creator<DealTipInfoBean>() {
        @Override
        public DealTipInfoBean createFromParcel(Parcel parcel) {
            return new DealTipInfoBean(parcel);
        }

        @Override
        public DealTipInfoBean[] newArray(int i) {
            return new DealTipInfoBean[i];
        }
    };

    public DealTipInfoBean(Parcel parcel){
        id = parcel.readInt();
        type = parcel.readInt();
        remindTimestamp = parcel.readLong();
    }

    @Override
    public int compareTo(DealTipInfoBean remindInfoBean) {
        // Long.compare avoids the overflow that subtracting two longs could cause. Timestamps 5
        // and 9 give a negative result, so sorting places the 5 first. Equal timestamps compare as
        // 0 even when id or type differ.
        return Long.compare(remindTimestamp, remindInfoBean.getRemindTimestamp());
    }
}
