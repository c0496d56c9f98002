/*
 * Holds a settings record for one business, keyed by id and businessId, as a mutable bean. It
 * mixes float and int amounts, a long update time and two description strings, each behind a
 * getter and setter with no calculation or validation.
 */
package com.zaldatra.manage.bean;

public class CustomSetInfoBean {
    private int id;
    private int businessId;
    /**
     * These values are float, a binary type that cannot hold most decimal fractions exactly. For
     * example, 0.1f widened to a double reads 0.10000000149011612, so compare or display these
     * values with rounding.
     */
    private float chargeAwardMoneyPer;
    private float chargeAwardMoney;
    private float chargeAwardPointPer;
    /**
     * chargeAwardPoint and consumeAwardPoint are ints beside float neighbours, and
     * pointConvertMoneyPer is an int beside a float pointConvertMoney. Mixed arithmetic widens the
     * int to float, which loses exactness above 16,777,216.
     */
    private int chargeAwardPoint;
    private float consumeAwardPointPer;
    private int consumeAwardPoint;
    private int pointConvertMoneyPer;
    private float pointConvertMoney;
    private int clerkId;
    /**
     * updateTime is a long whose unit this class does not fix. An instance that was never set
     * holds 0.
     */
    private long updateTime;
    private String chargeDescribe;
    private String pointDescribe;

    /**
     * This is the only constructor. It leaves the floats at 0.0f, the ints and the long at 0, and
     * both strings at null.
     */
    public CustomSetInfoBean(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public float getChargeAwardMoneyPer() {
        return chargeAwardMoneyPer;
    }

    public void setChargeAwardMoneyPer(float chargeAwardMoneyPer) {
        this.chargeAwardMoneyPer = chargeAwardMoneyPer;
    }

    public float getChargeAwardMoney() {
        return chargeAwardMoney;
    }

    public void setChargeAwardMoney(float chargeAwardMoney) {
        this.chargeAwardMoney = chargeAwardMoney;
    }

    public float getChargeAwardPointPer() {
        return chargeAwardPointPer;
    }

    public void setChargeAwardPointPer(float chargeAwardPointPer) {
        this.chargeAwardPointPer = chargeAwardPointPer;
    }

    public int getChargeAwardPoint() {
        return chargeAwardPoint;
    }

    public void setChargeAwardPoint(int chargeAwardPoint) {
        this.chargeAwardPoint = chargeAwardPoint;
    }

    public float getConsumeAwardPointPer() {
        return consumeAwardPointPer;
    }

    public void setConsumeAwardPointPer(float consumeAwardPointPer) {
        this.consumeAwardPointPer = consumeAwardPointPer;
    }

    public int getConsumeAwardPoint() {
        return consumeAwardPoint;
    }

    public void setConsumeAwardPoint(int consumeAwardPoint) {
        this.consumeAwardPoint = consumeAwardPoint;
    }

    public int getPointConvertMoneyPer() {
        return pointConvertMoneyPer;
    }

    public void setPointConvertMoneyPer(int pointConvertMoneyPer) {
        this.pointConvertMoneyPer = pointConvertMoneyPer;
    }

    public float getPointConvertMoney() {
        return pointConvertMoney;
    }

    public void setPointConvertMoney(float pointConvertMoney) {
        this.pointConvertMoney = pointConvertMoney;
    }

    public int getClerkId() {
        return clerkId;
    }

    public void setClerkId(int clerkId) {
        this.clerkId = clerkId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getChargeDescribe() {
        return chargeDescribe;
    }

    public void setChargeDescribe(String chargeDescribe) {
        this.chargeDescribe = chargeDescribe;
    }

    public String getPointDescribe() {
        return pointDescribe;
    }

    public void setPointDescribe(String pointDescribe) {
        this.pointDescribe = pointDescribe;
    }
}
