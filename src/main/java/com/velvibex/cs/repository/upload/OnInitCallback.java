/*
 * Receives the outcome of UpLoadPicU.init on the main thread.
 */
package com.velvibex.cs.repository.upload;

/**
 * Result of UpLoadPicU.init.
 */
public interface OnInitCallback {
    public void onSuccess();

    public void onFail();
}
