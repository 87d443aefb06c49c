/*
 * Holds what a video call needs as parsed by Gson: a token, the appointment id and a room id, plus
 * the provider's name, title and picture for display. Only getters exist, so values come solely
 * from parsed JSON.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

/**
 * <p>Model object that holds Video Room information.</p>
 */

public final class VideoRoom extends ApiResponse {

    @SerializedName("token")
    private String token;

    @SerializedName("appointment_id")
    private String appointmentId;

    @SerializedName("room_sid")
    private String roomSid;

    /**
     * Provider fields default to empty strings, so an absent key yields empty text rather than
     * null.
     */
    @SerializedName("provider_name")
    private String providerName = "";

    @SerializedName("provider_profile_picture")
    private String providerProfilePicture = "";

    @SerializedName("provider_title")
    private String providerTitle = "";

    /*** Getters ***/

    public String getToken() {
        return token;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getRoomSid() {
        return roomSid;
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

}
