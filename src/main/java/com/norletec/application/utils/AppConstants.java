/*
 * Central store of process-wide settings. It holds fixed endpoint URLs and REST path fragments,
 * the key strings used to pass or store values, request codes, and mutable static fields that
 * carry session and screen state between parts of the app. Several constants are built by joining
 * other constants when the class initializes. The non-final statics have no synchronization, so
 * any reader sees whatever was assigned last. They return to the initial values shown here only
 * when the class is loaded again in a new process.
 */
package com.norletec.application.utils;

import android.webkit.SslErrorHandler;

import java.util.ArrayList;

public class AppConstants {

    /**
     * Starts empty and keeps whatever value is assigned last for the life of the process, since it
     * is a static field.
     */
    public static String sessionToken = "";

    public static boolean openDonationAfterLogin = false;

    public static int donationPopupFrequency = 0;

    /**
     * Holds the same text as AUTHENTICATE_LEGACY_PATH, so code using either constant builds the
     * same request path.
     */
    public final static String AUTHENTICATE_PATH = "/user/authenticate";

    public final static String AUTHENTICATE_LEGACY_PATH = "/user/authenticate";

    /**
     * Kept as text, so comparisons must be made against the string "401", not the integer.
     */
    public final static String UNAUTHORIZED_CODE = "401";

    public final static String PFM_ENROLL_PATH = "/user/PFM/enroll";

    public final static String LOGOUT_PATH = "/user/logout";

    public final static String EXPENSES_PATH = "/transactions/expenses";

    /**
     * Same value as TRANSACTIONS_PATH. The trailing slash supplies the separator when a segment is
     * appended, as STATISTICS_PATH does.
     */
    public final static String TRANSACTIONS_ROOT_PATH = "/transactions/";

    /**
     * Ends in a slash so that appending a value directly yields a sub-path.
     */
    public final static String CATEGORY_PATH = "/transactions/category/";

    public final static String TRANSACTIONS_PATH = "/transactions/";

    public final static String BASE_URL = "https://online.bank.example/";

    /**
     * Has no trailing slash, unlike NEW_IB_URL, so joining a path that starts with "/" gives a
     * single separator, e.g. NEW_IB_BASE_URL + LOGOUT_PATH ends in "/New-IB/user/logout".
     */
    public final static String NEW_IB_BASE_URL = "https://online.bank.example/New-IB";

    public final static String NEW_IB_URL = "https://online.bank.example/New-IB/";

    public final static String PFM_ACCOUNTS_PATH = "/user/PFM/accounts";

    /**
     * URLs ending in "?" expect the query string to be appended directly after them.
     */
    public final static String AUTH_URL = "https://online.bank.example/New-IB/ARC/Auth?";

    public final static String CHECK_USER_PATH = "/user/checkUser";

    public final static String SIGN_USER_PATH = "/ARC/signUser";

    public static String sessionId = "";

    public static String cachedUserId = "";

    public static String limitsPopupSentence = "";

    public static String circularNumber = "";

    public static String cachedCookie = "";

    public final static String BROWSER_SERVLET_URL = "https://online.bank.example/New-IB/ARC/Mobile-ARC/servlet/BrowserServlet";

    public final static String DEMO_USER_URL = "https://online.bank.example/DEMO/user/demo";

    public final static String PIN_LOGIN_URL = "https://online.bank.example/New-IB/ARC/PinLogin?";

    public final static String BROWSER_SERVLET_QUERY_URL = "https://online.bank.example/New-IB/ARC/Mobile-ARC/servlet/BrowserServlet?";

    public final static String PORTFOLIO_PATH = "/portfolio";

    public final static String MCC_PATH = "/MCC";

    /**
     * Resolves to "/MCC/categories". MCC_CATEGORY_PATH resolves to "/MCC/category/", which is
     * ready for a trailing segment.
     */
    public final static String MCC_CATEGORIES_PATH = MCC_PATH + "/categories";

    public final static String MCC_CATEGORY_PATH = MCC_PATH + "/category/";

    /**
     * Resolves to "/transactions/statistics", because the root path already ends in a slash.
     */
    public final static String STATISTICS_PATH = TRANSACTIONS_ROOT_PATH + "statistics";

    public final static String KYC_PATH = "/user/KYC";

    public final static String BIND_OOB_URL = "https://online.bank.example/ARC-OOB/unprotected/BindOobServlet?";

    public final static String BIND_PIN_URL = "https://online.bank.example/ARC-OOB/unprotected/BindPinServlet?";

    public final static String OTP_LOGIN_URL = "https://online.bank.example/New-IB/ARC/OtpLogin?";

    public final static String KYC_LOV_PATH = "/lov/kyc";

    public final static String COUNTRIES_PATH = "/lov/countries";

    public final static String COUNTRIES_BY_CODE_PATH = "/lov/countriesByCode";

    public final static String DELETE_IMAGE_PATH = "/deleteImage";

    public final static String UPDATE_IMAGE_PATH = "/updateImage";

    public final static String DELETE_PATH = "/delete";

    public final static String TERMS_URL = "https://online.bank.example/New-IB/ARC-OOB/XBANK/html/termsandconditions.jsp";

    public final static String BUDGET_PATH = "/budget";

    public final static String MONTHLY_PATH = "/monthly";

    /**
     * Same text as BUDGET_PATH.
     */
    public final static String BUDGET_ALT_PATH = "/budget";

    public final static String NOTIFICATION_PATH = "/notification/";

    /**
     * Resolves to "/notification/settings".
     */
    public static final String NOTIFICATION_SETTINGS_PATH = NOTIFICATION_PATH + "settings";

    public final static String VERSION_XML_URL = "https://online.bank.example/Mobile-ARC/v.xml?";

    public final static String FIRST_TIME_REGISTRATION_URL = "https://online.bank.example/New-IB/ARC/firstTimeRegistrationToken?";

    public final static String TOKEN_LOGIN_URL = "https://online.bank.example/New-IB/ARC/TokenLogin?";

    public final static String DEMO_PIN_LOGIN_URL = "https://online.bank.example/DEMO/ARC/PinLogin";

    public final static String TOKEN_AUTH_LOGIN_URL = "https://online.bank.example/New-IB/ARC/TokenAuthLogin?";

    public final static String PFM_BASE_URL = "https://finance.vendor.example/New-IB/";

    public final static String UAT_BASE_URL = "https://test.bank.example/New-IB/";

    public final static String ENROLL_PATH = "/user/enroll";

    public final static String ENROLLMENT_PATH = "/transactions/enrollment";

    /**
     * Both start at zero; limitsPopupFrequency keeps whatever value is assigned last.
     */
    public static int limitsPopupFrequency = 0;

    public static int countryPickerCode = 0;

    /**
     * Not final, so this default and THRESHOLD_HIGH and MAX_CAR_AGE_YEARS can be overwritten at
     * runtime. Readers see the latest assignment.
     */
    public static double THRESHOLD_LOW = 0.2; //Default values

    public static double THRESHOLD_HIGH = 0.3; //Default values

    public static int MAX_CAR_AGE_YEARS = 9; //Default values

    /**
     * Stored as a string, so the leading zero is kept.
     */
    public static String DEFAULT_BRANCH_CODE = "01000000";

    /**
     * Stays null until assigned, so readers must check for null before use. limitsPopupPeriods, by
     * contrast, starts as an empty list.
     */
    public static ArrayList<String> selectedItems = null;

    /**
     * Lookups use the quoted text, not the constant name. Changing a value means data stored under
     * the old text is no longer found under the new one.
     */
    public static final String KYC_BEANS_KEY = "KYC_BEANS";

    public static final String CARDS_BEAN_KEY = "CARDS_BEAN";

    public static final String ACCOUNTS_CHOSEN_KEY = "ACCOUNTS_CHOSEN";

    public static final String ANSWERS_CHILDREN_COUNT_KEY = "ANSWERS_NB_CHILDREN";

    /**
     * The key text differs from the constant name, and lookups match on the text.
     */
    public static final String ANSWERS_CHOSEN_KEY = "ANSWERS_CHOOSED";

    public static final String MCC_COLOR_KEY = "MCC_COLOR";

    public static final String MCC_NAME_KEY = "MCC_NAME";

    public static final String MCC_ID_KEY = "MCC_ID";

    public static final String EXTRA_KEY = "KEY";

    public static ArrayList<String> limitsPopupPeriods = new ArrayList<>();

    public static final String IMAGE_VIEWER_URI_KEY = "image_viewer_uri";

    public static final String IS_CDN_PICTURE_KEY = "is_cdn_picture";

    public static final String CRYPTO_KEY_ALIAS = "pkaesys1";

    public static final String APP_NAME = "MYXBANK";

    public static final String USERNAME_KEY = "USERNAME_KEY";

    public static final String RETAIL_OR_CORPORATE_KEY = "RETAIL_OR_CORPORATE_KEY";

    public static boolean isFirstLaunch = false;

    public static boolean showMecaniqueFeature = false;

    public static boolean showLimitsPopup = false;

    public static boolean isCircularTransfer = false;

    /**
     * Each *_KEY here has an *_INT_KEY twin, so a text form and a numeric form of the same setting
     * can be kept under separate names.
     */
    public static final String CASH_TRX_DAY_KEY = "CASH_TRX_DAY";

    public static final String CASH_TRX_DAY_INT_KEY = "CASH_TRX_DAY_INT";

    public static final String CASH_TRX_WINDOW_KEY = "CASH_TRX_WINDOW";

    public static final String CASH_TRX_WINDOW_INT_KEY = "CASH_TRX_WINDOW_INT";

    public static final String RET_TRX_DAY_KEY = "RET_TRX_DAY";

    public static final String RET_TRX_DAY_INT_KEY = "RET_TRX_DAY_INT";

    public static final String RET_TRX_WINDOW_KEY = "RET_TRX_WINDOW";

    public static final String RET_TRX_WINDOW_INT_KEY = "RET_TRX_WINDOW_INT";

    public static final String IS_FROM_MAIN_MENU_KEY = "is_from_main_menu_bundle";

    public static final String OPEN_BUDGET_FRAGMENT_KEY = "open_budget_fragment";

    public static final String SYNC_ACCOUNTS_KEY = "SYNC_ACCOUNTS";

    public static final String TAB_V1 = "TABV1";

    public static final String TAB_V4 = "TABV4";

    public static final String TAB_V5 = "TABV5";

    public static final String TAB_V6 = "TABV6";

    /**
     * The request codes 105 and 111 differ, so returned results can be told apart by code.
     */
    public static final int REQUEST_CODE_ACCOUNTS = 105;

    public static final int PICKER_REQUEST_CODE = 111;

    /**
     * The type names are non-final statics compared as plain strings.
     */
    public static String RETAIL_STANDARD_TYPE = "RETAIL_STANDARD";

    public static String CORP_STANDARD_TYPE = "CORP_STANDARD";

    public static String RETAIL_FULL_TYPE = "RETAIL_FULL";

    public static String CORP_FULL_TYPE = "CORP_FULL";

    public static String RETAIL_LIMITED_TYPE = "RETAIL_LIMITED";

    public static String BANK_NAME = "XBANK";

    public static String SHARE_NEWS_TITLE = "XBANK Share News";

    public static boolean isPinningEnabled = true;

    public static boolean isTestMode = false;

    public static String MOBILE_OOB_URL = "https://online.bank.example/New-IB/ARC/Mobile-OOB/servlet/BrowserServlet?";

    public static String WEBSITE_URL = "https://www.bank.example/";

    /**
     * Final, but built from the non-final WEBSITE_URL when the class initializes. Reassigning
     * WEBSITE_URL later does not change this or the other URLs built from it below.
     */
    public static final String WEB_SERVICE_URL = WEBSITE_URL + "MobileAppWebService.asmx";

    public static String RSS_FEED_URL = WEBSITE_URL + "mobile-app/RSS.aspx";

    public static String ADD_MEMBER_URL = WEBSITE_URL + "mobile-app/xmlAddMember.aspx";

    public static String BRANCH_LOCATOR_URL = WEBSITE_URL + "mobile-app/xmlBranchLocator.aspx";

    public static String UNIVERSITIES_URL = WEBSITE_URL + "MobileAppWebService.asmx/GetUniversities";

    public static String USEFUL_INFO_URL = WEBSITE_URL + "mobile-app/xmlUsefulInfo.aspx";

    public static String USEFUL_INFO_LTBY_URL = WEBSITE_URL + "mobile-app/xmlUsefulInfoLTBY.aspx";

    public static void ignoreSslErrors(SslErrorHandler handler) {
    }
}
