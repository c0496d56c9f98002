/*
 * Holds one business's record as a mutable JavaBean: a public no-arg constructor plus a getter and
 * setter for each field, with no logic, validation or derived values between them. Values enter
 * only through the setters and leave unchanged through the matching getters, so the bean returns
 * exactly what it was given. LoginResultInfoBean holds one instance as its businessinfo. It
 * implements Serializable, so a whole instance can be written out with Java serialization,
 * including the nested image list; that works only if the list held in homepageImages and its
 * elements are serializable too.
 */
package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家信息
 */
public class BusinessInfoBean implements Serializable {

    /**
     * Primitive fields start at 0 or false and reference fields at null, and only the setters
     * change them. A field the source never set therefore reads back as that default and cannot be
     * told apart from an explicit 0 or false.
     */
    private int id;
    private String name;
    private String logUrl;
    /**
     * The four character fields and the four Val fields below are independent strings. No code
     * here ties them together, so either one can be set, null or empty without the other.
     */
    private String characterOne;
    private String characterTwo;
    private String characterThr;
    private String characterFou;
    private String characterOneVal;
    private String characterTwoVal;
    private String characterThrVal;
    private String characterFouVal;
    private String bizUrl;
    /**
     * Holds a list of ImageInfoBean. The setter keeps whatever reference it is handed, which may
     * be null or an empty list.
     */
    private List<ImageInfoBean> homepageImages;

    /**
     * These contact and identity strings are stored exactly as given, including null or empty
     * values. Nothing checks the format of number, idcard, phone, email or qq.
     */
    private String principal;
    private String number;
    private String idcard;
    private String licenseUrl;
    /**
     * Province, city and industry are plain int ids, with no check that they exist or agree with
     * each other. The default 0 looks the same as a 0 that was set on purpose.
     */
    private int provinceId;
    private int cityId;
    private int industryId;
    /**
     * These settings are held as ints, not booleans, so any int passes through unchanged,
     * including negative values. This bean gives no meaning to any particular value.
     */
    private int usingVip;
    private int lockMinPrice;
    /**
     * The list holds Integer objects, so an entry can be null. Unboxing a null entry into an int
     * throws NullPointerException.
     */
    private List<Integer> signFlow;
    /**
     * Boolean fields get is-prefixed getters, the JavaBeans form for boolean properties. Tools
     * that follow that convention expose them as seatStatus and storeroomStatus.
     */
    private boolean seatStatus;
    private boolean storeroomStatus;
    private int reckoningType;
    private String  seatName;
    private String storeroomName;
    private String describe;
    private String industryName;
    private String parentIndustryName;
    private String contactsName;
    private int contactsId;
    private String phone;
    private String email;
    private String qq;
    private int lockServicePrice;
    private int editPaymentPrice;
    private int verifyCashier;
    private int verifySignFlow;

    private int allowModifyPayment;

    /**
     * userOpenId, host and tinySiteQrUrl are plain strings. Nothing here combines host with
     * another value or checks that any of them is well formed.
     */
    private String userOpenId;
    private String host;
    private String tinySiteQrUrl;

    /**
     * Count fields are plain ints with no bounds. The bean does no negative or overflow check, and
     * it cannot hold a value above 2,147,483,647.
     */
    private int loginCount;
    private int produceCount;
    private int registerClient;

    /**
     * This is the only constructor, and it leaves every field at its default. A complete instance
     * needs each setter called; the order does not matter, since no setter reads another field.
     */
    public BusinessInfoBean(){}

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getIndustryId() {
        return industryId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public int getUsingVip() {
        return usingVip;
    }

    public void setUsingVip(int usingVip) {
        this.usingVip = usingVip;
    }

    public int getLockMinPrice() {
        return lockMinPrice;
    }

    public void setLockMinPrice(int lockMinPrice) {
        this.lockMinPrice = lockMinPrice;
    }

    /**
     * Returns the stored list itself, not a copy. Changes made through the returned list show up
     * in this bean and in every other holder of the same list.
     */
    public List<Integer> getSignFlow() {
        return signFlow;
    }

    /**
     * Keeps the caller's list reference without copying it, so later edits the caller makes to
     * that list also change this bean.
     */
    public void setSignFlow(List<Integer> signFlow) {
        this.signFlow = signFlow;
    }

    public boolean isSeatStatus() {
        return seatStatus;
    }

    public void setSeatStatus(boolean seatStatus) {
        this.seatStatus = seatStatus;
    }

    public boolean isStoreroomStatus() {
        return storeroomStatus;
    }

    public void setStoreroomStatus(boolean storeroomStatus) {
        this.storeroomStatus = storeroomStatus;
    }

    public int getReckoningType() {
        return reckoningType;
    }

    public void setReckoningType(int reckoningType) {
        this.reckoningType = reckoningType;
    }

    public String getSeatName() {
        return seatName;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public String getStoreroomName() {
        return storeroomName;
    }

    public void setStoreroomName(String storeroomName) {
        this.storeroomName = storeroomName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getParentIndustryName() {
        return parentIndustryName;
    }

    public void setParentIndustryName(String parentIndustryName) {
        this.parentIndustryName = parentIndustryName;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public int getContactsId() {
        return contactsId;
    }

    public void setContactsId(int contactsId) {
        this.contactsId = contactsId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getLockServicePrice() {
        return lockServicePrice;
    }

    public void setLockServicePrice(int lockServicePrice) {
        this.lockServicePrice = lockServicePrice;
    }

    public int getEditPaymentPrice() {
        return editPaymentPrice;
    }

    public void setEditPaymentPrice(int editPaymentPrice) {
        this.editPaymentPrice = editPaymentPrice;
    }

    public int getVerifyCashier() {
        return verifyCashier;
    }

    public void setVerifyCashier(int verifyCashier) {
        this.verifyCashier = verifyCashier;
    }

    public int getVerifySignFlow() {
        return verifySignFlow;
    }

    public void setVerifySignFlow(int verifySignFlow) {
        this.verifySignFlow = verifySignFlow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getCharacterOne() {
        return characterOne;
    }

    public void setCharacterOne(String characterOne) {
        this.characterOne = characterOne;
    }

    public String getCharacterTwo() {
        return characterTwo;
    }

    public void setCharacterTwo(String characterTwo) {
        this.characterTwo = characterTwo;
    }

    public String getCharacterThr() {
        return characterThr;
    }

    public void setCharacterThr(String characterThr) {
        this.characterThr = characterThr;
    }

    public String getCharacterFou() {
        return characterFou;
    }

    public void setCharacterFou(String characterFou) {
        this.characterFou = characterFou;
    }

    public String getCharacterOneVal() {
        return characterOneVal;
    }

    public void setCharacterOneVal(String characterOneVal) {
        this.characterOneVal = characterOneVal;
    }

    public String getCharacterTwoVal() {
        return characterTwoVal;
    }

    public void setCharacterTwoVal(String characterTwoVal) {
        this.characterTwoVal = characterTwoVal;
    }

    public String getCharacterThrVal() {
        return characterThrVal;
    }

    public void setCharacterThrVal(String characterThrVal) {
        this.characterThrVal = characterThrVal;
    }

    public String getCharacterFouVal() {
        return characterFouVal;
    }

    public void setCharacterFouVal(String characterFouVal) {
        this.characterFouVal = characterFouVal;
    }

    public String getBizUrl() {
        return bizUrl;
    }

    public void setBizUrl(String bizUrl) {
        this.bizUrl = bizUrl;
    }

    /**
     * Works like getSignFlow: the returned list is the stored one, so adding or removing images
     * through it changes this bean.
     */
    public List<ImageInfoBean> getHomepageImages() {
        return homepageImages;
    }

    /**
     * Stores the reference as given, the same way setSignFlow does. Passing null makes
     * getHomepageImages return null.
     */
    public void setHomepageImages(List<ImageInfoBean> homepageImages) {
        this.homepageImages = homepageImages;
    }

    public int getAllowModifyPayment() {
        return allowModifyPayment;
    }

    public void setAllowModifyPayment(int allowModifyPayment) {
        this.allowModifyPayment = allowModifyPayment;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getTinySiteQrUrl() {
        return tinySiteQrUrl;
    }

    public void setTinySiteQrUrl(String tinySiteQrUrl) {
        this.tinySiteQrUrl = tinySiteQrUrl;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public int getProduceCount() {
        return produceCount;
    }

    public void setProduceCount(int produceCount) {
        this.produceCount = produceCount;
    }

    public int getRegisterClient() {
        return registerClient;
    }

    public void setRegisterClient(int registerClient) {
        this.registerClient = registerClient;
    }
}
