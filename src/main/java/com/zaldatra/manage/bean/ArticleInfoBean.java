/*
 * Serializable data holder for one article and its attached product sale: prices as BigDecimal
 * plus total and purchase-limit counts. The fields id, businessId, autoReply, followReply,
 * readCnt, shareCnt, convertCount and createTime have getters but no setters here. supportStore
 * can only be written as text, and it is read back as a set of integer IDs.
 */
package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class ArticleInfoBean implements Serializable {
	private int id;
	private int businessId;
	private int type;
	private String title;
	private String describe;
	private String content;
	private String image;
	private String keyword;
	private int autoReply;
	private int followReply;
	private int status;
	private int readCnt;
	private int shareCnt;
	private int convertCount;
	private String createTime;
	private String validity;
	private int produceId;
	private String produceName;
	private BigDecimal producePrice;
	private BigDecimal panicBuyPrice;
	private int rushBuyType;
	private int totle;
	private int perPurchaseAmount;
	private int perDayPurchaseAmount;
	private String supportStore;

	public int getId() {
		return id;
	}
	public int getBusinessId() {
		return businessId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public int getAutoReply() {
		return autoReply;
	}
	public int getFollowReply() {
		return followReply;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getReadCnt() {
		return readCnt;
	}
	public int getShareCnt() {
		return shareCnt;
	}
	public int getConvertCount() {
		return convertCount;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getValidity() {
		return validity;
	}
	public void setValidity(String validity) {
		this.validity = validity;
	}
	public int getProduceId() {
		return produceId;
	}
	public void setProduceId(int produceId) {
		this.produceId = produceId;
	}
	public String getProduceName() {
		return produceName;
	}
	public void setProduceName(String produceName) {
		this.produceName = produceName;
	}
	public BigDecimal getProducePrice() {
		return producePrice;
	}
	public void setProducePrice(BigDecimal producePrice) {
		this.producePrice = producePrice;
	}
	public BigDecimal getPanicBuyPrice() {
		return panicBuyPrice;
	}
	public void setPanicBuyPrice(BigDecimal panicBuyPrice) {
		this.panicBuyPrice = panicBuyPrice;
	}
	public int getRushBuyType() {
		return rushBuyType;
	}
	public void setRushBuyType(int rushBuyType) {
		this.rushBuyType = rushBuyType;
	}
	public int getTotle() {
		return totle;
	}
	public void setTotle(int totle) {
		this.totle = totle;
	}
	public int getPerPurchaseAmount() {
		return perPurchaseAmount;
	}
	public void setPerPurchaseAmount(int perPurchaseAmount) {
		this.perPurchaseAmount = perPurchaseAmount;
	}
	public int getPerDayPurchaseAmount() {
		return perDayPurchaseAmount;
	}
	public void setPerDayPurchaseAmount(int perDayPurchaseAmount) {
		this.perDayPurchaseAmount = perDayPurchaseAmount;
	}
	public void setSupportStore(String supportStore) {
		this.supportStore = supportStore;
	}
	/**
	 * Builds a new set on every call, so changing the returned set never changes supportStore. A
	 * null supportStore gives an empty set. Each comma-separated part is trimmed; empty parts and
	 * non-numeric parts are skipped, and duplicates collapse. For example, " 3, 7,,x,3" gives {3,
	 * 7}.
	 */
	public Set<Integer> getSupportStoreIds() {
		Set<Integer> ids = new HashSet<Integer>();
		if (supportStore != null) {
			for (String s : supportStore.split(",")) {
				s = s.trim();
				// Empty parts come from doubled, leading or trailing commas, such as the middle
				// part of "1,,2".
				if (s.length() > 0) {
					try {
						// Integer.valueOf throws NumberFormatException for text that is not a
						// number or is outside the int range; the catch drops that part and keeps
						// going.
						ids.add(Integer.valueOf(s));
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return ids;
	}
}
