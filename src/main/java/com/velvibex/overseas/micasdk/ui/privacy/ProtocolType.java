package com.velvibex.overseas.micasdk.ui.privacy;

/**
 * Names which document the full-screen web page shows: the user agreement or the privacy policy.
 */
public enum ProtocolType {
    AGREEMENT_PROTOCOL,
    PRIVACY_PROTOCOL
}
