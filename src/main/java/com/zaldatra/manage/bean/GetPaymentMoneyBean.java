/*
 * Pairs a list of WdrPaymentMoneyBean entries with one WithdrawRecordBean. Both are held by
 * reference, returned as stored, and are null until set.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class GetPaymentMoneyBean {

    private List<WdrPaymentMoneyBean> payMoney;
    private WithdrawRecordBean withdrawMoney;

    public WithdrawRecordBean getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(WithdrawRecordBean withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public List<WdrPaymentMoneyBean> getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(List<WdrPaymentMoneyBean> payMoney) {
        this.payMoney = payMoney;
    }
}
