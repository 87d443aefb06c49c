/*
 * Describes one grant of medical record access, with the id it was given to, its start and end
 * dates, and the provider's name, title and picture. It also serves as the reply wrapper whose
 * data, medical_records and provider_info keys hold lists. The access list adapter reads each
 * entry to fill one row and passes recordAccessGivenTo to its cancel callback.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <p>Model object that holds Record Access information.</p>
 */

public final class RecordAccess extends ApiResponse {

    /**
     * With both names absent, the adapter's "%s %s" format yields a single space instead of "null
     * null".
     */
    @SerializedName("first_name")
    private String firstName = "";

    @SerializedName("last_name")
    private String lastName = "";

    /**
     * Boxed Integer; the adapter hands it to a callback that takes an int, so it is unboxed at
     * that point.
     */
    @SerializedName("record_access_given_to")
    private Integer recordAccessGivenTo;

    @SerializedName("record_access_start_date")
    private String recordAccessStartDate;

    @SerializedName("record_access_end_date")
    private String recordAccessEndDate;

    @SerializedName("title")
    private String title;

    @SerializedName("profile_picture")
    private String profilePicture;

    @SerializedName("data")
    private ArrayList<RecordAccess> accessList = new ArrayList<>();

    @SerializedName("medical_records")
    private ArrayList<RecordAccess> medicalRecords =  new ArrayList<>();

    /**
     * Typed as Provider, not RecordAccess, so each entry carries a provider's id, names, title and
     * picture.
     */
    @SerializedName("provider_info")
    private ArrayList<Provider> providerInfo = new ArrayList<>();

    /*** Getters and Setters ***/

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public ArrayList<RecordAccess> getAccessList() {
        return accessList;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public ArrayList<RecordAccess> getMedicalRecords() {
        return medicalRecords;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getRecordAccessGivenTo() {
        return recordAccessGivenTo;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getRecordAccessStartDate() {
        return recordAccessStartDate;
    }

    public String getRecordAccessEndDate() {
        return recordAccessEndDate;
    }

    public ArrayList<Provider> getProviderInfo() {
        return providerInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

}
