/*
 * Holds one membership plan as strings and a boolean, with getters and setters. It implements
 * Serializable so an instance can go through Java object serialization; every field is a String or
 * a boolean, and both can be serialized.
 */
package com.obrivia.mobile.bean;

import java.io.Serializable;

/**
 * Vip会员信息
 */

public class VipBean implements Serializable {


    private String id;
    private String member_type;
    /**
     * All three prices are kept as unparsed strings, so any arithmetic or comparison needs the
     * caller to parse them first. Null values stay null, because nothing here converts or checks
     * them.
     */
    private String member_price;
    private String memo;
    /**
     * The boolean accessors for this field are isIf_first and setIf_first, so code that looks them
     * up by name must use those exact names.
     */
    private boolean if_first;
    private String first_price;
    private String discount_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMember_type() {
        return member_type;
    }

    public void setMember_type(String member_type) {
        this.member_type = member_type;
    }

    public String getMember_price() {
        return member_price;
    }

    public void setMember_price(String member_price) {
        this.member_price = member_price;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFirst_price() {
        return first_price;
    }

    public void setFirst_price(String first_price) {
        this.first_price = first_price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public boolean isIf_first() {
        return if_first;
    }

    public void setIf_first(boolean if_first) {
        this.if_first = if_first;
    }
}
