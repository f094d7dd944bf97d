/*
 * Order request body written only through setters; with no getters, its content leaves the class
 * only by serialising the fields.
 */
package com.obrivia.mobile.bean;

/**
 * 下单请求体 (Gson 按字段名输出)
 */
public class PostPayInfoBean {

    private String buyerUserId;
    /**
     * The amount is a String, so its format is whatever the caller puts in.
     */
    private String totalAmount;
    /**
     * An unset payType stays 0, while each unset String field stays null.
     */
    private int payType;
    private String tradeType;
    private String channel;
    private String memberPriceId;

    public void setBuyerUserId(String buyerUserId) {
        this.buyerUserId = buyerUserId;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMemberPriceId(String memberPriceId) {
        this.memberPriceId = memberPriceId;
    }
}
