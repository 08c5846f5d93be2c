/*
 * Converts between model objects and JSON through JacksonHandler: a MasterRequest becomes an
 * org.json JSONObject, and a JSON string becomes a MasterResponse of the given class.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import java.util.zip.ZipException;

import org.json.JSONObject;

public class ParseManager {


    /**
     * Returns null when serialization or parsing fails, so callers must check the result before
     * using it.
     */
    public static JSONObject prepareJsonRequest(MasterRequest mRequestModel ) throws ZipException
    {
        JSONObject jsonObject = null;
        try{
            String json = JacksonHandler.createJson(mRequestModel);
            jsonObject = new JSONObject(json);
        }catch(Exception e)
        {
            // on failure the request object stays null
        }
        return jsonObject;
    }

    /**
     * Unlike prepareJsonRequest, this catches nothing, so whatever createResponse throws reaches
     * the caller.
     */
    public static MasterResponse prepareWebServiceResponseObject(Class<?> mClassType, String jsonResponse) throws ZipException
    {
        MasterResponse mMasterResponseMOdel = null;

            mMasterResponseMOdel = JacksonHandler.createResponse(jsonResponse, mClassType);


        return mMasterResponseMOdel ;
    }
}
