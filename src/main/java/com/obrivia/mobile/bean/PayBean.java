/*
 * Carries the pay_data string of an Alipay order answer; it is null until filled.
 */
package com.obrivia.mobile.bean;

/**
 * 支付宝下单结果
 */
public class PayBean {

    private String pay_data;

    public String getPay_data() {
        return pay_data;
    }
}
