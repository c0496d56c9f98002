/*
 * Holds one order's data as a serializable bean, with customer, seat, timing, money and item
 * fields behind plain accessors, plus views derived from them. Display helpers turn serialNumber
 * and checkCode into four-digit strings, and turn paymentType into a localized label through a
 * Context. The is… predicates combine status, payStatus and paymentType, comparing status against
 * the numeric value of OrderStatus constants, so their answers depend on all three fields being
 * set consistently. The list getters create and keep an empty list on first access, so callers can
 * append to the list they get back.
 */
package com.zaldatra.manage.bean;

import android.content.Context;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <P>订单信息</P>
 */
public class OrderInfoBean implements Serializable {

    /**
     * Order type codes compared against the type field by isOutShell and isVipOrder; since type
     * starts at 0, an order whose type is never set counts as ORDER_TYPE_NORMAL.
     */
    @SuppressWarnings("unused")
    public static final int ORDER_TYPE_NORMAL = 0;
    @SuppressWarnings("unused")
    public static final int ORDER_TYPE_OUT_SHELL = 1;
    @SuppressWarnings("unused")
    public static final int ORDER_TYPE_VIP_ORDER = 2;

    /**
     * Payment type codes for paymentType. isHadPay, isWaitPay and isWaitAccept treat codes 0 to 10
     * and codes above 10 as two groups, so a new code's number decides which group it joins.
     */
    public static final int PAY_UNKNOW = 0;
    public static final int PAY_CASHE = 1;
    @SuppressWarnings("unused")
    public static final int PAY_CREDIT_CARD = 2;
    @SuppressWarnings("unused")
    public static final int PAY_FREE = 3;
    @SuppressWarnings("unused")
    public static final int PAY_BOOKKEEPING = 4;
    public static final int PAY_CUSTOMER_CARD = 5;
    @SuppressWarnings("unused")
    public static final int PAY_ALI = 11;
    @SuppressWarnings("unused")
    public static final int PAY_WEIXIN = 12;
    @SuppressWarnings("unused")
    public static final int PAY_WEIXIN_ANDROID = 13;
    @SuppressWarnings("unused")
    public static final int PAY_WEIXIN_IOS = 14;
    @SuppressWarnings("unused")
    public static final int PAY_ZHANGGUITONG = 20;

    private int serialNumber;
    private int id;
    private int status;
    private int payStatus;
    private int type;
    private int hangUp;// 是否挂起
    private String clientName;
    private String clientPhone;
    private String seatId;
    private String seatName;
    private String describe;
    private String user_pay;
    private String user_change;
    private String offLineTimeStamp;
    private long createTime;
    private long dinnerTime;
    private long orderTime;
    private long handleTime;// 处理时间
    private long evaluateTime;// 评价时间
    private long finishTime;// 结单时间
    private long deliveryTime;
    /**
     * Starts as PAY_CASHE rather than PAY_UNKNOW, so an order whose payment type is never set
     * reads as cash in getPaymentTypeStr and falls in the 0–10 range checked by isWaitAccept.
     */
    private int paymentType = PAY_CASHE;
    private int activityId;
    private BigDecimal accounts;
    private BigDecimal servicePrice;
    private BigDecimal discountAmount;
    private BigDecimal payment;
    private BigDecimal totalPay;
    private BigDecimal prePayment;
    private int storeInnerOrder;
    private int peopleNumber;
    private int checkCode;
    /**
     * Backing list for getProducts and setProducts; it stays null until first read or set.
     */
    private List<OrderItemBean> itemList;

    /**
     * seatList, seatListStr and seatIdList are stored independently; no setter keeps them in step,
     * so changing one leaves the others as they were.
     */
    private List<SeatInfoBean> seatList;
    private String seatListStr;
    private List<Integer> seatIdList;

    private String paymentDescribe;

    private int dinnerType;

    private int outsellDeliverId;
    private String outsellDeliverName;
    private String outsellDeliverPhone;
    private String outsellAddress;

    private String reason;

    /**
     * 就餐人数
     *
     * @return
     */
    public int getPeopleNumber() {
        return peopleNumber;
    }

    public void setPeopleNumber(int peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public List<OrderItemBean> getProducts() {
        // Lazily creates and stores an empty list, so the result is never null and additions to it
        // stay on the order; after setProducts(null) the next call creates a fresh list.
        if (itemList == null) {
            itemList = new ArrayList<OrderItemBean>();
        }
        return itemList;
    }

    public void setProducts(List<OrderItemBean> products) {
        this.itemList = products;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSeatName() {
        return seatName;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public String getSeatId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<SeatInfoBean> getSeatList() {
        // Same lazy creation as getProducts, so this never returns null.
        if (seatList == null) {
            seatList = new ArrayList<SeatInfoBean>();
        }
        return seatList;
    }

    public void setSeatList(List<SeatInfoBean> seatList) {
        this.seatList = seatList;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public BigDecimal getAccounts() {
        return accounts;
    }

    public void setAccounts(BigDecimal accounts) {
        this.accounts = accounts;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public BigDecimal getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(BigDecimal servicePrice) {
        this.servicePrice = servicePrice;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getUser_pay() {
        return user_pay;
    }

    public void setUser_pay(String user_pay) {
        this.user_pay = user_pay;
    }

    public String getUser_change() {
        return user_change;
    }

    public void setUser_change(String user_change) {
        this.user_change = user_change;
    }

    public String getOffLineTimeStamp() {
        return offLineTimeStamp;
    }

    public void setOffLineTimeStamp(String offLineTimeStamp) {
        this.offLineTimeStamp = offLineTimeStamp;
    }

    public String getPaymentDescribe() {
        return paymentDescribe;
    }

    public void setPaymentDescribe(String paymentDescribe) {
        this.paymentDescribe = paymentDescribe;
    }

    public int getStoreInnerOrder() {
        return storeInnerOrder;
    }

    public void setStoreInnerOrder(int storeInnerOrder) {
        this.storeInnerOrder = storeInnerOrder;
    }

    public List<Integer> getSeatIdList() {
        // Same lazy creation as getProducts, so this never returns null.
        if (seatIdList == null) {
            seatIdList = new ArrayList<Integer>();
        }
        return seatIdList;
    }

    public void setSeatIdList(List<Integer> seatIdList) {
        this.seatIdList = seatIdList;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public BigDecimal getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(BigDecimal totalPay) {
        this.totalPay = totalPay;
    }

    public BigDecimal getPrePayment() {
        return prePayment;
    }

    public void setPrePayment(BigDecimal prePayment) {
        this.prePayment = prePayment;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getCheckCode() {
        return checkCode;
    }

    public String getCheckCodeStr() {
        // Keeps the last four digits and zero-pads them: 123456 becomes "3456" and 7 becomes
        // "0007"; a negative code such as -5 keeps its sign and gives "-005".
        return String.format("%04d", checkCode % 10000);
    }

    public void setCheckCode(int checkCode) {
        this.checkCode = checkCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSeatListStr() {
        return seatListStr;
    }

    public void setSeatListStr(String seatListStr) {
        this.seatListStr = seatListStr;
    }

    public int getHangUp() {
        return hangUp;
    }

    public void setHangUp(int hangUp) {
        this.hangUp = hangUp;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDinnerTime() {
        // Formats the stored milliseconds with the shared StringUtils.dateFormatPrint formatter,
        // and an unset value of 0 formats as the start of the epoch. setDinnerTime takes
        // milliseconds while this getter returns text; use getDinnerTimeStamp for the number.
        return StringUtils.dateFormatPrint.format(new Date(dinnerTime));
    }

    public long getDinnerTimeStamp() {
        return dinnerTime;
    }

    public void setDinnerTime(long dinnerTime) {
        this.dinnerTime = dinnerTime;
    }

    public int getDinnerType() {
        return dinnerType;
    }

    public void setDinnerType(int dinnerType) {
        this.dinnerType = dinnerType;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public long getEvaluateTime() {
        return evaluateTime;
    }

    public void setEvaluateTime(long evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public int getOutsellDeliverId() {
        return outsellDeliverId;
    }

    public void setOutsellDeliverId(int outsellDeliverId) {
        this.outsellDeliverId = outsellDeliverId;
    }

    public String getOutsellAddress() {
        return outsellAddress;
    }

    public void setOutsellAddress(String outsellAddress) {
        this.outsellAddress = outsellAddress;
    }

    public String getOutsellDeliverName() {
        return outsellDeliverName;
    }

    public void setOutsellDeliverName(String outsellDeliverName) {
        this.outsellDeliverName = outsellDeliverName;
    }

    public String getOutsellDeliverPhone() {
        return outsellDeliverPhone;
    }

    public void setOutsellDeliverPhone(String outsellDeliverPhone) {
        this.outsellDeliverPhone = outsellDeliverPhone;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTakeoutNumber() {
        // Takeout form of the same four-digit number with a "W" prefix, so serialNumber 12345
        // gives "W2345".
        return String.format("W%04d", serialNumber % 10000);
    }

    /**
     * Last four digits of serialNumber, zero-padded: 12345 gives "2345" and 42 gives "0042".
     */
    public String getNormalNumber() {
        return String.format("%04d", serialNumber % 10000);
    }

    public boolean isOutShell() {
        return type == ORDER_TYPE_OUT_SHELL;
    }

    public boolean isVipOrder() {
        return type == ORDER_TYPE_VIP_ORDER;
    }

    public String getPaymentTypeStr(Context mContex) {
        // Picks a string resource by paymentType. PAY_WEIXIN, PAY_WEIXIN_ANDROID and
        // PAY_WEIXIN_IOS share one label, and any other unlisted code, including PAY_UNKNOW (0),
        // falls back to the cash label.
        return paymentType == PAY_CASHE ? mContex.getString(R.string.order_pay_type_cashe)
                : paymentType == PAY_CREDIT_CARD ? mContex.getString(R.string.order_pay_type_credit_card)
                : paymentType == PAY_FREE ? mContex.getString(R.string.order_pay_type_free)
                : paymentType == PAY_BOOKKEEPING ? mContex.getString(R.string.order_pay_type_bookkeeping)
                : paymentType == PAY_CUSTOMER_CARD ? mContex.getString(R.string.order_pay_type_customer_card)
                : paymentType == PAY_ALI ? mContex.getString(R.string.order_pay_type_ali)
                : paymentType == PAY_WEIXIN || paymentType == PAY_WEIXIN_ANDROID || paymentType == PAY_WEIXIN_IOS ? mContex.getString(R.string.order_pay_type_weixin)
                : paymentType == PAY_ZHANGGUITONG ? mContex.getString(R.string.order_pay_type_jie0) : mContex.getString(R.string.order_pay_type_cashe);
    }

    public boolean isHadPay() {
        // && binds tighter than ||, so this reads as (payStatus 2 and paymentType above 10) or
        // customer-card payment. For example, type 12 with payStatus 2 is true, type 5 is true
        // whatever payStatus is, and type 1 with payStatus 2 is false.
        return payStatus == 2 && paymentType > 10 || isCustomerMoneyPay();
    }

    public boolean isCustomerMoneyPay() {
        return paymentType == PAY_CUSTOMER_CARD;
    }

    public boolean isFullOnlinePay() {
        // Compares through doubleValue, so amounts that differ only in scale, such as 10.0 and
        // 10.00, count as equal where BigDecimal.equals would not. Requires prePayment and
        // totalPay to be set whenever isHadPay() is true, since only then does the && reach them.
        return isHadPay() && prePayment.doubleValue() == totalPay.doubleValue();
    }

    /**
     * 是否待顾客支付
     *
     * @return
     */
    public boolean isWaitPay() {
        // True at the waiting-confirm status (99) when payStatus is 0 or 1 and the payment code is
        // above 10 or is -1. For example, status 99, payStatus 1 and paymentType 11 gives true;
        // with paymentType 1 instead it is false, and isWaitAccept also rejects it because
        // payStatus is 1.
        return (status == OrderStatus.VIP_WAITING_CONFIRM.value && (payStatus == 0 || payStatus == 1) && (paymentType > 10 || paymentType == -1));
    }

    public boolean isInvalidOrder() {
        // Compares status to VIP_REFUSED (90) and CANCEL (4); OUTSELL_REFUSED, OUTSELL_CANCEL and
        // VIP_CANCEL carry the same numbers, so those statuses match too.
        return status == OrderStatus.VIP_REFUSED.value || status == OrderStatus.CANCEL.value;
    }

    /**
     * 是否待商家决策(支付完成后、线下支付)
     *
     * @return
     */
    public boolean isWaitAccept() {
        // && binds tighter than ||, so at status 99 this is true when payStatus is 2 with any
        // payment code, or when payStatus is 0 with a code from 0 to 10. For example, payStatus 0
        // with paymentType 1 is true, while payStatus 0 with paymentType 11 is false and is
        // reported by isWaitPay instead.
        return (status == OrderStatus.VIP_WAITING_CONFIRM.value && (payStatus == 2 || payStatus == 0 && paymentType >= 0 && paymentType <= 10));
    }

    /**
     * 是否待就餐
     *
     * @return
     */
    public boolean isVipWaitDinner() {
        // Matches status 1 or 2, numbers also used by OUTSELL_CONFIRMED/OUTSELL_ORDERING and
        // CREATING/CONSUMING; the order type is not checked.
        return status == OrderStatus.VIP_CONFIRMED.value || status == OrderStatus.VIP_WAITING_DINNER.value;
    }

    /**
     * 是否待结算
     *
     * @return
     */
    public boolean isWaitCheckOut() {
        // Applies exactly the same status test as isVipWaitDinner.
        return status == OrderStatus.VIP_CONFIRMED.value || status == OrderStatus.VIP_WAITING_DINNER.value;
    }

    /**
     * 是否待退款(已经在线支付，退单未退款)
     *
     * @return
     */
    public boolean isWaitRefund() {
        // Status 7 with payStatus 2 or 3; payStatus 4 at that status is reported by isHadRefund,
        // so the two are never both true.
        return status == OrderStatus.VIP_REFUND.value && (payStatus == 2 || payStatus == 3);
    }

    /**
     * 是否已退款
     *
     * @return
     */
    public boolean isHadRefund() {
        return status == OrderStatus.VIP_REFUND.value && (payStatus == 4);
    }

    /**
     * Each constant pairs a number, compared against the order's status field, with a describe
     * text. Numbers repeat across the takeout, offline and VIP groups (99, 90, 1, 2, 3, 4, 7), so
     * a number alone does not pick out one constant.
     */
    public enum OrderStatus {
        //外卖订单状态
        OUTSELL_WAITING_CONFIRM(99, "外卖订单已下单，待受理"), OUTSELL_REFUSED(90, "被拒绝"), OUTSELL_CONFIRMED(1, "已确认，未打单"), OUTSELL_ORDERING(2, "已打单"),
        OUTSELL_PAYMENT(3, "已经结账"), OUTSELL_REFUND(7, "退款(包括申请退款和已经退款)"), OUTSELL_CANCEL(4, "取消订单"), OUTSELL_DELIVERY(10, "已配送"),
        //线下订单状态
        CREATING(1, "已新建订单，下单中"), CONSUMING(2, "已下单，消费中"), PAYMENT(3, "已经结账"), CANCEL(4, "已经取消"), ANTI_PAYMENT(5, "被反结账"),
        //vip订单状态
        VIP_WAITING_CONFIRM(99, "VIP点餐到已下单，待受理"), VIP_REFUSED(90, "被拒绝"), VIP_CONFIRMED(1, "已确认,等待用餐"), VIP_WAITING_DINNER(2, "正在用餐，已出单"),
        VIP_DINNER(3, "已就餐、已完成"), VIP_REFUND(7, "退款(包括申请退款和已经退款)"), VIP_CANCEL(4, "取消订单");
        /**
         * Read directly by OrderInfoBean's is… predicates.
         */
        public int value;

        public String describe;

        private OrderStatus(int value, String describe) {
            this.value = value;
            this.describe = describe;
        }
    }
}
