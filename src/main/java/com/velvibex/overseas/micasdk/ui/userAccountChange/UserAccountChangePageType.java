package com.velvibex.overseas.micasdk.ui.userAccountChange;

/**
 * The forms of UserAccountChangeFrag, and the flows of VerifyEmailFrag.
 */
public enum UserAccountChangePageType {
    U_A_C_PAGE_TYPE_REGISTER,
    U_A_C_PAGE_TYPE_FORGET_PSW,
    U_A_C_PAGE_TYPE_CHANGE_PSW,
    U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW,
    U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST,
    U_A_C_PAGE_TYPE_THIRD_BIND,
    //注册时发现设备已有游客，注册改为游客绑定新账号
    U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER,
}
