/*
 * Serializable user profile read through getters: id, nick name, avatar, sex code, phone and VIP
 * flag.
 */
package com.obrivia.mobile.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserBean implements Serializable {

    private String id;
    private String nick_name;
    private String icon;
    private int sex;
    private String phone;
    private boolean isVip;

    public String getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getIcon() {
        return icon;
    }

    public int getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isVip() {
        return isVip;
    }

    @Override
    public String toString() {
        // Leaves icon, sex and phone out, so a logged UserBean shows only id, nick name and VIP
        // flag.
        return "UserBean{id=" + id + ", nick_name=" + nick_name + ", isVip=" + isVip + "}";
    }
}
