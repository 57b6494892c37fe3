/*
 * The chosen kind decides what CommonAttentionFrag's confirm button does.
 */
package com.velvibex.overseas.micasdk.ui.common;

public enum CommonAttentionType {
    GUEST_LOGIN_TYPE
}
