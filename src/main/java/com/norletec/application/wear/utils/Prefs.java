/*
 * Stores and reads app settings in the private SharedPreferences file "PREFS". It offers generic
 * string and boolean access under the public key constants, plus typed getters and setters for
 * fixed keys. Each setter writes through the single Editor made in the constructor and calls
 * commit. Only the generic string setter and getter pass the PIN key through Cryptography, so the
 * PIN is meant to be written and read through those two methods.
 */
package com.norletec.application.wear.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    static String KEY_IS_SMS = "is_sms";
    public static String KEY_FIRST_TIME = "first_time";
    public static String KEY_IS_CORPORATE = "corporate";
    public static String KEY_PIN = "pin";
    public static String KEY_PHONE = "phone_number";
    public static String KEY_FINGERPRINT = "fingerprint";
    public static String KEY_NAME = "name";
    public static String KEY_CURRENT_ACC_FROM = "CURRENT_ACC_FROM";
    public static String KEY_CURRENT_ACC_TO = "CURRENT_ACC_TO";
    public static String KEY_POS_ACC_FROM = "POS_ACC_FROM";
    public static String KEY_POS_ACC_TO = "POS_ACC_TO";
    public static String KEY_CREDIT_CARD_ACC_FROM = "CREDIT_CARD_ACC_FROM";
    public static String KEY_CREDIT_CARD_ACC_TO = "CREDIT_CARD_ACC_TO";
    public static String KEY_LOAN_ACC_FROM = "LOAN_ACC_FROM";
    public static String KEY_LOAN_ACC_TO = "LOAN_ACC_TO";
    public static String KEY_TDA_ACC_FROM = "TDA_ACC_FROM";
    public static String KEY_TDA_ACC_TO = "TDA_ACC_TO";
    public static String KEY_SWIFT_ACC_FROM = "SWIFT_ACC_FROM";
    public static String KEY_SWIFT_ACC_TO = "SWIFT_ACC_TO";
    public static String BIRTHDAY_KEY = "birthday";
    public static String KEY_USERNAME = "username";
    private static Prefs instance;
    /**
     * Created once per instance and reused by every setter; each put is followed by commit, so no
     * change waits for a later call.
     */
    SharedPreferences.Editor edit;
    SharedPreferences prefs;
    Context activity;
    public static String KEY_REMEMBER_ME = "remember_me";
    public static String KEY_MENU = "menu";
    public static String KEY_ACCESS = "access";
    public static String KEY_LAT = "lat";
    public static String KEY_LONG = "long";
    public static String KEY_ACCTS = "accounts";
    static String KEY_USED_CARS = "used_cars_loans";
    public static String HEADER_BACKGROUND = "header_background";
    public static String BACKGROUND_IMG = "background_img";
    public static String BLURRED_BACKGROUND = "blurred_background";

    public Prefs(Context activity) {
        this.activity = activity;
        // MODE_PRIVATE limits the file to this app; every Prefs object opens the same "PREFS"
        // file, so values written through one are seen through any other.
        prefs = activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        edit = prefs.edit();
    }

    public static Prefs getInstance(Context c) {
        // Returns the stored instance when set, otherwise a new Prefs over the same file, which
        // therefore reads the same data.
        return instance == null ? new Prefs(c) : instance;
    }

    public void setBoolToPrefs(String key, boolean value) {
        // commit saves the change synchronously before returning.
        edit.putBoolean(key, value).commit();
    }

    public boolean getBoolFromPrefs(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setStringToPrefs(String key, String value) {
        // Only the PIN key is passed through encrypt3DES before storage; every other key is stored
        // exactly as given.
        if (key.equals(KEY_PIN)) {
            try {
                value = Cryptography.encrypt3DES("KEY_HERE", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            edit.putString(key, value).commit();
        } else {
            edit.putString(key, value).commit();
        }
    }

    public String getStringFromPrefs(String key) {
        if (key.equals(KEY_PIN)) {
            // An unset or empty PIN returns "" without calling decrypt3DES, and a decryption
            // failure also yields "", so callers cannot tell a missing PIN from one that fails to
            // decrypt.
            if (prefs.getString(KEY_PIN, "").equals("")) {
                return "";
            } else {
                try {
                    return Cryptography.decrypt3DES("KEY_HERE", prefs.getString(KEY_PIN, ""));
                } catch (Exception e) {
                    return "";
                }
            }
        } else {
            // Other keys read back "" when absent.
            return prefs.getString(key, "");
        }
    }

    public void setUsedCarsConstants(String credintials) {
        edit.putString(KEY_USED_CARS, credintials).commit();
    }

    public String getUsedCarsConstants() {
        return prefs.getString(KEY_USED_CARS, "");
    }

    public void setLat(String lat) {
        edit.putString(KEY_LAT, lat).commit();
    }

    public String getLat() {
        // The default is the string "0.0" rather than empty, so a caller can parse it as a number
        // before any location is stored.
        return prefs.getString(KEY_LAT, "0.0");
    }

    public void setLong(String _long) {
        edit.putString(KEY_LONG, _long).commit();
    }

    public String getLong() {
        return prefs.getString(KEY_LONG, "0.0");
    }

    public void setMenu(String menu) {
        edit.putString(KEY_MENU, menu).commit();
    }

    public String getMenu() {
        return prefs.getString(KEY_MENU, "");
    }

    public void setName(String name) {
        edit.putString(KEY_NAME, name).commit();
    }

    public String getName() {
        return prefs.getString(KEY_NAME, "");
    }

    public void setAccountBalancesArray(String credentials) {
        edit.putString(KEY_ACCTS, credentials).commit();
    }

    public String getAccountBalancesArray() {
        return prefs.getString(KEY_ACCTS, "");
    }

    public void setIsSMS(boolean isSMS) {
        edit.putBoolean(KEY_IS_SMS, isSMS).commit();
    }

    public boolean getIsSMS() {
        // Defaults to true when never set, as getIsFirstTime and getIsCorporate do.
        return prefs.getBoolean(KEY_IS_SMS, true);
    }

    public void setIsFirstTime(boolean isFirstTime) {
        edit.putBoolean(KEY_FIRST_TIME, isFirstTime).commit();
    }

    public boolean getIsFirstTime() {
        return prefs.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setIsCorporate(boolean isCorporate) {
        edit.putBoolean(KEY_IS_CORPORATE, isCorporate).commit();
    }

    public boolean getIsCorporate() {
        return prefs.getBoolean(KEY_IS_CORPORATE, true);
    }

}
