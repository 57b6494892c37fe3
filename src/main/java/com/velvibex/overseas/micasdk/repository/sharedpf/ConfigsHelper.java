/*
 * Holds the SDK's remote configuration in one shared instance and decides whether the
 * announcement, user agreement or privacy protocol must be shown again, by comparing that
 * configuration with values kept through SharedPfConfig. initRemoteConfigs fills the fields from
 * the caller's values and converts the two update times from seconds to milliseconds. The
 * isNeed... checks compare those times with the locally saved ones, and the save.../set...Read
 * methods write the current state back so later checks return false. The agreement file length and
 * MD5 and the language code are cached in fields and loaded from SharedPfConfig on first use.
 * Until initRemoteConfigs runs, every field keeps its declared default.
 */
package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;

public class ConfigsHelper {

    public static final String FILE_SAVED_DEFAULT_MD5 = "-1000";
    public static final String FILE_READ_DEFAULT_MD5 = "-1111";
    public static final Gson gson = new Gson();

    // internal class for singleton
    private static class Singleton
    {
        /**
         * The holder class is initialised by the JVM only on the first getInstance call, which
         * gives one lazily created instance without explicit locking.
         */
        private static final ConfigsHelper INSTANCE = new ConfigsHelper();
    }

    public static ConfigsHelper getInstance()
    {
        return ConfigsHelper.Singleton.INSTANCE;
    }

    private String announce;
    /**
     * Only the value 1 makes isMustRealName return true, so any other number counts as not needed;
     * the default 1 applies until initRemoteConfigs runs.
     */
    private int realSwitch = 1;//1 need, 0 no need
    private String userAgreementUrl;
    private long announceUpdateTimeMS;//13位
    private long agreementUpdateTimeMS;//13位
    private String payHelpNotice = "";
    private int antiAddictionSwitch = 1;//1 need, 0 no need
    private JsonArray gameResJa;
    private String imgVerifyHtmlBaseUrl = "";
    /**
     * Zero doubles as "not loaded yet", so getAgreementFileLength reloads from SharedPfConfig
     * whenever this is 0, including when the saved length really is 0.
     */
    private long agreementFileLength;
    private String agreementFileMd5;
    private boolean isHadAgreePrivacyProtocol = false;
    private String agreePrivacyProtocolVersionFromRemote = "";
    private String languageCode = "";
    private String deleteProtocol = "";
    private String deleteNotice = "";
    private int facebookLoginSwitch = 1;//1 open, 0 close

    private int googleV1LoginSwitch = 0;//1 open, 0 close. Currently, default google V1 login is closed.

    private int checkAgeSwitch = 0;//1 open, 0 close

    /**
     * @param announceUpdateTime time in seconds, stored as milliseconds
     * @param agreementUpdateTime time in seconds, stored as milliseconds
     */
    public void initRemoteConfigs(String announce, int realSwitch, String userAgreementUrl,
            long announceUpdateTime, long agreementUpdateTime, String payHelpNotice,
            int antiAddictionSwitch, JsonArray gameResJa,
            String imgVerifyHtmlBaseUrl,
            String agreePrivacyProtocolVersionFromRemote, String deleteProtocol, String deleteNotice,
            int facebookLoginSwitch,int googleV1LoginSwitch,int checkAgeSwitch)
    {
        this.announce = announce;
        this.realSwitch = realSwitch;
        this.userAgreementUrl = userAgreementUrl;
        // Seconds become milliseconds so they match the values saveAnnounceUpdateTime writes; for
        // example 1700000000 s becomes 1700000000000 ms.
        this.announceUpdateTimeMS = announceUpdateTime*1000;
        this.agreementUpdateTimeMS = agreementUpdateTime*1000;
        this.payHelpNotice = payHelpNotice;
        this.antiAddictionSwitch = antiAddictionSwitch;
        this.gameResJa = gameResJa;
        this.imgVerifyHtmlBaseUrl = imgVerifyHtmlBaseUrl;
        this.agreePrivacyProtocolVersionFromRemote = agreePrivacyProtocolVersionFromRemote;
        this.deleteProtocol = deleteProtocol;
        this.deleteNotice = deleteNotice;
        this.facebookLoginSwitch = facebookLoginSwitch;
        this.googleV1LoginSwitch = googleV1LoginSwitch;
        this.checkAgeSwitch = checkAgeSwitch;
    }

    /**
     * True only when there is announcement text and at least one of these holds: the remote update
     * time is newer than the saved one, the announcement was never marked read, or it was read but
     * isAnnounceLastReadTimeNotToday passes. Example: with a saved time of 1690000000000 and a
     * remote time of 1700000000000 it shows even if read today. The last clause makes a read
     * announcement show again on a later day even without an update.
     */
    public boolean isNeedShowAnnounce(Context context)
    {
        //announce not empty && (updated || not read || (read && readTime not today))
        return StringU.isNotNullOrEmpty(announce) && (SharedPfConfig.getInstance().getAnnounceUpdateTimeLocal(context)<announceUpdateTimeMS
                || SharedPfConfig.getInstance().isAnnounceRead(context)==false || (SharedPfConfig.getInstance().isAnnounceRead(context) && isAnnounceLastReadTimeNotToday(context)));
    }

    /**
     * Together with saveAgreementUpdateTime this is needed for isNeedShowAgreement to turn false;
     * either one alone leaves it true while the other condition still holds.
     */
    public void setAgreementRead(Context context)
    {
        SharedPfConfig.getInstance().setAgreementRead(context);
    }

    /**
     * Writes the remote time in milliseconds, so isNeedDownLoadAgreement then returns false until
     * a later remote time arrives through initRemoteConfigs.
     */
    public void saveAgreementUpdateTime(Context context)
    {
        SharedPfConfig.getInstance().setAgreementUpdateTime(context, agreementUpdateTimeMS);
    }

    public void setAnnounceRead(Context context)
    {
        SharedPfConfig.getInstance().setAnnounceRead(context);
    }

    /**
     * Paired with setAnnounceRead: after both, isNeedShowAnnounce stays false until the remote
     * time grows or the day test in isAnnounceLastReadTimeNotToday passes.
     */
    public void saveAnnounceUpdateTime(Context context)
    {
        SharedPfConfig.getInstance().setAnnounceUpdateTime(context, announceUpdateTimeMS);
    }

    private boolean isAnnounceLastReadTimeNotToday(Context context)
    {
        // Compares the saved read time with now through TimeU.periodDays; any result above 0
        // counts as not today.
        long periodDays = TimeU.periodDays(SharedPfConfig.getInstance().getAnnounceReadTimeLocal(context), System.currentTimeMillis());
        return periodDays>0;
    }

    /**
     * Unlike the announcement there is no daily repeat: once the saved time is at least the remote
     * time and the agreement is marked read, this stays false.
     */
    public boolean isNeedShowAgreement(Context context)
    {
        return SharedPfConfig.getInstance().getAgreementUpdateTimeLocal(context)<agreementUpdateTimeMS
                || SharedPfConfig.getInstance().isAgreementRead(context)==false;
    }

    /**
     * Checks only the time and ignores the read flag, so an unread agreement whose saved time is
     * current needs showing but not downloading.
     */
    public boolean isNeedDownLoadAgreement(Context context)
    {
        return SharedPfConfig.getInstance().getAgreementUpdateTimeLocal(context)<agreementUpdateTimeMS;
    }

    public String getAnnounce()
    {
        return announce;
    }

    public boolean isMustRealName()
    {
        return this.realSwitch==1;
    }

    public String getUserAgreementUrl()
    {
        return userAgreementUrl;
    }

    public boolean isAgreementRead(Context context)
    {
        return SharedPfConfig.getInstance().isAgreementRead(context);
    }

    public boolean isAnnounceRead(Context context) {
        return SharedPfConfig.getInstance().isAnnounceRead(context);
    }

    public long getAgreementFileLength(Context context)
    {
        if (agreementFileLength==0)
        {
            agreementFileLength = SharedPfConfig.getInstance().getAgreementFileLength(context);
        }
        return agreementFileLength;
    }

    /**
     * Updates the in-memory cache and the saved value together, so later getAgreementFileLength
     * calls need no reload.
     */
    public void saveAgreementFileLength(Context context, long length)
    {
        this.agreementFileLength = length;
        SharedPfConfig.getInstance().setAgreementFileLength(context, length);
    }

    public String getAgreementFileMd5(Context context)
    {
        // Null or empty counts as not cached, so the value is fetched from SharedPfConfig on each
        // call until a non-empty MD5 is held.
        if (StringU.isNullOrEmpty(this.agreementFileMd5))
        {
            agreementFileMd5 = SharedPfConfig.getInstance().getAgreementFileMd5(context);
        }
        return agreementFileMd5;
    }

    public void saveAgreementFileMd5(Context context, String md5)
    {
        this.agreementFileMd5 = md5;
        SharedPfConfig.getInstance().setAgreementFileMd5(context, md5);
    }

    public String getPayHelpNotice()
    {
        return payHelpNotice;
    }

    public void setPayHelpNotice(String payHelpNotice)
    {
        this.payHelpNotice = payHelpNotice;
    }

    public boolean isMustAntiAddiction()
    {
        return antiAddictionSwitch==1;
    }

    public JsonArray getGameResJa()
    {
        return gameResJa;
    }

    public void setGameResJa(JsonArray ja)
    {
        this.gameResJa = ja;
    }

    public String getImgVerifyHtmlBaseUrl()
    {
        return imgVerifyHtmlBaseUrl;
    }

    public void setImgVerifyHtmlBaseUrl(String url)
    {
        this.imgVerifyHtmlBaseUrl = url;
    }

    /**
     * Sets the in-memory flag along with the saved one, so isCanGetUserPrivacyInfo then answers
     * from memory without touching SharedPfConfig.
     */
    public void setHadAgreePrivacyProtocol(Context context)
    {
        this.isHadAgreePrivacyProtocol = true;
        SharedPfConfig.getInstance().setHadAgreePrivacyProtocol(context, true);
    }

    /**
     * @return false if need re-agree first time.
     */
    public boolean isHadAgreePrivacyProtocol(Context context)
    {
        // A non-empty remote version that differs from the saved one revokes the earlier agreement
        // in memory and in SharedPfConfig. This must come before the reload below, or a stale true
        // would be read back. An empty remote version skips the check. Example: saved "1" and
        // remote "2" return false until the user agrees again.
        if (StringU.isNotNullOrEmpty(this.agreePrivacyProtocolVersionFromRemote)
                && !SharedPfConfig.getInstance().getAgreePrivacyProtocolVersion(context).equals(this.agreePrivacyProtocolVersionFromRemote))
        {
            //need re-read and re-agree
            this.isHadAgreePrivacyProtocol = false;
            SharedPfConfig.getInstance().setHadAgreePrivacyProtocol(context, false);
        }

        // Only a false in-memory flag is rechecked against SharedPfConfig; a true one is returned
        // as is.
        if (!this.isHadAgreePrivacyProtocol)
        {
            this.isHadAgreePrivacyProtocol = SharedPfConfig.getInstance().isHadAgreePrivacyProtocol(context);
        }
        return this.isHadAgreePrivacyProtocol;
    }

    public void refreshAgreePrivacyProtocolLocalVersion(Context context)
    {
        //Save version. So that next isHadAgreePrivacyProtocol(...) function call can get it from local shared sp.
        if (StringU.isNotNullOrEmpty(this.agreePrivacyProtocolVersionFromRemote))//not null, then need check when next checking has-agree-protocol or read.
        {
            // Once saved, the next isHadAgreePrivacyProtocol call sees equal versions and keeps
            // the agreement instead of revoking it; nothing is saved when the remote version is
            // empty.
            SharedPfConfig.getInstance().setAgreePrivacyProtocolVersion(context, this.agreePrivacyProtocolVersionFromRemote);
        }
    }

    /**
     * 是否可获取用户隐私信息
     */
    public boolean isCanGetUserPrivacyInfo(Context context)
    {
        //Check at first to avoid redundant shared sp.
        if (!this.isHadAgreePrivacyProtocol)
        {
            // Unlike isHadAgreePrivacyProtocol, no version comparison happens here, so a changed
            // remote version revokes access only after that method has run.
            this.isHadAgreePrivacyProtocol = SharedPfConfig.getInstance().isHadAgreePrivacyProtocol(context);
        }
        return this.isHadAgreePrivacyProtocol;
    }

    public String getLanguageCode(Context context) {
        // The lookup order is memory, then SharedPfConfig, then the adapted system locale, then
        // "en", and each non-empty hit is cached in the field. Only setLanguageCode persists a
        // value, so the locale result and "en" are never written to SharedPfConfig here.
        if(StringU.isNotNullOrEmpty(this.languageCode))
        {
            return this.languageCode;
        }

        this.languageCode = SharedPfConfig.getInstance().getLanguageCode(context);
        if(StringU.isNotNullOrEmpty(this.languageCode)){
            return this.languageCode;
        }

        String systemLocaleLanguageCodeAdapted = LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(context);
        if (StringU.isNotNullOrEmpty(systemLocaleLanguageCodeAdapted))
        {
            this.languageCode = systemLocaleLanguageCodeAdapted;
            return systemLocaleLanguageCodeAdapted;
        }

        this.languageCode = "en";
        return "en";
    }

    public void setLanguageCode(Context context, String languageCode) {
        if (StringU.isNullOrEmpty(languageCode))
        {
            return;//not set empty
        }
        // Cached in memory and persisted, so getLanguageCode returns this value first from now on.
        this.languageCode = languageCode;
        SharedPfConfig.getInstance().setLanguageCode(context, languageCode);
    }

    public String getDeleteProtocol() {
        return deleteProtocol;
    }

    public void setDeleteProtocol(String deleteProtocol) {
        this.deleteProtocol = deleteProtocol;
    }

    public String getDeleteNotice() {
        return deleteNotice;
    }

    public void setDeleteNotice(String deleteNotice) {
        this.deleteNotice = deleteNotice;
    }
    public boolean isFacebookLoginSwitchOpen()
    {
        // As with the other switch getters, any value other than exactly 1, such as 2 or -1, is
        // treated as closed.
        return this.facebookLoginSwitch==1;
    }

    public boolean isGoogleV1LoginSwitchOpen() {
        return this.googleV1LoginSwitch==1;
    }

    public boolean isCheckAgeSwitchOpen() {
        return this.checkAgeSwitch==1;
    }
}
