/*
 * Holds a membership flag and its expiry time as an unparsed string; these default to false and
 * null until set.
 */
package com.obrivia.mobile.bean;

public class CommonBean {

    private boolean isVip;
    private String overTime;//会员到期时间

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }
}
