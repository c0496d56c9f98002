/*
 * Represents one line of an order: a product reference, quantity, price, remarks and optional
 * sub-items. getTotal computes price × quantity lazily and caches the result in total, using -1 as
 * the "not computed" marker that setPrice and setNum reset. equals and hashCode let two unsaved
 * lines for the same product and remark compare equal, while lines whose ids are both assigned
 * fall back to identity.
 */
package com.zaldatra.manage.bean;

import com.zaldatra.manage.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * <P>商品订单项</P>
 */
public class OrderItemBean implements Serializable, Cloneable {

    private int id;
    private int produceId;
    private String produceName;
    private double price;
    private double number = 1;
    private String describe;
    /**
     * -1 marks the cached total as stale, so a real total of exactly -1 would be recomputed on the
     * next getTotal call.
     */
    private double total = -1;
    private List<OrderItemBean> subItems;
    private int status;
    private String unit;
    private double plyment;

    private int exceptionType;
    private String reason;

    private Set<String> characters;

    private String input_remark;
    private ProductInfoBean product;

    private boolean gift;

    public int getProduceId() {
        return produceId;
    }

    public String getProduceName() {
        return produceName;
    }

    public double getPrice() {
        return price;
    }

    public ProductInfoBean getProduct() {
        return product;
    }

    public void setProduct(ProductInfoBean product) {
        // Copies id, name, price and unit from the product, and setPrice also clears the cached
        // total. A null product is stored but leaves the copied fields as they were.
        this.product = product;
        if (product != null) {
            setProduceId(product.getId());
            setProduceName(product.getName());
            setPrice(product.getPrice());
            setUnit(product.getUnit());
        }
    }

    public double getNum() {
        return number;
    }

    public void setNum(double num) {
        this.number = num;
        this.total = -1;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public Set<String> getCharacters() {
        return characters;
    }

    public void setCharacters(Set<String> characters) {
        this.characters = characters;
    }

    public String getInput_remark() {
        return input_remark;
    }

    public void setInput_remark(String input_remark) {
        this.input_remark = input_remark;
    }

    public String getRemark() {
        return describe;
    }

    public void setRemark(String remark) {
        this.describe = remark;
    }

    public void setProduceName(String produceName) {
        this.produceName = produceName;
    }

    public void setPrice(double price) {
        this.price = price;
        this.total = -1;
    }

    public void setProduceId(int produceId) {
        this.produceId = produceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getTotal() {
        if (total == -1) {
            // Multiplies BigDecimals built from the two doubles and converts back, so price 2.5
            // and number 3 give 7.5. A value passed to setTotal is returned unchanged until
            // setPrice or setNum clears it.
            total = new BigDecimal(price).multiply(new BigDecimal(number)).doubleValue();
        }
        return total;
    }

    public List<OrderItemBean> getSubItems() {
        if (subItems == null)
            subItems = new ArrayList<OrderItemBean>();
        return subItems;
    }

    public void setSubItems(List<OrderItemBean> subItems) {
        this.subItems = subItems;
    }

    public double getPlyment() {
        return plyment;
    }

    public void setPlyment(double plyment) {
        this.plyment = plyment;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares subItems, characters and
            // product with the original. The class implements Cloneable, so the catch branch is
            // not taken for this class.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrderItemBean)) {
            return super.equals(o);
        }
        OrderItemBean oib = (OrderItemBean) o;
        // Falls back to identity when either product is null, when the other item's product has
        // type 2, or when both ids are positive; otherwise items match on product id and remark.
        if (oib.getProduct() == null || getProduct() == null || oib.getProduct().getType() == 2 || (oib.getId() > 0 && getId() > 0)) {
            return super.equals(o);
        }
        return oib.getProduct().getId() == getProduct().getId() && isDescribeEqual(oib.getRemark());
    }

    @Override
    public int hashCode() {
        // Hashes by product id, so items equal under the product-id rule share a hash; items
        // without a product use the identity hash.
        return getProduct() == null ? super.hashCode() : getProduct().getId();
    }

    private boolean isDescribeEqual(String remark) {
        // Null and empty remarks count as the same, so an item with no remark equals one whose
        // remark is empty.
        if (StringUtils.isEmpty(remark)) {
            return StringUtils.isEmpty(getRemark());
        }

        if (StringUtils.isEmpty(getRemark())) {
            return false;
        }

        return getRemark().equals(remark);
    }
}
