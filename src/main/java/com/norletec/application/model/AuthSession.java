/*
 * Builds a login session from a JSON response and carries it as a serializable bean of tokens,
 * user details, feature flags and popup settings. parse reads every value into locals first and
 * applies all setters in one block at the end. It hands the nested userState and dashboardBanner
 * objects to UserState.parse and ConfigResponse.parse by turning them back into strings. Quick
 * actions are not kept on the session; parsing writes them to the shared
 * AppConstants.selectedItems list as a side effect. String fields default to empty, flags to false
 * and the popup frequency to 0.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norletec.application.utils.AppConstants;

public class AuthSession implements Serializable  {
    private String accessToken = "";
    private String refreshToken = "";
    private String refreshTokenHeader = "";
    private String expiresIn = "";
    private String enrollmentStartDate = "";
    /**
     * Has no initializer, so this stays null until parse reaches its setter block, even when the
     * response has no linkedAccounts key.
     */
    private ArrayList<String> linkedAccounts;
    /**
     * Also null until parse reaches its setters; a failed parse leaves it null.
     */
    private UserState userState;
    private String cdnLink = "";
    private String user = "";
    private String company = "";
    private String companyId = "";
    private String role = "";
    private boolean showLimitsPopup = false;
    private int limitsPopupFrequency = 0;
    private boolean circularTransfer = false;
    private String circularNumber = "";
    private String limitsPopupSentence = "";
    private boolean showMecaniqueFeature =  false;
    /**
     * Starts as an empty ConfigResponse, so a session returned from a failed parse still has a
     * non-null banner.
     */
    ConfigResponse dashboardBanner = new ConfigResponse();
    /**
     * Unlike most fields, parse sets this list part-way through, so it can hold parsed periods
     * even when a later step throws and the remaining setters are skipped.
     */
    ArrayList<String> limitsPopupPeriods= new ArrayList<>();

    public void setEnrollmentStartDate(String enrollmentStartDate) {
        this.enrollmentStartDate = enrollmentStartDate;
    }
    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }


    public void setDashboardBanner(ConfigResponse dashboardBanner) {
        this.dashboardBanner = dashboardBanner;
    }

    public void setLimitsPopupFrequency(int limitsPopupFrequency) {
        this.limitsPopupFrequency = limitsPopupFrequency;
    }

    public void setLimitsPopupSentence(String limitsPopupSentence) {
        this.limitsPopupSentence = limitsPopupSentence;
    }

    public void setLinkedAccounts(ArrayList<String> linkedAccounts) {
        this.linkedAccounts = linkedAccounts;
    }

    public void setLimitsPopupPeriods(ArrayList<String> limitsPopupPeriods) {
        this.limitsPopupPeriods = limitsPopupPeriods;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRefreshTokenHeader(String refreshTokenHeader) {
        this.refreshTokenHeader = refreshTokenHeader;
    }

    public void setRole(String role) {
        this.role = role;
    }


    public void setShowLimitsPopup(boolean showLimitsPopup) {
        this.showLimitsPopup = showLimitsPopup;
    }

    public void setShowMecaniqueFeature(boolean showMecaniqueFeature) {
        this.showMecaniqueFeature = showMecaniqueFeature;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setCircularNumber(String circularNumber) {
        this.circularNumber = circularNumber;
    }

    public void setCircularTransfer(boolean circularTransfer) {
        this.circularTransfer = circularTransfer;
    }


    public String getAccessToken() {
        return accessToken;
    }

    public String getCdnLink() {
        return cdnLink;
    }

    public UserState getUserState() {
        return userState;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getEnrollmentStartDate() {
        return enrollmentStartDate;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public ConfigResponse getDashboardBanner() {
        return dashboardBanner;
    }

    public int getLimitsPopupFrequency() {
        return limitsPopupFrequency;
    }

    public ArrayList<String> getLinkedAccounts() {
        return linkedAccounts;
    }

    public ArrayList<String> getLimitsPopupPeriods() {
        return limitsPopupPeriods;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRefreshTokenHeader() {
        return refreshTokenHeader;
    }

    public String getRole() {
        return role;
    }

    public String getUser() {
        return user;
    }
    public String getCircularNumber() {
        return circularNumber;
    }

    public String getLimitsPopupSentence() {
        return limitsPopupSentence;
    }
    public boolean isCircularTransfer() {
        return circularTransfer;
    }

    public boolean isShowLimitsPopup() {
        return showLimitsPopup;
    }

    public boolean isShowMecaniqueFeature() {
        return showMecaniqueFeature;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCdnLink(String cdnLink) {
        this.cdnLink = cdnLink;
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }






    /**
     * Returns a session for any input: null json or a parse failure gives defaults, because
     * exceptions are caught and printed. Values are collected into locals and written only at the
     * end. An exception in any read, including a quick action element that is not a JSON object,
     * therefore drops every value except limitsPopupPeriods and any change already made to
     * AppConstants.selectedItems.
     */
    public static AuthSession parse(String json){

        AuthSession session= new AuthSession();
        // Collected separately and always passed to setLinkedAccounts, so a session without the
        // key still gets an empty list when parsing succeeds.
        ArrayList<String> ids =  new ArrayList<>();
        UserState userState = new UserState();
        ConfigResponse dashboardBanner = new ConfigResponse();
        if(json!=null){
            try {
                JSONObject jsonObject = new JSONObject(json);

                String accessToken = jsonObject.has("access_token")?jsonObject.getString("access_token"):"";
                boolean showMecaniqueFeature = jsonObject.has("showMecaniqueFeature") ? jsonObject.getBoolean("showMecaniqueFeature") : false;
                // The nested object is turned back into a string because ConfigResponse.parse
                // takes a string; without the key, the empty ConfigResponse created above is kept.
                JSONObject banner = jsonObject.has("dashboardBanner") ? jsonObject.getJSONObject("dashboardBanner") : null;
                dashboardBanner = jsonObject.has("dashboardBanner") ? ConfigResponse.parse(banner.toString()) : dashboardBanner;
                int limitsPopupFrequency = jsonObject.has("limitsPopupFrequency") ? jsonObject.getInt("limitsPopupFrequency") : 0;
                boolean showLimitsPopup = jsonObject.has("showLimitsPopup") ? jsonObject.getBoolean("showLimitsPopup") : false;
                // The payload key showCircularTransfer feeds the circularTransfer field; the names
                // differ between payload and bean.
                boolean circularTransfer = jsonObject.has("showCircularTransfer") ? jsonObject.getBoolean("showCircularTransfer") : false;
                String circularNumber = jsonObject.has("circularNumber") ? jsonObject.getString("circularNumber") : "";
                String limitsPopupSentence = jsonObject.has("limitsPopupSentence") ? jsonObject.getString("limitsPopupSentence") : "";
                String expiresIn = jsonObject.has("expires_in") ? jsonObject.getString("expires_in") : "";
                String refreshToken = jsonObject.has("refresh_token") ? jsonObject.getString("refresh_token") : "";
                String refreshTokenHeader = jsonObject.has("refresh_token_header") ? jsonObject.getString("refresh_token_header") : "";
                // The lookup uses the key enrollementStartDate exactly as written, which differs
                // from the field name.
                String enrollmentStartDate = jsonObject.has("enrollementStartDate") ? jsonObject.getString("enrollementStartDate") : "";


                if (jsonObject.has("linkedAccounts")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("linkedAccounts");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element has its own try, so an entry whose getString call throws is
                        // printed and skipped while the other entries are kept.
                        try {
                            ids.add(jsonArray.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                JSONObject user = jsonObject.has("userState") ? jsonObject.getJSONObject("userState") : null;

                // Same string round trip as the banner: the nested object goes to UserState.parse,
                // and without the key the empty UserState from above is used.
                userState = jsonObject.has("userState") ? UserState.parse(user.toString()) : userState;

                String role = "";
                String company = "";
                String userName = "";
                String companyId = "";

                // Role, company, companyId and user come from the nested userDetails object; each
                // stays empty when that object or its own key is missing.
                if (jsonObject.has("userDetails")) {
                    JSONObject userDetails = jsonObject.getJSONObject("userDetails");
                    role = userDetails.has("role") ? userDetails.getString("role") : "";
                    company = userDetails.has("company") ? userDetails.getString("company") : "";
                    companyId = userDetails.has("companyId") ? userDetails.getString("companyId") : "";
                    userName = userDetails.has("user") ? userDetails.getString("user") : "";
                }
                String cdnLink = jsonObject.has("cdnLink") ? jsonObject.getString("cdnLink") : "";
                // A present but null limitsPopupPeriods is skipped, keeping the session's empty
                // default list. Here an element read failure is not caught locally and aborts the
                // whole parse.
                if(jsonObject.has("limitsPopupPeriods") && !jsonObject.isNull("limitsPopupPeriods")){
                    JSONArray jsonArray = jsonObject.getJSONArray("limitsPopupPeriods");
                    ArrayList<String> strings = new ArrayList<>();

                    for(int i = 0 ; i < jsonArray.length(); i++){
                        strings.add(jsonArray.getString(i));
                    }
                    session.setLimitsPopupPeriods(strings);


                }

                // Only elements with an actionType are collected, in array order: for
                // [{"actionType":"a"},{"id":1},{"actionType":"b"}] the list ends as [a, b].
                // AppConstants.selectedItems is pointed at this list on the first match, so it
                // sees later additions. With no matching element, or no quickActions key, the
                // shared list is left as it was.
                if(jsonObject.has("quickActions") && !jsonObject.isNull("quickActions")){
                    JSONArray jsonArray = jsonObject.getJSONArray("quickActions");
                    ArrayList<String> quickActionList = new ArrayList<>();
                    for(int i = 0 ; i < jsonArray.length(); i++){
                        if(jsonArray.getJSONObject(i)!=null && jsonArray.getJSONObject(i).has("actionType")) {
                            if(jsonArray.getJSONObject(i).has("actionType") && jsonArray.getJSONObject(i).getString("actionType")!=null){
                                quickActionList.add(jsonArray.getJSONObject(i).getString("actionType"));
                                // Quick actions are shared app-wide rather than stored in the session
                                AppConstants.selectedItems = quickActionList;
                            }
                        }
                    }
                }

               // The setters run only after every read above has succeeded; moving them earlier
               // would let a later exception produce a half-filled session.
               session.setAccessToken(accessToken);
                session.setExpiresIn(expiresIn);
                session.setRefreshToken(refreshToken);
                session.setRefreshTokenHeader(refreshTokenHeader);
                session.setLinkedAccounts(ids);
                session.setUserState(userState);
                session.setEnrollmentStartDate(enrollmentStartDate);
                session.setCdnLink(cdnLink);
                session.setCompany(company);
                session.setCompanyId(companyId);
                session.setRole(role);
                session.setUser(userName);
                session.setDashboardBanner(dashboardBanner);
                session.setShowLimitsPopup(showLimitsPopup);
                session.setShowMecaniqueFeature(showMecaniqueFeature);
                session.setLimitsPopupFrequency(limitsPopupFrequency);
                session.setCircularNumber(circularNumber);
                session.setLimitsPopupSentence(limitsPopupSentence);
                session.setCircularTransfer(circularTransfer);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return session;
    }
}
