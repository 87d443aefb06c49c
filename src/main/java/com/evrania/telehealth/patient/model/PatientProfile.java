/*
 * Models patient account data exchanged as JSON through Gson, used both as a parsed reply and as
 * an object built through its setters. A reply can fill auth_token and user_mail at the top level
 * and nest the patient's details under patient_info, itself a PatientProfile, while address fields
 * can also arrive nested under patient_address, again of the same type. Callers must read through
 * the right level: top-level getters return null for keys that were sent only inside a nested
 * object.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

/**
 * <p>Model object that holds Patient details.</p>
 */

public final class PatientProfile extends ApiResponse {

    /**
     * Only a getter exists, so this value comes solely from parsed JSON and cannot be set by
     * calling code.
     */
    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("user_mail")
    private String userMail;

    @SerializedName("patient_info")
    private PatientProfile patientInfo;

    /**
     * Boxed so an unset id stays null; with Gson's default settings null fields are left out when
     * the object is written back to JSON.
     */
    @SerializedName("program_provider_id")
    private Integer programProviderId;

    @SerializedName("provider")
    private Integer provider;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    /**
     * Has both a setter and a getter, so the same object can carry this value in a request built
     * through setters.
     */
    @SerializedName("password")
    private String password;

    /**
     * Stored as the raw string, so any date parsing or formatting happens in calling code.
     */
    @SerializedName("birthday")
    private String birthday;

    @SerializedName("sex")
    private String sex;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("phone")
    private String phone;

    @SerializedName("street_one")
    private String streetOne;

    @SerializedName("street_two")
    private String streetTwo;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("zip")
    private String zip;

    /**
     * Stored exactly as received or set, with no conversion to a time-zone type.
     */
    @SerializedName("time_zone")
    private String timeZone;

    /**
     * Nested object of the same type; its streetOne, city, state and zip are read through
     * getPatientAddress(), not through this object's own address getters.
     */
    @SerializedName("patient_address")
    private PatientProfile patientAddress;

    @SerializedName("profile_picture")
    private String profilePicture;

    /*** Getters and Setters ***/

    public void setProgramProviderId(Integer programProviderId) {
        this.programProviderId = programProviderId;
    }

    public void setProvider(Integer provider) {
        this.provider = provider;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public PatientProfile getPatientInfo() {
        return patientInfo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLastName() {
        return lastName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPassword() {
        return password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setStreetOne(String streetOne) {
        this.streetOne = streetOne;
    }

    public String getSex() {
        return sex;
    }

    public void setStreetTwo(String streetTwo) {
        this.streetTwo = streetTwo;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setState(String state) {
        this.state = state;
    }

    public PatientProfile getPatientAddress() {
        return patientAddress;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getStreetOne() {
        return streetOne;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getStreetTwo() {
        return streetTwo;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Integer getProgramProviderId() {
        return programProviderId;
    }

    public Integer getProvider() {
        return provider;
    }

}
