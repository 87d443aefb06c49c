package com.evrania.telehealth.network;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every server answer: the request it answers, the HTTP status and the server's message.
 * The JSON names differ from the models' own ("status" belongs to Appointment).
 */
public class ApiResponse {

    /** The id the request was built with; never read from or written to JSON. */
    private transient Integer requestId;

    @SerializedName("status_code")
    private Integer statusCode;

    @SerializedName("message")
    private String message;

    public ApiResponse() {
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** True for a 2xx status. */
    public boolean isSuccess() {
        return statusCode != null && statusCode >= 200 && statusCode <= 299;
    }
}
