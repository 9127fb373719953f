/*
 * Describes one account with plain fields whose getters and setters only read or write them. The
 * only derived values are GetCalleeName, which falls back from the full name to the user name, and
 * isMale, which checks the gender. Extending RealmObject lets instances be kept in Realm, with id
 * as the primary key. AccountPreference also writes lists of User to preferences as JSON with Gson
 * and matches stored accounts by id, so id is the key in both stores.
 */
package com.fenravo.fenravo.Model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One account: the signed-in student, a dependent or a teacher. Teachers are kept in Realm by
 * id, so the socket can update their status. The twin getters (getFullname/getFullName,
 * getUsername/getUserName) read the same field.
 */
public class User extends RealmObject {

    /**
     * Realm keeps at most one object per primary key value, so two Users with the same id map to
     * one stored object.
     */
    @PrimaryKey
    private String id;
    private String fullName;
    private String userName;
    private String email;
    private String phone;
    private String gender;
    private String avatarurl;
    private String country;
    private String city;
    private String address;
    private String currency;
    private String parent;
    private boolean dependentManager;
    /**
     * AccountPreference.registerData copies this token into its own accessToken preference, so the
     * token must be set on the User before it is registered.
     */
    private String accessToken;
    private boolean mailActivated;
    private boolean mobileActivated;
    private float rate;
    private float assignmentValue;
    private boolean enableVoiceRecording;
    private boolean enableVideoRecording;
    /**
     * Gson writes this out with the stored account. AccountPreference.getSavedAccounts recomputes
     * it on each copy it reads and never writes it back, so the stored value is not used there.
     */
    private boolean currentlyLogged;
    private String search_type;
    /**
     * Boxed, so a missing value stays null rather than false; unboxing getShowPackagesBalance in a
     * condition throws when it is null.
     */
    private Boolean showPackagesBalance;
    private String profession;
    private String certificate;

    // teacher fields
    private String sinchId;
    private String connstatus;
    private boolean logged_in;
    private boolean fav;
    private boolean notified;
    private float totalRate;
    private String nearestSlotTime;
    private String teacherPreferenceLabel;
    private String videoUrl;
    private String brief;
    private String ejaza;
    private String certificates;
    private String languages;

    public String getId() {
        return id;
    }

    /**
     * AccountPreference.indexOf never matches a null id. With a null id, each registerData call
     * appends a new stored account, and putString with null removes the current account key.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFullname() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The name shown for this account: the full name, or the user name when there is none.
     */
    public String GetCalleeName() {
        // Example: a fullName of "" with a userName of "reader1" gives "reader1". If both are null
        // the result is null, so callers that show it must handle null.
        if (fullName == null || fullName.isEmpty())
            return userName;
        return fullName;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * male, female, boy or girl.
     */
    public String getGender() {
        return gender;
    }

    public boolean isMale() {
        // The comparison is case-sensitive, so "Male", null, "female", "girl" and any other value
        // all give false.
        return "male".equals(gender) || "boy".equals(gender);
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The id of the managing account; set for a dependent.
     */
    public String getParent() {
        return parent;
    }

    public boolean isDependentManager() {
        return dependentManager;
    }

    public void setDependentManager(boolean dependentManager) {
        this.dependentManager = dependentManager;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A null token makes registerData call putString with null, which removes the stored token, so
     * AccountPreference.getAccessToken then returns its empty default.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setMailActivated(boolean mailActivated) {
        this.mailActivated = mailActivated;
    }

    public void setMobileActivated(boolean mobileActivated) {
        this.mobileActivated = mobileActivated;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getAssignmentValue() {
        return assignmentValue;
    }

    public boolean isEnableVoiceRecording() {
        return enableVoiceRecording;
    }

    public void setEnableVoiceRecording(boolean enableVoiceRecording) {
        this.enableVoiceRecording = enableVoiceRecording;
    }

    public boolean isEnableVideoRecording() {
        return enableVideoRecording;
    }

    public void setEnableVideoRecording(boolean enableVideoRecording) {
        this.enableVideoRecording = enableVideoRecording;
    }

    /**
     * True for the stored account that is signed in now.
     */
    public boolean isCurrentlyLogged() {
        return currentlyLogged;
    }

    /**
     * getSavedAccounts sets this to false on every account it reads, then to true on the current
     * one before moving that account to the front.
     */
    public void setCurrentlyLogged(boolean currentlyLogged) {
        this.currentlyLogged = currentlyLogged;
    }

    /**
     * email, phone or username: how a transfer recipient was found.
     */
    public String getSearch_type() {
        return search_type;
    }

    public void setSearch_type(String search_type) {
        this.search_type = search_type;
    }

    public Boolean getShowPackagesBalance() {
        return showPackagesBalance;
    }

    public String getProfession() {
        return profession;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getSinchId() {
        return sinchId;
    }

    public void setSinchId(String sinchId) {
        this.sinchId = sinchId;
    }

    public String getConnstatus() {
        return connstatus;
    }

    public void setConnstatus(String connstatus) {
        this.connstatus = connstatus;
    }

    public boolean isLogged_in() {
        return logged_in;
    }

    public void setLogged_in(boolean logged_in) {
        this.logged_in = logged_in;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public float getTotalRate() {
        return totalRate;
    }

    public String getNearestSlotTime() {
        return nearestSlotTime;
    }

    public String getTeacherPreferenceLabel() {
        return teacherPreferenceLabel;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getBrief() {
        return brief;
    }

    /**
     * Ejazas separated by ",&,".
     */
    public String getEjaza() {
        return ejaza;
    }

    public String getCertificates() {
        return certificates;
    }

    /**
     * Languages separated by ",&,".
     */
    public String getLanguages() {
        return languages;
    }
}
