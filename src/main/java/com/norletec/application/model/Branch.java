package com.norletec.application.model;

/**
 * A branch, ATM or university branch of the locator, read from the branch feed. The feed's names
 * map onto the branch fields: name and title are one value, x and y are the latitude and
 * longitude, tel is the phone, URL the website, LineExtension the extension, ATMservice the
 * service type and manager the contact. The region is the group the branch was listed under and
 * stands for its city. Texts the screens test start as "".
 */
public class Branch extends BranchDetails {

    public Branch() {
        setTitle("");
        setBranchType("");
        setAddress("");
        setPhone("");
        setAlternatePhone("");
        setExt("");
        setRegion("");
    }

    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }

    public String getType() {
        return getBranchType();
    }

    public void setType(String type) {
        setBranchType(type);
    }

    public void setX(String x) {
        setLatitude(x);
    }

    public void setY(String y) {
        setLongitude(y);
    }

    public void setTel(String tel) {
        setPhone(tel);
    }

    public void setUrl(String url) {
        setWebsite(url);
    }

    public String getExtension() {
        return getExt();
    }

    public void setLineExtension(String extension) {
        setExt(extension);
    }

    public void setAtmService(String atmService) {
        setServiceType(atmService);
    }

    public String getManager() {
        return getContact();
    }

    public void setManager(String manager) {
        setContact(manager);
    }

    public String getAlternateNumber() {
        return getAlternatePhone();
    }

    public String getDetails() {
        return getDescription();
    }

    public String getGroupName() {
        return getRegion();
    }

    @Override
    public String getCity() {
        return getRegion();
    }

    /** The words a search also matches besides the name: the address and the group. */
    public String getKeywords() {
        return getAddress() + " " + getRegion();
    }
}
