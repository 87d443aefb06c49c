package com.evrania.telehealth.network;

/**
 * Gets exactly one answer per request, on the main thread.
 */
public interface ResponseListener {

    void onResponse(ApiResponse response);
}
