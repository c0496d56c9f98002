/*
 * Serializable holder for one store's profile and settings: identity and contact details, map
 * coordinates, region and industry ids, opening hours and services, printer addresses and copy
 * counts, take-away (outsell) and VIP ordering options, reservation options, QR images and
 * per-account printer limits. Almost every member is a plain getter and setter over a private
 * field. The only derived results are isSmartPrintBind, which turns an int flag into a boolean,
 * and toString, which returns the name. Many yes/no options are int fields that the field comments
 * define as 0 or 1, and nothing here validates them.
 */
package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or renaming a field changes it, and data serialized before such a change no longer deserializes.
 * Every field, arrays and BigDecimal included, takes part in default serialization.
 */
public class StoreInfoBean implements Serializable{
	
	/**
	 * 企业编号
	 */
	private int businessId;															
	
	/**
	 * 门店编号
	 */
	private int id;
	
	/**
	 * 门店名称
	 */
	private String name;
	
	/**
	 * 电话
	 */
	private String phone;
	
	/**
	 * 地址
	 */
	private String address;
	
	/**
	 * 营业时间 服务 状态
	 */
	private String businessTimeStr;
	
	/**
	 * 距离
	 */
	private String distanceStr;														
	
	/**
	 * BigDecimal keeps the decimal coordinate exact; it is null until set, unlike the int ids,
	 * which default to 0.
	 */
	private BigDecimal longitude;													// 经度
	
	private BigDecimal latitude;													// 纬度
	
	private String imgUrl;															// 店铺图片地址
	
	/**
	 * 营业时间
	 */
	private int businessTime;
	
	/**
	 * 省份id
	 */
	private int provinceId;															// 所属省份
	
	/**
	 * 城市id
	 */
	private int cityId;																// 所属城市
	
	/**
	 * 区id
	 */
	private int districtId;															// 所属区域
	
	/**
	 * 该区域父区域
	 */
	private int districtParentId;
	
	/**
	 * 门店所属行业id
	 */
	private int industryId;															// 所属行业
	
	/**
	 * 门店所属行业父行业id
	 */
	private int industryParentId;
	
	/**
	 * 该商家提供营业时间周几
	 */
	private String businessWeek;
	
	/**
	 * 该商家提供营业时间
	 */
	private String[] day;															
	
	/**
	 * 该商家每人平均消费时间
	 */
	private int consumptionTime;
	
	/**
	 * 该商家营业范围，堂食、早点等
	 */
	private int businessScope;
	
	/**
	 * 商家提供服务，网络无线、kfc等
	 */
	private String[] service;
	
	/**
	 * 该商家营业状态 正在营业、歇业等
	 */
	private String serviceStatus;
	
	/**
	 * 该商家缺货显示 菜品信息、缺货 或 菜品信息、全部
	 */
	private String stockoutShow;
	
	/**
	 * 商家设施 停车场、商场等
	 */
	private String facility;
	
	/**
	 * 商家描述
	 */
	private String describe;
	
	/**
	 * 商家缺货信息
	 */
	private String[] shortages;
	
	/**
	 * 商家提供的支持信息
	 */
	private String[] supporting;
	
	/**
	 * 微信接单打印打印机ip
	 */
	private String printOrderIp;
	
	/**
	 * 提醒时间
	 */
	private int remindTime;
	
	/**
	 * frontPrintSize, frontPrintFont and frontPrintIp describe the front printer together; the
	 * ints read 0 and the address reads null when unset.
	 */
	private int frontPrintSize;
	
	private int frontPrintFont;
	
	/**
	 * This and the other printer addresses (printOrderIp, outSellPrintIp) are plain strings, and
	 * nothing here checks their format.
	 */
	private String frontPrintIp;
	
	/**
	 * 前厅打印联数
	 */
	private int printSize;
	
	/**
	 * The outsell printer repeats the front printer's trio of size, font and address;
	 * outSellPrintCount further down is a separate copy count.
	 */
	private int outSellPrintSize;
	
	private int outSellPrintFont;
	
	private String outSellPrintIp;
	
	private int buffectVerPrint;

	/**
	 * 围裙订单标识打印联数
	 */
	private int checkPrintCount;
	
	/**
	 * 厨房标记打印联数标
	 */
	private int markPrintCount;
	
	/**
	 * 企业是否启用厨房订单密码验证码
	 */
	private int printCheckCode;
	
	/**
	 * 外卖订单联数
	 */
	private int outSellPrintCount;
	
	/**
	 * 是否支持微店 0表示不支持 1表示支持
	 */
	private int isSupportOutsell;
	
	/**
	 * 微店营业时间 
	 */
	private String outSellTime;
	
	/**
	 * 立即号立即下单折扣
	 */
	private int outsellDiscount;
	
	
	/**
	 * 预约折扣
	 */
	private int vipOrderDiscount;
	
	
	/**
	 * 该商家起送价格 如果为0 不需要起送
	 */
	private float outSellBasePrice;
	
	/**
	 * 满俩免送 如果为0 不需要起送
	 */
	private float outSellDelivertFreePrice;

	/**
	 * 配送费价格 如果为0 不需要起送
	 */
	private float outSellDeliveryPrice;
	
	
	/**
	 * 外卖下单提醒
	 */
	private String outSellNotice;
	
	/**
	 * 是否支持vip网点下单 0不支持  1支持
	 */
	private int isSupportVipQrOrder;
	
	
	/**
	 * 微点网查询关键字
	 */
	private String keyword;
	
	/**
	 * 企业微店是否支持上门取货功能 0不支持 1支持
	 */
	private int isOutsellSupportShopPayment;

	/**
	 * 企业微店是否在线支付功能 0不支持 1支持
	 */
	private int isOutsellSupportOnlinePayment;
	
	/**
	 * 是否支持上门付款 0不支持 1支持
	 */
	private int isSupportShopPayment;
	
	/**
	 * 是否支持在线支付 0不支持 1支持
	 */
	private int isSupportOnlinePayment;
	
	/**
	 * 打印code码
	 */
	private String printCode;

	/**
	 * Both license image locations are plain strings, null until set.
	 */
	private String healthLicenseUrl;
	private String licenseUrl;
	
	
	
	public String getHealthLicenseUrl() {
		return healthLicenseUrl;
	}

	public void setHealthLicenseUrl(String healthLicenseUrl) {
		this.healthLicenseUrl = healthLicenseUrl;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	/**
	 * Only the exact value 1 gives true; 0, 2 or a negative value all give false, so any other
	 * nonzero code stored through setSmartPrintBind reads as not bound.
	 */
	public boolean isSmartPrintBind() {
		// The field is declared below this method; Java resolves fields per class, not by source
		// order, so this compiles and reads the current value.
		return smartPrintBind == 1;
	}

	//----------------------------------点餐网配置------------------------------------------------
	private int smartPrintBind;			// 是否绑定智能打印
	
	/**
	 * An int flag like the other isSupport fields; if never set it reads 0.
	 */
	private int isSupportReserve;						// 是否支持预定
	
	private String reserveNotice;						// 预定提示，启用  停用	
	
	/**
	 * A day count per its comment, kept as an int that reads 0 when unset.
	 */
	private int reservePreday;							// 几天前可以预定
	
	private int vipOrderPreDay;
	
	private int isSupportQrOrder; 					// 是否支持扫码加菜
	
	private String vipOrderNotice; 				// 点单提示，启用  停用
	
	/**
	 * The order window is kept as free text, and no parsing or format check happens in this class,
	 * the same as for outSellTime.
	 */
	private String vipOrderTime; 				// 网点可以下单时间
	
	/**
	 * outsellQrImg and vipOrderQrImg are separate strings, each null until set; nothing here
	 * builds or checks them.
	 */
	private String outsellQrImg;					// 外卖二维码
	
	private String vipOrderQrImg;					// vip二维码
	
	/**
	 * An int id with no comment; it defaults to 0, which can't be told apart from an id of 0 that
	 * was set on purpose.
	 */
	private int storeAccountId;
	
	/**
	 * The three limits are independent ints, one per printer kind, and each reads 0 when unset.
	 */
	private int spViporderCount;		// 此账户可以添加多少个vip打印机
	private int spOutsellCount;		// 此账户可以添加多少个外卖打印机
	private int spReserveCount;		// 此账户可以添加多少个预约打印机
	
	//--------------------------------------------------------------------------------------
	
	
	public int getSpViporderCount() {
		return spViporderCount;
	}

	public void setSpViporderCount(int spViporderCount) {
		this.spViporderCount = spViporderCount;
	}

	public int getSpOutsellCount() {
		return spOutsellCount;
	}

	public void setSpOutsellCount(int spOutsellCount) {
		this.spOutsellCount = spOutsellCount;
	}

	public int getSpReserveCount() {
		return spReserveCount;
	}

	public void setSpReserveCount(int spReserveCount) {
		this.spReserveCount = spReserveCount;
	}

	public int getSmartPrintBind() {
		return smartPrintBind;
	}

	public void setSmartPrintBind(int smartPrintBind) {
		this.smartPrintBind = smartPrintBind;
	}

	public int getIsSupportReserve() {
		return isSupportReserve;
	}

	public void setIsSupportReserve(int isSupportReserve) {
		this.isSupportReserve = isSupportReserve;
	}

	public String getReserveNotice() {
		return reserveNotice;
	}

	public void setReserveNotice(String reserveNotice) {
		this.reserveNotice = reserveNotice;
	}

	public int getReservePreday() {
		return reservePreday;
	}

	public void setReservePreday(int reservePreday) {
		this.reservePreday = reservePreday;
	}

	public int getVipOrderPreDay() {
		return vipOrderPreDay;
	}

	public void setVipOrderPreDay(int vipOrderPreDay) {
		this.vipOrderPreDay = vipOrderPreDay;
	}

	public int getIsSupportQrOrder() {
		return isSupportQrOrder;
	}

	public void setIsSupportQrOrder(int isSupportQrOrder) {
		this.isSupportQrOrder = isSupportQrOrder;
	}

	public String getVipOrderTime() {
		return vipOrderTime;
	}

	public void setVipOrderTime(String vipOrderTime) {
		this.vipOrderTime = vipOrderTime;
	}

	public String getVipOrderNotice() {
		return vipOrderNotice;
	}

	public void setVipOrderNotice(String vipOrderNotice) {
		this.vipOrderNotice = vipOrderNotice;
	}

	public int getIsSupportVipQrOrder() {
		return isSupportVipQrOrder;
	}

	public void setIsSupportVipQrOrder(int isSupportVipQrOrder) {
		this.isSupportVipQrOrder = isSupportVipQrOrder;
	}

	/**
	 * Returns only the name, so two stores with the same name print alike, and an unnamed store
	 * returns null, which string concatenation shows as the text null.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	public String getFrontPrintIp() {
		return frontPrintIp;
	}

	public void setFrontPrintIp(String frontPrintIp) {
		this.frontPrintIp = frontPrintIp;
	}

	public int getFrontPrintFont() {
		return frontPrintFont;
	}

	public void setFrontPrintFont(int frontPrintFont) {
		this.frontPrintFont = frontPrintFont;
	}

	public int getFrontPrintSize() {
		return frontPrintSize;
	}

	public void setFrontPrintSize(int frontPrintSize) {
		this.frontPrintSize = frontPrintSize;
	}

	public String getOutSellPrintIp() {
		return outSellPrintIp;
	}

	public void setOutSellPrintIp(String outSellPrintIp) {
		this.outSellPrintIp = outSellPrintIp;
	}

	public int getOutSellPrintSize() {
		return outSellPrintSize;
	}

	public void setOutSellPrintSize(int outSellPrintSize) {
		this.outSellPrintSize = outSellPrintSize;
	}

	public int getOutSellPrintFont() {
		return outSellPrintFont;
	}

	public void setOutSellPrintFont(int outSellPrintFont) {
		this.outSellPrintFont = outSellPrintFont;
	}

	public int getBusinessId() {
		return businessId;
	}

	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}

	/**
	 * Returns the stored BigDecimal itself; BigDecimal is immutable, so sharing it cannot change
	 * this bean.
	 */
	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * businessTime is an int while businessTimeStr holds the hours, service and status text; the
	 * two are set separately and nothing keeps them in step.
	 */
	public int getBusinessTime() {
		return businessTime;
	}

	public void setBusinessTime(int businessTime) {
		this.businessTime = businessTime;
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

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public int getIndustryId() {
		return industryId;
	}

	public void setIndustryId(int industryId) {
		this.industryId = industryId;
	}

	/**
	 * districtParentId and industryParentId are stored beside districtId and industryId; nothing
	 * here derives a parent from a child, so each pair has to be set together.
	 */
	public int getDistrictParentId() {
		return districtParentId;
	}

	public void setDistrictParentId(int districtParentId) {
		this.districtParentId = districtParentId;
	}

	public int getIndustryParentId() {
		return industryParentId;
	}

	public void setIndustryParentId(int industryParentId) {
		this.industryParentId = industryParentId;
	}

	public String getBusinessWeek() {
		return businessWeek;
	}

	public void setBusinessWeek(String businessWeek) {
		this.businessWeek = businessWeek;
	}

	public int getConsumptionTime() {
		return consumptionTime;
	}

	public void setConsumptionTime(int consumptionTime) {
		this.consumptionTime = consumptionTime;
	}

	public int getBusinessScope() {
		return businessScope;
	}

	public void setBusinessScope(int businessScope) {
		this.businessScope = businessScope;
	}


	public String getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public String getStockoutShow() {
		return stockoutShow;
	}

	public void setStockoutShow(String stockoutShow) {
		this.stockoutShow = stockoutShow;
	}

	public String getFacility() {
		return facility;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	/**
	 * Array getters such as this one return the stored array itself, so writing into the returned
	 * array changes this bean; the setters keep the caller's array the same way.
	 */
	public String[] getDay() {
		return day;
	}

	public void setDay(String[] day) {
		this.day = day;
	}

	public String[] getService() {
		return service;
	}

	public void setService(String[] service) {
		this.service = service;
	}

	public String[] getShortages() {
		return shortages;
	}

	public void setShortages(String[] shortages) {
		this.shortages = shortages;
	}

	public String[] getSupporting() {
		return supporting;
	}

	public void setSupporting(String[] supporting) {
		this.supporting = supporting;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrintOrderIp() {
		return printOrderIp;
	}

	public void setPrintOrderIp(String printOrderIp) {
		this.printOrderIp = printOrderIp;
	}

	/**
	 * An int with no unit stated in this class; it is 0 when unset.
	 */
	public int getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(int remindTime) {
		this.remindTime = remindTime;
	}

	public int getPrintSize() {
		return printSize;
	}

	public void setPrintSize(int printSize) {
		this.printSize = printSize;
	}

	public int getCheckPrintCount() {
		return checkPrintCount;
	}

	public void setCheckPrintCount(int checkPrintCount) {
		this.checkPrintCount = checkPrintCount;
	}

	public int getMarkPrintCount() {
		return markPrintCount;
	}

	public void setMarkPrintCount(int markPrintCount) {
		this.markPrintCount = markPrintCount;
	}

	public int getPrintCheckCode() {
		return printCheckCode;
	}

	public void setPrintCheckCode(int printCheckCode) {
		this.printCheckCode = printCheckCode;
	}

	public int getBuffectVerPrint() {
		return buffectVerPrint;
	}

	public void setBuffectVerPrint(int buffectVerPrint) {
		this.buffectVerPrint = buffectVerPrint;
	}

	/**
	 * Per the field comment 0 means unsupported and 1 supported; the setter stores any int, and a
	 * bean on which it was never set reads 0.
	 */
	public int getIsSupportOutsell() {
		return isSupportOutsell;
	}

	public void setIsSupportOutsell(int isSupportOutsell) {
		this.isSupportOutsell = isSupportOutsell;
	}

	public String getOutSellTime() {
		return outSellTime;
	}

	public void setOutSellTime(String outSellTime) {
		this.outSellTime = outSellTime;
	}

	/**
	 * Both discounts are ints with no unit stated in this class, and both are 0 when unset.
	 */
	public int getOutsellDiscount() {
		return outsellDiscount;
	}

	public void setOutsellDiscount(int outsellDiscount) {
		this.outsellDiscount = outsellDiscount;
	}

	public int getVipOrderDiscount() {
		return vipOrderDiscount;
	}

	public void setVipOrderDiscount(int vipOrderDiscount) {
		this.vipOrderDiscount = vipOrderDiscount;
	}

	public String getBusinessTimeStr() {
		return businessTimeStr;
	}

	public void setBusinessTimeStr(String businessTimeStr) {
		this.businessTimeStr = businessTimeStr;
	}

	/**
	 * The outsell prices are float, unlike the BigDecimal coordinates, so values such as 0.1 are
	 * held as close binary approximations. Per the field comments a value of 0 means the
	 * requirement does not apply, which is also what an unset field reads.
	 */
	public float getOutSellBasePrice() {
		return outSellBasePrice;
	}

	public void setOutSellBasePrice(float outSellBasePrice) {
		this.outSellBasePrice = outSellBasePrice;
	}

	/**
	 * The accessor keeps the field's spelling Delivert, so JavaBeans property binding uses the
	 * name outSellDelivertFreePrice.
	 */
	public float getOutSellDelivertFreePrice() {
		return outSellDelivertFreePrice;
	}

	public void setOutSellDelivertFreePrice(float outSellDelivertFreePrice) {
		this.outSellDelivertFreePrice = outSellDelivertFreePrice;
	}

	public float getOutSellDeliveryPrice() {
		return outSellDeliveryPrice;
	}

	public void setOutSellDeliveryPrice(float outSellDeliveryPrice) {
		this.outSellDeliveryPrice = outSellDeliveryPrice;
	}

	/**
	 * outSellPrintCount is a copy count separate from outSellPrintSize, and each is set on its
	 * own.
	 */
	public int getOutSellPrintCount() {
		return outSellPrintCount;
	}

	public void setOutSellPrintCount(int outSellPrintCount) {
		this.outSellPrintCount = outSellPrintCount;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * The outsell payment flags sit apart from the store-wide isSupportShopPayment and
	 * isSupportOnlinePayment; nothing here ties one pair to the other.
	 */
	public int getIsOutsellSupportShopPayment() {
		return isOutsellSupportShopPayment;
	}

	public void setIsOutsellSupportShopPayment(int isOutsellSupportShopPayment) {
		this.isOutsellSupportShopPayment = isOutsellSupportShopPayment;
	}

	public int getIsOutsellSupportOnlinePayment() {
		return isOutsellSupportOnlinePayment;
	}

	public void setIsOutsellSupportOnlinePayment(int isOutsellSupportOnlinePayment) {
		this.isOutsellSupportOnlinePayment = isOutsellSupportOnlinePayment;
	}

	public int getIsSupportShopPayment() {
		return isSupportShopPayment;
	}

	public void setIsSupportShopPayment(int isSupportShopPayment) {
		this.isSupportShopPayment = isSupportShopPayment;
	}

	public int getIsSupportOnlinePayment() {
		return isSupportOnlinePayment;
	}

	public void setIsSupportOnlinePayment(int isSupportOnlinePayment) {
		this.isSupportOnlinePayment = isSupportOnlinePayment;
	}

	public String getOutSellNotice() {
		return outSellNotice;
	}

	public void setOutSellNotice(String outSellNotice) {
		this.outSellNotice = outSellNotice;
	}

	public String getPrintCode() {
		return printCode;
	}

	public void setPrintCode(String printCode) {
		this.printCode = printCode;
	}

	public String getDistanceStr() {
		return distanceStr;
	}

	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	public int getStoreAccountId() {
		return storeAccountId;
	}

	public void setStoreAccountId(int storeAccountId) {
		this.storeAccountId = storeAccountId;
	}

	public String getVipOrderQrImg() {
		return vipOrderQrImg;
	}

	public void setVipOrderQrImg(String vipOrderQrImg) {
		this.vipOrderQrImg = vipOrderQrImg;
	}

	public String getOutsellQrImg() {
		return outsellQrImg;
	}

	public void setOutsellQrImg(String outsellQrImg) {
		this.outsellQrImg = outsellQrImg;
	}
	
	/**
	 * 0 删除  1不删除
	 */
	private int delStatus; 
	
	/**
	 * 排序
	 */
	private int order;

	/**
	 * Per the field comment 0 means deleted and 1 not deleted, and an int defaults to 0, so under
	 * that scheme a bean built without a call to setDelStatus reads as deleted.
	 */
	public int getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(int delStatus) {
		this.delStatus = delStatus;
	}

	/**
	 * A sort position kept as an int, 0 until set; nothing in this class orders stores by it.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
}
