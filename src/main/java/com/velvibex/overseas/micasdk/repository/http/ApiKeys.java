/*
 * Constants shared by the ApiClient classes. Paths are joined to a base URL from the init params
 * by plain concatenation, so they carry no leading slash and the base URL has to end with one. The
 * field-name strings are the JSON keys that ApiClientBase.body writes.
 */
package com.velvibex.overseas.micasdk.repository.http;

/**
 * Request paths (relative to the base URLs) and JSON body field names. The server stand-in reads
 * the same constants, so client and server cannot drift apart.
 */
public final class ApiKeys {
    /**
     * Private constructor: the class only holds constants.
     */
    private ApiKeys() {
    }

    // account base URL
    public static final String GUEST_LOGIN = "account/guestLogin";
    /**
     * Which base URL a path goes to is decided by the ApiClient that posts it, not by these
     * groupings.
     */
    public static final String EMAIL_LOGIN = "account/emailLogin";
    public static final String TOKEN_LOGIN = "account/tokenLogin";
    public static final String THIRD_LOGIN = "account/thirdLogin";
    public static final String USER_INFO = "account/userInfo";
    public static final String BIND_VERIFIED_EMAIL = "account/bindVerifiedEmail";
    public static final String IS_GUEST_EXIST = "account/isGuestExist";
    public static final String GUEST_BIND_EXIST = "account/guestBindExistAccount";
    public static final String GUEST_BIND_NEW = "account/guestBindNewAccount";
    public static final String THIRD_BIND_NEW = "account/thirdBindNewAccount";
    public static final String AGREEMENT_USER = "agreement/user";
    public static final String AGREEMENT_PRIVACY = "agreement/privacy";
    // other base URL
    public static final String REGISTER = "other/register";
    public static final String REGISTER_RESEND = "other/registerResendEmail";
    public static final String CHANGE_PSW = "other/changeOrResetPsw";
    public static final String DELETE_MAIL = "other/sendDeleteVerifyMail";
    public static final String THIRD_DELETE_MAIL = "other/thirdDeleteMail";
    public static final String CHECK_BIRTHDAY = "other/checkBirthday";
    /**
     * getGameResUrls posts this path to the other base URL, while COLLECT_RES below goes to the
     * collect-res base URL.
     */
    public static final String GAME_RES_URLS = "res/gameResUrls";
    // collect-res base URL
    public static final String COLLECT_RES = "res/collectRes";
    // pay base URL
    public static final String PAY_CHECK = "pay/check";
    public static final String PAY_CREATE_ORDER = "pay/createOrder";
    /**
     * The path payConsumePurchase posts to.
     */
    public static final String PAY_CONSUME_LOG = "pay/consumeLog";
    public static final String UPDATE_BIRTHDAY = "pay/updateBirthday";
    // config base URL
    public static final String GET_CONFIGS = "config/getConfigs";

    // body fields
    public static final String TOKEN = "token";
    /**
     * Keys are case-sensitive, e.g. body(TOKEN, t, DEVICE_ID, d) yields {"token":t,"deviceId":d}.
     */
    public static final String DEVICE_ID = "deviceId";
    public static final String LANGUAGE_CODE = "languageCode";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    /**
     * Written as a JSON number because callers pass an int.
     */
    public static final String IMG_CODE = "imgCode";
    public static final String PLATFORM = "platform";
    public static final String THIRD_USER_ID = "thirdUserId";
    public static final String THIRD_TOKEN = "thirdToken";
    public static final String OPEN_ID = "openId";
    /**
     * Also the key for thirdDeleteMail's sunbornId argument.
     */
    public static final String GAME_USER_ID = "gameUserId";
    public static final String BIRTHDAY = "birthday";
    public static final String CUR_RES = "curRes";
    public static final String RES_CONST_LIST = "resConstList";
    public static final String PRODUCT_ID = "productId";
    public static final String GOOGLE_ORDER_ID = "googleOrderId";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    /**
     * Constant names and values differ here: PURCHASE_JSON writes purchaseOriginalJson, and
     * CURRENCY and PRICE write priceCurrencyCode and priceAmount.
     */
    public static final String PURCHASE_JSON = "purchaseOriginalJson";
    public static final String PLAT_USER_ID = "platUserId";
    public static final String PLAT_ORDER_ID = "platOrderId";
    public static final String CURRENCY = "priceCurrencyCode";
    public static final String PRICE = "priceAmount";
    public static final String WORLD_ID = "worldId";
    /** Key of the order id in the create-order reply (PayHelper reads it). */
    public static final String ORDER_ID = "order_id";
}
