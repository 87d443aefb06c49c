/*
 * Carries provider and scheduling details for one appointment, plus the wrappers a reply can hold:
 * video-room objects under data and find_call, a list of upcoming appointments of this same type,
 * and a list of medical records. Most keys mapped from JSON have only getters, while providerId,
 * the provider contact fields, duration and the active flag also have setters, so calling code can
 * fill or change them after parsing. Each list starts empty, so a missing key gives an empty list
 * instead of null.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <p>Model object that holds Provider's information for Appointment Summary</p>
 */

public final class AppointmentSummary extends ApiResponse {

    @SerializedName("id")
    private Integer id;

    @SerializedName("provider_id")
    private Integer providerId;

    @SerializedName("starts_at_date")
    private String startsAtDate;

    @SerializedName("starts_at_time")
    private String startsAtTime;

    @SerializedName("provider_name")
    private String providerName;

    /**
     * Gson reads this exact key, so the value is set only when the JSON uses the same spelling.
     */
    @SerializedName("provider_profile_picutre")
    private String providerProfilePicture;

    @SerializedName("provider_title")
    private String providerTitle;

    /**
     * Both data and find_call are read into VideoRoom objects, whose token, room id and provider
     * fields come from the nested JSON object.
     */
    @SerializedName("data")
    private VideoRoom roomInfo;

    @SerializedName("find_call")
    private VideoRoom findCall;

    @SerializedName("upcoming_appointments")
    private ArrayList<AppointmentSummary> upcomingAppointments = new ArrayList<>();

    @SerializedName("medical_records")
    private ArrayList<MedicalRecord> medicalRecords = new ArrayList<>();

    /**
     * Carry no annotation, so Gson reads them under their own field names if present; otherwise
     * they stay null until the setters below fill them.
     */
    private String providerDescription, providerSpecialty, providerCity,
            providerAddress, providerPhone, providerEmail;

    /**
     * Boxed Integer, so getDuration() returns null before setDuration() runs or a duration key is
     * read, and a caller unboxing it to int must handle that case.
     */
    private Integer duration;

    /**
     * Primitive boolean, so it reads false until setActive() runs or Gson finds an active key.
     */
    private boolean active;

    /*** Getters and Setters ***/

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setProviderDescription(String providerDescription) {
        this.providerDescription = providerDescription;
    }

    public ArrayList<AppointmentSummary> getUpcomingAppointments() {
        return upcomingAppointments;
    }

    public void setProviderSpecialty(String providerSpecialty) {
        this.providerSpecialty = providerSpecialty;
    }

    public Integer getId() {
        return id;
    }

    public void setProviderCity(String providerCity) {
        this.providerCity = providerCity;
    }

    public ArrayList<MedicalRecord> getMedicalRecords() {
        return medicalRecords;
    }

    public void setProviderAddress(String providerAddress) {
        this.providerAddress = providerAddress;
    }

    public VideoRoom getFindCall() {
        return findCall;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public VideoRoom getRoomInfo() {
        return roomInfo;
    }

    public void setProviderEmail(String providerEmail) {
        this.providerEmail = providerEmail;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public String getStartsAtDate() {
        return startsAtDate;
    }

    public String getStartsAtTime() {
        return startsAtTime;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderProfilePicture() {
        return providerProfilePicture;
    }

    public String getProviderTitle() {
        return providerTitle;
    }

    public String getProviderDescription() {
        return providerDescription;
    }

    public String getProviderSpecialty() {
        return providerSpecialty;
    }

    public String getProviderCity() {
        return providerCity;
    }

    public String getProviderAddress() {
        return providerAddress;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public String getProviderEmail() {
        return providerEmail;
    }

    public Integer getDuration() {
        return duration;
    }

    public boolean getActive() {
        return active;
    }

}
