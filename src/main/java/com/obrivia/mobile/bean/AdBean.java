/*
 * Holds one ad record as plain int and String fields with getters and setters. Ints default to 0
 * and strings to null until set, and nothing here validates or interprets the values.
 */
package com.obrivia.mobile.bean;

/**
 * 广告信息
 */

public class AdBean {

    private int adLive;
    private int id;
    /**
     * Both type codes are stored as bare ints next to their strings. Nothing here checks that a
     * type matches its string, so code that reads this bean decides what each code means.
     */
    private int adUrlType;
    private String adUrl;
    private int jumpUrlType;
    private String jumpUrl;
    private int frequency;
    private int shutdownTime;

    public int getAdLive() {
        return adLive;
    }

    public void setAdLive(int adLive) {
        this.adLive = adLive;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdUrlType() {
        return adUrlType;
    }

    public void setAdUrlType(int adUrlType) {
        this.adUrlType = adUrlType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public int getJumpUrlType() {
        return jumpUrlType;
    }

    public void setJumpUrlType(int jumpUrlType) {
        this.jumpUrlType = jumpUrlType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getShutdownTime() {
        return shutdownTime;
    }

    public void setShutdownTime(int shutdownTime) {
        this.shutdownTime = shutdownTime;
    }
}
