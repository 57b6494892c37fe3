/*
 * Persists announce, agreement, privacy-consent and language state in one private preferences
 * file, with one key per value, behind a lazily built singleton. Each getter reads the file anew
 * and each setter writes through apply, so the object holds no state of its own and a value set by
 * one call is seen by the next. Missing keys read as 0, false, "" or
 * ConfigsHelper.FILE_SAVED_DEFAULT_MD5, so a fresh install looks as if nothing was read, agreed or
 * chosen.
 */
package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared-preferences store of the agreement, announce, privacy and language state that
 * ConfigsHelper reads. Times are epoch milliseconds.
 */
public class SharedPfConfig {

    /**
     * Lazy holder: INSTANCE is built the first time getInstance touches this class, and only once,
     * under the JVM's class-initialization rules.
     */
    private static class SingleHolder {
        private static final SharedPfConfig INSTANCE = new SharedPfConfig();
    }

    public static SharedPfConfig getInstance() {
        return SingleHolder.INSTANCE;
    }

    private SharedPfConfig() {
    }

    /**
     * Every accessor below uses this file name; renaming it or any key leaves values already saved
     * on devices unread.
     */
    private static final String SP_NAME = "mts_sp_config";
    private static final String ANNOUNCE_UPDATE_TIME = "announce_update_time";
    private static final String ANNOUNCE_READ = "announce_read";
    private static final String ANNOUNCE_READ_TIME = "announce_read_time";
    private static final String AGREEMENT_UPDATE_TIME = "agreement_update_time";
    private static final String AGREEMENT_READ = "agreement_read";
    private static final String AGREEMENT_FILE_LENGTH = "agreement_file_length";
    private static final String AGREEMENT_FILE_MD5 = "agreement_file_md5";
    private static final String HAD_AGREE_PRIVACY = "had_agree_privacy";
    private static final String AGREE_PRIVACY_VERSION = "agree_privacy_version";
    private static final String LANGUAGE_CODE = "language_code";

    /**
     * Looked up on each call from the given context, so callers keep no reference; Android hands
     * back the same preferences object for the same name within a process.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public long getAnnounceUpdateTimeLocal(Context context) {
        // 0 means no announce update time was ever stored.
        return sp(context).getLong(ANNOUNCE_UPDATE_TIME, 0);
    }

    public void setAnnounceUpdateTime(Context context, long ms) {
        sp(context).edit().putLong(ANNOUNCE_UPDATE_TIME, ms).apply();
    }

    public boolean isAnnounceRead(Context context) {
        return sp(context).getBoolean(ANNOUNCE_READ, false);
    }

    /** Marks the announce read and records now as the read time. */
    public void setAnnounceRead(Context context) {
        // Both values go through one editor, so they are applied together; apply returns before
        // the disk write ends.
        sp(context).edit().putBoolean(ANNOUNCE_READ, true).putLong(ANNOUNCE_READ_TIME, System.currentTimeMillis()).apply();
    }

    public long getAnnounceReadTimeLocal(Context context) {
        return sp(context).getLong(ANNOUNCE_READ_TIME, 0);
    }

    public void setAgreementRead(Context context) {
        sp(context).edit().putBoolean(AGREEMENT_READ, true).apply();
    }

    public boolean isAgreementRead(Context context) {
        return sp(context).getBoolean(AGREEMENT_READ, false);
    }

    public void setAgreementUpdateTime(Context context, long ms) {
        sp(context).edit().putLong(AGREEMENT_UPDATE_TIME, ms).apply();
    }

    public long getAgreementUpdateTimeLocal(Context context) {
        return sp(context).getLong(AGREEMENT_UPDATE_TIME, 0);
    }

    public long getAgreementFileLength(Context context) {
        return sp(context).getLong(AGREEMENT_FILE_LENGTH, 0);
    }

    public void setAgreementFileLength(Context context, long length) {
        sp(context).edit().putLong(AGREEMENT_FILE_LENGTH, length).apply();
    }

    public String getAgreementFileMd5(Context context) {
        // A file that was never saved reads as that constant rather than null.
        return sp(context).getString(AGREEMENT_FILE_MD5, ConfigsHelper.FILE_SAVED_DEFAULT_MD5);
    }

    public void setAgreementFileMd5(Context context, String md5) {
        sp(context).edit().putString(AGREEMENT_FILE_MD5, md5).apply();
    }

    /**
     * Unlike setAnnounceRead and setAgreementRead, this takes the value, so it can also set
     * consent back to false.
     */
    public void setHadAgreePrivacyProtocol(Context context, boolean agreed) {
        sp(context).edit().putBoolean(HAD_AGREE_PRIVACY, agreed).apply();
    }

    public boolean isHadAgreePrivacyProtocol(Context context) {
        return sp(context).getBoolean(HAD_AGREE_PRIVACY, false);
    }

    /** Never null: "" when nothing was agreed yet. */
    public String getAgreePrivacyProtocolVersion(Context context) {
        return sp(context).getString(AGREE_PRIVACY_VERSION, "");
    }

    public void setAgreePrivacyProtocolVersion(Context context, String version) {
        sp(context).edit().putString(AGREE_PRIVACY_VERSION, version).apply();
    }

    /** "" when no language was chosen. */
    public String getLanguageCode(Context context) {
        return sp(context).getString(LANGUAGE_CODE, "");
    }

    public void setLanguageCode(Context context, String languageCode) {
        sp(context).edit().putString(LANGUAGE_CODE, languageCode).apply();
    }
}
