/*
 * Sends a Volley request with a JSON object as its body. The three-argument send stores the body
 * and then queues through FormRequest's send. getBody turns that body into UTF-8 bytes, and
 * getBodyContentType labels it as JSON.
 */
package com.evrania.telehealth.network;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A FormRequest that carries a JSON body.
 */
public class JsonRequest extends FormRequest {

    private JSONObject body;

    public JsonRequest(Context context, int method, String url, int requestId) {
        super(context, method, url, requestId);
    }

    public void send(ResponseListener listener, JSONObject body, Class<? extends ApiResponse> responseClass) {
        this.body = body;
        send(listener, responseClass);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
