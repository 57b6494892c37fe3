/*
 * Each constant names one page; callers pass it to FoundationActivity.startShow to switch the
 * activity to that page.
 */
package com.velvibex.overseas.micasdk.ui;

/**
 * The page FoundationActivity shows.
 */
public enum FragPageEnum {
    ANNOUNCE,
    AUTO_LOGIN,
    LOGIN_PRE,
    LOGIN_GUEST,
    LOGIN_SUNBORN,
    REGISTER,
    FORGET_PSW,
    USER_CENTER,
    CHANGE_PSW,
    GUEST_BIND_A_NEW_ACCOUNT,
    GUEST_BIND_A_EXIST_ACCOUNT,
    THIRD_BIND,
    PAY_JAPAN_BIRTHDAY,
    APP_REVIEW
}
