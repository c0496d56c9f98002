/*
 * Holds one staff member's profile, login tokens, selected store and per-store role lists, and
 * works out which operations that member may perform. Roles arrive as a map from a key to lists of
 * role-name strings. isHadAuthority grants every operation to a business admin. For anyone else it
 * consults a list built from the roles of the currently selected store. That list is built lazily
 * and cached in authorityConfig, and setStoreInfo drops the cache so the next check rebuilds it
 * for the new store.
 */
package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserInfoBean implements Serializable
{
    private int id;
    private int businessId;
    private String name;
    private String phone;
    private String loginName;
    private String password;
    private int sex;
    private int age;
    private String entryDate;
    private int isjob;
    private int status;

    private String describe;
    /**
     * Read under the key "admin" and under "storeId_" followed by the selected store's id. Each
     * value lists role names such as "admin", "storer", "cashier" or "clerk", which
     * isBizAdminRoles and getAuthorityConfig look for.
     */
    private Map<String, List<String>> clerkRoles;

    private long lastLoginTime;

    private String tokenLocal;
    private String tokenRemote;

    private BusinessInfoBean bib;

    /**
     * The currently selected store; its id decides which clerkRoles entry supplies the
     * permissions.
     */
    private StoreInfoBean storeInfo;
    private List<StoreInfoBean> storeList;

    private boolean isRemember;

    private String signal;

    /**
     * Operations guarded by isHadAuthority. Checks compare the constants themselves, so constants
     * that share a value string still count as separate permissions.
     */
    public static enum UserAuthority
    {
        ORDER_ACCEPT("orderAccept", "订单受理"),
        ORDER_REJECT("orderReject", "订单拒接"),
        ORDER_OFFLINE_CHECKOUT("orderCheckOut", "订单线下支付结账"),
        ORDER_ONLINE_CHECKOUT("orderCheckOut", "订单线上支付结账"),
        RESERVE_CONSUMPTION("reserveConsumption", "预约单消费"),
        RESERVE_CANCEL("reserveCancel", "预约单取消"),

        ORDER_CANCEL("orderCancel", "取消订单"),
        ORDER_BEFORE_ACCEPT_APPLY_REFUND("orderApplyRefund", "订单受理前申请退款"),
        ORDER_APPLY_REFUND("orderApplyRefund", "订单受理后申请退款"),
        ORDER_DELIVERY("orderDelivery", "订单配送"),
        ORDER_CUSTOMER_OPERATION("customerOperation", "会员管理"),

        REPORT_VIEW("customerOperation", "报表界面"),
        PRODUCT_VIEW("customerOperation", "出品界面"),

        SETTING_MORE("settingMore", "更多设置（除了账号管理，关于）"),
        DEL_STORE("delStore", "删店铺");
        public String value;
        public String describe;
        UserAuthority(String value,String describe){
            this.value = value;
            this.describe = describe;
        }
    };

    /**
     * Returns true for a business admin without looking at the store. Otherwise it is true only if
     * the constant is in the selected store's computed list, so a non-admin with no store selected
     * gets false for every constant.
     */
    public boolean isHadAuthority(UserAuthority ua){
        return isBizAdminRoles() || getAuthorityConfig().contains(ua);
    }

    /**
     * Admin status needs the "admin" key to map to a list that itself contains "admin". A null map
     * or a missing key yields false rather than an exception.
     */
    public boolean isBizAdminRoles(){
        return clerkRoles != null && clerkRoles.get("admin") != null && clerkRoles.get("admin").contains("admin");
    }

    /**
     * Builds the list once and returns the cached list on later calls until setStoreInfo clears
     * it. For a selected store with id 12, the roles come from clerkRoles.get("storeId_12"). An
     * empty list is cached too when the roles or the store are missing, so the method never
     * returns null.
     */
    public List<UserAuthority> getAuthorityConfig(){
        if(authorityConfig == null) {
            authorityConfig = new ArrayList<UserAuthority>();
            if(clerkRoles == null || getStoreInfo()== null || clerkRoles.get("storeId_" + getStoreInfo().getId()) == null){
                return authorityConfig;
            }
            List<String> list = clerkRoles.get("storeId_" + getStoreInfo().getId());
            // 掌柜
            if (list.contains("storer")) {
                // Roles are tested in the order storer, cashier, clerk, and only the first match
                // counts. A list holding both "storer" and "cashier" therefore gets the full
                // storer set, and no constant is added twice because only one branch runs.
                authorityConfig.add(UserAuthority.ORDER_ACCEPT);
                authorityConfig.add(UserAuthority.ORDER_REJECT);
                authorityConfig.add(UserAuthority.ORDER_OFFLINE_CHECKOUT);
                authorityConfig.add(UserAuthority.ORDER_ONLINE_CHECKOUT);
                authorityConfig.add(UserAuthority.ORDER_BEFORE_ACCEPT_APPLY_REFUND);
                authorityConfig.add(UserAuthority.ORDER_DELIVERY);
                authorityConfig.add(UserAuthority.ORDER_CUSTOMER_OPERATION);
                authorityConfig.add(UserAuthority.ORDER_APPLY_REFUND);
                authorityConfig.add(UserAuthority.ORDER_CANCEL);
                authorityConfig.add(UserAuthority.SETTING_MORE);
                authorityConfig.add(UserAuthority.RESERVE_CONSUMPTION);
                authorityConfig.add(UserAuthority.RESERVE_CANCEL);
                authorityConfig.add(UserAuthority.REPORT_VIEW);
                authorityConfig.add(UserAuthority.PRODUCT_VIEW);
                authorityConfig.add(UserAuthority.DEL_STORE);
            }
            // 收银
            else if (list.contains("cashier")) {
                // Cashier set: the storer set without cancel, refund after acceptance, more
                // settings, report view, product view and store deletion.
                authorityConfig.add(UserAuthority.ORDER_ACCEPT);
                authorityConfig.add(UserAuthority.ORDER_REJECT);
                authorityConfig.add(UserAuthority.ORDER_OFFLINE_CHECKOUT);
                authorityConfig.add(UserAuthority.ORDER_ONLINE_CHECKOUT);
                authorityConfig.add(UserAuthority.ORDER_BEFORE_ACCEPT_APPLY_REFUND);
                authorityConfig.add(UserAuthority.ORDER_DELIVERY);
                authorityConfig.add(UserAuthority.ORDER_CUSTOMER_OPERATION);
                authorityConfig.add(UserAuthority.RESERVE_CONSUMPTION);
                authorityConfig.add(UserAuthority.RESERVE_CANCEL);
            }
            // 店员
            else if (list.contains("clerk")) {
                // Clerk set: the cashier set without offline checkout and member management.
                authorityConfig.add(UserAuthority.ORDER_ACCEPT);
                authorityConfig.add(UserAuthority.ORDER_REJECT);
                authorityConfig.add(UserAuthority.ORDER_ONLINE_CHECKOUT);
                authorityConfig.add(UserAuthority.ORDER_BEFORE_ACCEPT_APPLY_REFUND);
                authorityConfig.add(UserAuthority.ORDER_DELIVERY);
                authorityConfig.add(UserAuthority.RESERVE_CONSUMPTION);
                authorityConfig.add(UserAuthority.RESERVE_CANCEL);
            }
            //营销员
            else if (list.contains("marki")) {

            }
        }
        // A role list with none of storer, cashier or clerk leaves the list empty, so such a user
        // passes isHadAuthority only as an admin.
        return authorityConfig;
    }

    /**
     * Lazily filled cache for getAuthorityConfig; null means it has not been computed yet.
     */
    private List<UserAuthority> authorityConfig;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public int getIsjob() {
        return isjob;
    }

    public void setIsjob(int isjob) {
        this.isjob = isjob;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Map<String, List<String>> getClerkRoles() {
        return clerkRoles;
    }

    public void setClerkRoles(Map<String, List<String>> clerkRoles) {
        this.clerkRoles = clerkRoles;
    }

    public String getTokenLocal() {
        return tokenLocal;
    }

    public void setTokenLocal(String tokenLocal) {
        this.tokenLocal = tokenLocal;
    }

    public String getTokenRemote() {
        return tokenRemote;
    }

    public void setTokenRemote(String tokenRemote) {
        this.tokenRemote = tokenRemote;
    }

    /**
     * Creates and keeps an empty list on first access, so callers can add stores without a null
     * check. A later setStoreList(null) puts the getter back on this lazy path.
     */
    public List<StoreInfoBean> getStoreList() {
        if(this.storeList == null){
            this.storeList = new ArrayList<StoreInfoBean>();
        }
        return storeList;
    }

    public void setStoreList(List<StoreInfoBean> storeList) {
        this.storeList = storeList;
    }

    public BusinessInfoBean getBib() {
        return bib;
    }

    public void setBib(BusinessInfoBean bib) {
        this.bib = bib;
    }

    public StoreInfoBean getStoreInfo() {
        return storeInfo;
    }

    /**
     * Clearing authorityConfig forces the next permission check to rebuild from the new store's
     * roles; without this, the previous store's permissions would stay in effect.
     */
    public void setStoreInfo(StoreInfoBean storeInfo) {
        this.storeInfo = storeInfo;
        this.authorityConfig = null;
    }

    public boolean isRemember() {
        return isRemember;
    }

    public void setRemember(boolean isRemember) {
        this.isRemember = isRemember;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
