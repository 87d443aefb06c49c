/*
 * Holds one appointment as Gson reads it from JSON, with each annotated field taking the value of
 * the key named in its annotation. The same type serves both for a single appointment and for a
 * reply wrapper whose appointment_history list holds more Appointment objects, so one class
 * describes both levels of the payload. Only getters are exposed, so values come solely from
 * parsing and the defaults below.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <p>Model object that holds Appointment information.</p>
 */

public final class Appointment extends ApiResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("reason_for_appointment")
    private String reasonForAppointment;

    @SerializedName("comments")
    private String comments;

    @SerializedName("description")
    private String description;

    @SerializedName("created_by")
    private Integer createdBy;

    @SerializedName("patient_id")
    private Integer patientId;

    @SerializedName("fever")
    private String fever;

    @SerializedName("nausea")
    private String nausea;

    @SerializedName("symptoms")
    private String symptoms;

    @SerializedName("starts_at_date")
    private String startsAtDate;

    @SerializedName("starts_at_time")
    private String startsAtTime;

    @SerializedName("provider_name")
    private String providerName;

    /**
     * Gson matches this key exactly as written, so the field fills only when the server sends that
     * same spelling.
     */
    @SerializedName("provider_profile_picutre")
    private String providerProfilePicture;

    @SerializedName("provider_title")
    private String providerTitle;

    /**
     * Starts as an empty list, so a reply without this key yields an empty history rather than
     * null when Gson builds the object through its no-argument constructor.
     */
    @SerializedName("appointment_history")
    private ArrayList<Appointment> appointmentHistory = new ArrayList<>();

    /**
     * Has no annotation, so Gson maps it by its own field name; when no duration key arrives,
     * every appointment reports this fixed default.
     */
    private String duration = "30 Minutes";

    /*** Getters ***/

    public ArrayList<Appointment> getAppointmentHistory() {
        return appointmentHistory;
    }

    public String getStatus() {
        return status;
    }

    public String getReasonForAppointment() {
        return reasonForAppointment;
    }

    public String getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public String getFever() {
        return fever;
    }

    public String getNausea() {
        return nausea;
    }

    public String getSymptoms() {
        return symptoms;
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

    public String getDuration() {
        return duration;
    }

}
