/*
 * Holds one family member's id, name, relationship, birthday and picture as read by Gson, and
 * doubles as the wrapper whose data key lists more members. Setters let calling code build or edit
 * a member before it is sent or shown.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <p>Model object that holds Family Member information.</p>
 */

public final class FamilyMember extends ApiResponse {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("relationship")
    private String relationship;

    /**
     * Kept as the raw string the server sends; the member list adapter formats it for display and
     * treats null or empty as no date.
     */
    @SerializedName("birthday")
    private String birthday;

    @SerializedName("profile_picture")
    private String profilePicture;

    /**
     * Starts empty, so a reply without a data key still gives a member list to iterate.
     */
    @SerializedName("data")
    private ArrayList<FamilyMember> members = new ArrayList<>();

    /*** Getters and Setters ***/

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<FamilyMember> getMembers() {
        return members;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public Integer getId() {
        return id;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

}
