package com.norletec.application.model;

/**
 * The reply to a login or to accepting the terms. The login screens read the same values under
 * different names: status (status code), profile (account type, next step), terms mode (login
 * type, routine arguments), user name, company id, session id (session token) and customer id
 * (customer name).
 */
public class LoginResponse {

    private String status = "";
    private String profile = "";
    private String termsMode = "";
    private String userName = "";
    private String companyId = "";
    private String sessionId = "";
    private String customerId = "";

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfile() {
        return profile;
    }

    public String getAccountType() {
        return profile;
    }

    public String getNextStep() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getTermsMode() {
        return termsMode;
    }

    public String getLoginType() {
        return termsMode;
    }

    public String getRoutineArgs() {
        return termsMode;
    }

    public void setTermsMode(String termsMode) {
        this.termsMode = termsMode;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionToken() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
