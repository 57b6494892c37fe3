package com.velvibex.cs.sdk;

/**
 * Results of the customer-service library for the game.
 */
public interface OnCSCallback {
    /**
     * Answer of CSLib.queryUnreadMsg: true when staff replied and the user has not read it yet.
     */
    public void onHaveNewMsg(boolean isHaveNewMsg);
}
