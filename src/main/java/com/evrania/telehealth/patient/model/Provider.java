/*
 * Holds a provider's id, name, title, picture and verification flag as read by Gson, and nests
 * linked providers of the same type under provider_info.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <p>Model object that holds Provider's information.</p>
 */

public final class Provider extends ApiResponse {

    @SerializedName("id")
    private Integer id;

    /**
     * Names default to empty strings, so a missing key prints as nothing rather than the word null
     * when joined; for example, "%s %s" with both absent gives " ".
     */
    @SerializedName("first_name")
    private String firstName = "";

    @SerializedName("last_name")
    private String lastName = "";

    @SerializedName("title")
    private String title;

    @SerializedName("profile_picture")
    private String profilePicture;

    @SerializedName("provider_info")
    private ArrayList<Provider> linkedProviders = new ArrayList<>();

    /**
     * Not mapped from an annotated key; it stays false until setVerified() runs or a verified key
     * is parsed.
     */
    private boolean verified;

    /*** Getters and Setters ***/

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public ArrayList<Provider> getLinkedProviders() {
        return linkedProviders;
    }

    public Integer getId() {
        return id;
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

    public boolean getVerified() {
        return verified;
    }

}
