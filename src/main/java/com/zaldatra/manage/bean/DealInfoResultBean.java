/*
 * Groups three Integer lists named vip, reserve and outsell. Each list is stored and returned by
 * reference, with no copying.
 */
package com.zaldatra.manage.bean;

import java.util.List;

public class DealInfoResultBean {
    /**
     * Each list is null until it is set, and entries can be null. Check an entry before unboxing
     * it to int.
     */
    private List<Integer> vip;
    private List<Integer> reserve;
    private List<Integer> outsell;

    public List<Integer> getVip() {
        return vip;
    }

    public void setVip(List<Integer> vip) {
        this.vip = vip;
    }

    public List<Integer> getReserve() {
        return reserve;
    }

    public void setReserve(List<Integer> reserve) {
        this.reserve = reserve;
    }

    public List<Integer> getOutsell() {
        return outsell;
    }

    public void setOutsell(List<Integer> outsell) {
        this.outsell = outsell;
    }
}
