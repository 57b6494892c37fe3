package com.velvibex.overseas.micasdk.base;

/**
 * Common super-interface of the page view interfaces that presenters call back.
 */
public interface IBaseView {
}
