package com.velvibex.overseas.micasdk.config.enums;

/**
 * Key type of FoundationActivity's optional "pay_params" extra. No key is used yet.
 */
public enum PayParamsKey {
}
