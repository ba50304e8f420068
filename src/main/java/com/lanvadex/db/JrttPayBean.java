/*
 * Plain holder for one order row, with a getter and setter per field and no validation. Unset
 * strings stay null and the numbers stay 0. toString prints every field in declaration order for
 * logging.
 */
package com.lanvadex.db;

/**
 * A paid order kept in tb_jrtt_pay for later reporting; money is in yuan.
 */
public class JrttPayBean {

    /**
     * Row id; it stays 0 until set_id is called.
     */
    private int _id;
    private String orderId;
    private String goodDes;
    private String goodName;
    private String goodId;
    /**
     * Quantity as given; the class enforces no lower bound.
     */
    private int goodNum;
    private String payType;
    /**
     * Whole yuan as an int, so fractions cannot be held; 6 means six yuan.
     */
    private int momey;
    /**
     * Held as a long, with no unit enforced by this class.
     */
    private long createTime;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodDes() {
        return goodDes;
    }

    public void setGoodDes(String goodDes) {
        this.goodDes = goodDes;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getMomey() {
        return momey;
    }

    public void setMomey(int momey) {
        this.momey = momey;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "{ _id=" + _id + ", orderId=" + orderId + ", goodDes=" + goodDes + ", goodName=" + goodName + ", goodId=" + goodId + ", goodNum=" + goodNum + ", payType=" + payType + ", momey=" + momey + ", createTime=" + createTime + " }";
    }
}
