/*
 * Holds the carrier of a number-range lookup; the field can be read and set.
 */
package com.obrivia.mobile.bean;

/**
 * 号码归属 (号段查询结果)
 */
public class Phone {

    private String carrier;

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
