package com.dorrevex.printerzips.controller.helper.webservicehandler;

import com.dorrevex.printerzips.controller.WebAPI.CallAPI;

import org.json.JSONObject;

/**
 * Sends a JSON request and hands back the response body.
 */
public class ServiceHandler_json {

    private static final int POST = 2;

    /**
     * POST (2) sends json as the body; another method sends none. Returns the body the server
     * answered with, or null when no answer came.
     */
    public String makeServiceCall(String url, int method, String json) {
        JSONObject result = CallAPI.callGet(url, method == POST ? json : "");
        if (result == null || result.optInt("responseCode") == 0) {
            return null;
        }
        return result.optString("response");
    }
}
