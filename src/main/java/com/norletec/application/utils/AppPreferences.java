/*
 * Wraps the app's private SharedPreferences file named "PREFS" with typed getters and setters for
 * session tokens, login details, account selections and feature flags. Callers use either the
 * dedicated save/get pairs, which hard-code their key, or the generic saveValue, getPref,
 * saveBoolean and getBoolean with one of the key constants. Values under pinKey and usernameNewKey
 * pass through AesCipher: saveValue encrypts them and getPref decrypts them. Those two keys must
 * therefore be written through saveValue and read through getPref. Missing string keys read as an
 * empty string, and each boolean getter supplies its own default.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norletec.application.ebanking_activities.enrollement.AesCipher;

public class AppPreferences {

    private static AppPreferences instance;
    /**
     * Shared editor reused by the commit-based setters; commit writes synchronously and returns
     * after the disk write, while the setters that call prefs.edit().apply() update memory at once
     * and write to disk in the background.
     */
    private SharedPreferences.Editor editor;
    /**
     * The key constants are the on-disk names; renaming one makes values saved under the old
     * string unreachable through these methods.
     */
    static final String accessTokenKey = "user_accesstoken";
    static final String expiresInKey = "user_expires_in";
    static final String refreshTokenKey = "user_refresh_token";
    static final String refreshTokenHeaderKey = "user_refresh_token_header";
    static final String enrollmentDateKey = "user_enrollement_date";
    static final String cdnLinkKey = "cdn_link";
    static final String positionWidgetsKey = "position_widgets_3";
    static final String eventsIdsKey = "events_ids";
    static final String portfoliosIdsKey = "portfolios_ids";
    static final String cardsPopupShowKey = "cards_popup_show";

    /**
     * isPfmKey is also read and written by isPfm and savePfm, and isPortfolioKey is read by
     * isPortfolio; within this class the other flag keys are reachable only through the generic
     * saveBoolean and getBoolean.
     */
    public static final String isPfmHiddenKey = "is_pfm_hidden";
    public static final String isPfmKey = "is_pfm";
    public static final String isPortfolioKey = "is_portfolio";
    public static final String isDonationKey = "is_donation";
    static String isSmsKey = "is_sms";
    static String usedCarsLoansKey = "used_cars_loans";
    public static final String isUsdKey = "is_usd";
    public static final String showLimitFrequencyDonationDateKey = "SHOW_LIMIT_FREQUENCY_DONATION_DATE";
    public static final String showLimitFrequencyDateKey = "SHOW_LIMIT_FREQUENCY_DATE";
    public static final String showMecaniqueKey = "PREF_SHOW_MECANIQUE";

    public static String currentAccFromKey = "CURRENT_ACC_FROM";
    public static String currentAccToKey = "CURRENT_ACC_TO";
    public static String creditCardAccFromKey = "CREDIT_CARD_ACC_FROM";
    public static String creditCardAccToKey = "CREDIT_CARD_ACC_TO";
    public static String loanAccFromKey = "LOAN_ACC_FROM";
    public static String loanAccToKey = "LOAN_ACC_TO";
    public static String tdaAccFromKey = "TDA_ACC_FROM";
    public static String tdaAccToKey = "TDA_ACC_TO";
    public static String posAccFromKey = "POS_ACC_FROM";
    public static String posAccToKey = "POS_ACC_TO";
    public static String swiftAccFromKey = "SWIFT_ACC_FROM";
    public static String swiftAccToKey = "SWIFT_ACC_TO";
    public static String keyCardStatementAccFromKey = "KEY_CARD_STATEMENT_ACC_FROM";
    /**
     * The stored name keeps the double underscore exactly; reads and writes must use this same
     * string to reach values already saved under it.
     */
    public static String keyCardStatementAccToKey = "KEY_CARD_STATEMENT_ACC__TO";

    public static String latKey = "lat";
    public static String longKey = "long";
    public static String menuKey = "menu";
    public static String nameKey = "name";
    public static String phoneNumberKey = "phone_number";
    public static String lastLoginKey = "KEY_LAST_LOGIN";
    public static String birthdateKey = "BIRTHDATE";
    public static String birthdateFullKey = "BIRTHDATE_FULL";
    public static String birthdayKey = "BIRTHDAY";
    public static String packageNameKey = "KEY_PACKAGE_NAME";
    public static String cifNumberKey = "KEY_CIF_NUMBER";
    public static String packageExpiryDateKey = "KEY_PACKAGE_EXPIRY_DATE";
    public static String corporateKey = "corporate";
    public static String accountsKey = "accounts";
    public static String fingerprintKey = "fingerprint";
    public static String rememberMeKey = "remember_me";
    public static String usernameKey = "username";
    public static String usernameNewKey = "username_new";
    public static String pinKey = "pin";
    public static String firstTimeKey = "first_time";
    public static String firstTimeAfterUpdateKey = "FIRST_TIME_AFTER_UPDATE";
    public static String backgroundImgKey = "background_img";
    public static String blurredBackgroundKey = "blurred_background";
    public static String headerBackgroundKey = "header_background";
    public static String headerDashboardBackgroundKey = "header_dashboard_background";
    public static String accessKey = "access";
    public static String dateUpdatedKey = "date_updated";

    Context context;
    SharedPreferences prefs;

    /**
     * Opens the private "PREFS" file and one editor for it; if this throws, the stack trace is
     * printed and prefs and editor stay null, and later getters and setters then throw
     * NullPointerException.
     */
    public AppPreferences(Context context) {
        try {
            this.context = context;
            this.prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            editor = prefs.edit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each object returned reads and writes the same "PREFS" file through
     * Context.getSharedPreferences, so values saved through one are visible through another in the
     * same process.
     */
    public static AppPreferences getInstance(Context context) {
        return instance == null ? new AppPreferences(context) : instance;
    }

    /**
     * Defaults to true when the flag has never been saved.
     */
    public boolean isShowMecanique() {
        return this.prefs.getBoolean(showMecaniqueKey, true);
    }

    /**
     * For pinKey and usernameNewKey, decrypts the stored ciphertext with AesCipher, the inverse of
     * saveValue. An absent or empty stored value returns "" without attempting decryption. Any
     * decryption failure also returns "", so callers cannot tell a missing value from an
     * unreadable one.
     */
    public String getPref(String key) {

        if (key.equals(pinKey) || key.equals(usernameNewKey)) {

                if(key.equals(pinKey)) {
                    if (prefs.getString(pinKey, "").equals("")) {
                        return "";
                    }
                    try {
                        return AesCipher.decrypt("AES_KEY_PLACEHOLDER", prefs.getString(pinKey, ""));
                    } catch (Exception e) {
                        return "";
                    }
                } else {
                    if (prefs.getString(usernameNewKey, "").equals("")) {
                        return "";
                    }
                    try {
                        return AesCipher.decrypt("AES_KEY_PLACEHOLDER", prefs.getString(usernameNewKey, ""));
                    } catch (Exception e) {
                        return "";
                    }
                }
        } else {
            // Every other key is returned as stored, or "" if absent; a key holding a non-string
            // value makes getString throw ClassCastException.
            return prefs.getString(key, "");
        }
    }

    public String getDateUpdated(){
        return this.prefs.getString(dateUpdatedKey, "");
    }

    public String getUsedCarsLoans() {
        return this.prefs.getString(usedCarsLoansKey, "");
    }

    public void saveAccessToken(String value) {
        this.prefs.edit().putString(accessTokenKey, value).apply();
    }

    /**
     * Commit-based setters like this one write through the shared editor, so any other changes
     * still pending in that editor are committed along with this value.
     */
    public void saveAccounts(String value) {
        this.editor.putString(accountsKey, value).commit();
    }

    /**
     * Generic boolean writer; pair it with getBoolean using the same key and a matching default.
     */
    public void saveBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value).commit();
    }

    public void saveCif(String value) {
        this.editor.putString(cifNumberKey, value).commit();
    }

    public void saveEnrollmentDate(String value) {
        this.prefs.edit().putString(enrollmentDateKey, value).apply();
    }

    public void saveEventsIds(String value) {
        this.prefs.edit().putString(eventsIdsKey, value).apply();
    }

    public void saveExpiresIn(String value) {
        this.prefs.edit().putString(expiresInKey, value).apply();
    }

    public void saveCorporate(boolean value) {
        this.editor.putBoolean(corporateKey, value).commit();
    }

    public void saveFirstTime(boolean value) {
        this.editor.putBoolean(firstTimeKey, value).commit();
    }

    /**
     * Takes a boxed Boolean; null is unboxed for putBoolean and throws NullPointerException, as in
     * saveCardsPopupShow and saveShowMecanique.
     */
    public void savePfm(Boolean value) {
        this.prefs.edit().putBoolean(isPfmKey, value).apply();
    }

    public void saveSms(boolean value) {
        this.editor.putBoolean(isSmsKey, value).commit();
    }

    public void saveLastLogin(String value) {
        this.editor.putString(lastLoginKey, value).commit();
    }

    public void saveLat(String value) {
        this.editor.putString(latKey, value).commit();
    }

    public void saveLong(String value) {
        this.editor.putString(longKey, value).commit();
    }

    public void saveMenu(String value) {
        this.editor.putString(menuKey, value).commit();
    }

    public void saveName(String value) {
        this.editor.putString(nameKey, value).commit();
    }

    public void savePackageExpiryDate(String value) {
        this.editor.putString(packageExpiryDateKey, value).commit();
    }

    public void savePackageName(String value) {
        this.editor.putString(packageNameKey, value).commit();
    }

    public void savePortfoliosIds(String value) {
        this.editor.putString(portfoliosIdsKey, value).commit();
    }

    public void savePositionWidgets(String value) {
        this.prefs.edit().putString(positionWidgetsKey, value).apply();
    }

    public void saveCdnLink(String value) {
        this.prefs.edit().putString(cdnLinkKey, value).apply();
    }

    public void saveRefreshToken(String value) {
        this.prefs.edit().putString(refreshTokenKey, value).apply();
    }

    public String getAccessToken() {
        return this.prefs.getString(accessTokenKey, "");
    }

    public void saveRefreshTokenHeader(String value) {
        this.prefs.edit().putString(refreshTokenHeaderKey, value).apply();
    }

    public String getAccounts() {
        return this.prefs.getString(accountsKey, "");
    }

    public void saveCardsPopupShow(Boolean value) {
        this.prefs.edit().putBoolean(cardsPopupShowKey, value).apply();
    }

    /**
     * Unlike the dedicated is... getters, this lets the caller choose the default returned when
     * the key is absent.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public void saveShowMecanique(Boolean value) {
        this.prefs.edit().putBoolean(showMecaniqueKey, value).apply();
    }

    public String getCif() {
        return this.prefs.getString(cifNumberKey, "");
    }

    /**
     * Generic string writer. pinKey and usernameNewKey values are encrypted with AesCipher before
     * storage so that getPref can decrypt them; every other key is stored as given. The write is
     * committed synchronously through the shared editor.
     */
    public void saveValue(String key, String value){

        if (key.equals(pinKey) || key.equals(usernameNewKey)) {
            try {
                value = AesCipher.encrypt("AES_KEY_PLACEHOLDER", value);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        this.editor.putString(key, value).commit();
    }

    public String getEnrollmentDate() {
        return this.prefs.getString(enrollmentDateKey, "");
    }

    public void saveDateUpdated(String value){
        this.prefs.edit().putString(dateUpdatedKey, value).apply();
    }

    public String getEventsIds() {
        return this.prefs.getString(eventsIdsKey, "");
    }

    public void saveUsedCarsLoans(String value) {
        this.editor.putString(usedCarsLoansKey, value).commit();
    }

    public String getExpiresIn() {
        return this.prefs.getString(expiresInKey, "");
    }

    /**
     * Missing flags read as true here and in isFirstTime, isSms, isCardsPopupShow and
     * isShowMecanique, but as false in isPfm and isPortfolio. Changing a default changes behaviour
     * for users who never saved the flag.
     */
    public boolean isCorporate() {
        return this.prefs.getBoolean(corporateKey, true);
    }

    public boolean isFirstTime() {
        return this.prefs.getBoolean(firstTimeKey, true);
    }

    public boolean isPfm() {
        return this.prefs.getBoolean(isPfmKey, false);
    }

    public boolean isPortfolio() {
        return this.prefs.getBoolean(isPortfolioKey, false);
    }

    public boolean isSms() {
        return this.prefs.getBoolean(isSmsKey, true);
    }

    public String getLastLogin() {
        return this.prefs.getString(lastLoginKey, "");
    }

    /**
     * Latitude and longitude are kept as strings and default to "0.0", so parsing them yields 0.0
     * rather than failing when nothing was saved.
     */
    public String getLat() {
        return this.prefs.getString(latKey, "0.0");
    }

    public String getLong() {
        return this.prefs.getString(longKey, "0.0");
    }

    public String getMenu() {
        return this.prefs.getString(menuKey, "");
    }

    public String getName() {
        return this.prefs.getString(nameKey, "");
    }

    public String getPackageExpiryDate() {
        return this.prefs.getString(packageExpiryDateKey, "");
    }

    public String getPackageName() {
        return this.prefs.getString(packageNameKey, "");
    }

    public String getPortfoliosIds() {
        return this.prefs.getString(portfoliosIdsKey, "");
    }

    public String getPositionWidgets() {
        return this.prefs.getString(positionWidgetsKey, "");
    }

    public String getCdnLink() {
        return this.prefs.getString(cdnLinkKey, "");
    }

    public String getRefreshToken() {
        return this.prefs.getString(refreshTokenKey, "");
    }

    public String getRefreshTokenHeader() {
        return this.prefs.getString(refreshTokenHeaderKey, "");
    }

    public boolean isCardsPopupShow() {
        return this.prefs.getBoolean(cardsPopupShowKey, true);
    }
}
