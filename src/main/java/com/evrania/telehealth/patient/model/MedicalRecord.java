/*
 * Holds medical record data as parsed by Gson, with one class modelling both a single record value
 * and a wrapper that nests other records. Three named categories each parse into a MedicalRecord,
 * and medical_record_data lists entries of the same type.
 */
package com.evrania.telehealth.patient.model;

import com.evrania.telehealth.network.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <p>Model object that holds Medical Records information.</p>
 */

public final class MedicalRecord extends ApiResponse {

    @SerializedName("medical_record_value")
    private String recordValue;

    /**
     * Each category key holds an object whose medical_record_value, if sent, becomes that nested
     * record's recordValue.
     */
    @SerializedName("pre_existing_conditions")
    private MedicalRecord preExistingConditions;

    @SerializedName("blood_pressure")
    private MedicalRecord bloodPressure;

    @SerializedName("allergies")
    private MedicalRecord allergies;

    @SerializedName("medical_record_data")
    private ArrayList<MedicalRecord> entries = new ArrayList<>();

    /**
     * Not annotated, so Gson would read keys of these exact names; otherwise they remain null
     * until the setters assign them.
     */
    private String recordType, recordDate, recordStatus;

    /*** Getters and Setters ***/

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public ArrayList<MedicalRecord> getEntries() {
        return entries;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public MedicalRecord getPreExistingConditions() {
        return preExistingConditions;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

    public MedicalRecord getBloodPressure() {
        return bloodPressure;
    }

    public MedicalRecord getAllergies() {
        return allergies;
    }

    public String getRecordValue() {
        return recordValue;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

}
