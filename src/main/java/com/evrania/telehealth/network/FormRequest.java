package com.evrania.telehealth.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request without a body. The answer is parsed with Gson into the given class on the
 * network thread, stamped with the HTTP status and the request id, and delivered on the main
 * looper; an error answer is delivered the same way, so the listener always gets one answer.
 */
public class FormRequest extends Request<ApiResponse> {

    /** The one queue for every request of the app, images included. */
    private static RequestQueue queue;

    private final Context context;
    private final int requestId;
    private final Map<String, String> headers = new HashMap<>();
    private ResponseListener listener;
    private Class<? extends ApiResponse> responseClass;

    public FormRequest(Context context, int method, String url, int requestId) {
        super(method, url, null);
        this.context = context;
        this.requestId = requestId;
        // Answers always come from the server, never from Volley's cache.
        setShouldCache(false);
    }

    /** Returns the shared queue, building it on first use. */
    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void send(ResponseListener listener, Class<? extends ApiResponse> responseClass) {
        this.listener = listener;
        this.responseClass = responseClass;
        getQueue(context).add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        ApiResponse answer = parse(response);
        if (answer == null) {
            // Delivered through deliverError, which keeps the status.
            return Response.error(new ParseError(response));
        }
        return Response.success(answer, null);
    }

    @Override
    protected void deliverResponse(ApiResponse response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        NetworkResponse network = error.networkResponse;
        ApiResponse answer = network == null ? null : parse(network);
        if (answer == null) {
            answer = new ApiResponse();
            answer.setStatusCode(network == null ? 0 : network.statusCode);
            answer.setMessage(error.getMessage() != null ? error.getMessage() : error.toString());
            answer.setRequestId(requestId);
        }
        listener.onResponse(answer);
    }

    /** The body as the response class with status and request id set, or null if unreadable. */
    private ApiResponse parse(NetworkResponse response) {
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String json = new String(response.data, Charset.forName(charset));
            ApiResponse answer = new Gson().fromJson(json, responseClass);
            if (answer != null) {
                answer.setStatusCode(response.statusCode);
                answer.setRequestId(requestId);
            }
            return answer;
        } catch (Exception exception) {
            return null;
        }
    }
}
