package com.zoho.accounts.clientframework;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's form POSTs through the OkHttpClient set with IAMClientSDK.setNetworkClient, or a default one.
 */
class NetworkingUtil {
    private static NetworkingUtil sInstance;
    private OkHttpClient httpClient = new OkHttpClient();

    static synchronized NetworkingUtil getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkingUtil();
        }
        return sInstance;
    }

    void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Posts the params as a form and reads the JSON answer. A request that gets no answer throws an
     * IOException whose message is NETWORK_ERROR's name.
     */
    NetworkResponse requestUrlConnection(String url, HashMap<String, String> params, HashMap<String, String> headers) throws IOException, JSONException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        String answer;
        try (okhttp3.Response response = httpClient.newCall(request.build()).execute()) {
            answer = response.body().string();
        } catch (IOException e) {
            throw new IOException(IAMErrorCodes.NETWORK_ERROR.getName(), e);
        }
        return new NetworkResponse(new JSONObject(answer));
    }

    static class NetworkResponse {
        private final JSONObject response;

        NetworkResponse(JSONObject response) {
            this.response = response;
        }

        JSONObject getResponse() {
            return response;
        }
    }
}
