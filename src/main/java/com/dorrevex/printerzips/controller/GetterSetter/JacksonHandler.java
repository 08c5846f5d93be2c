package com.dorrevex.printerzips.controller.GetterSetter;

import android.graphics.Bitmap;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.zip.ZipException;

/**
 * Converts request models to JSON and JSON to response models. Fields the models don't declare
 * are skipped, and Bitmap members are never read or written.
 */
public class JacksonHandler {
    private static final String TAG = "JacksonHandler";
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    static {
        mapper.configOverride(Bitmap.class).setIsIgnoredType(true);
    }

    public static String createJson(Object requestModel) throws ZipException {
        try {
            return mapper.writeValueAsString(requestModel);
        } catch (Exception e) {
            throw zipException("createJson", e);
        }
    }

    /**
     * Every failure, a null or malformed text included, comes back as a ZipException.
     */
    public static MasterResponse createResponse(String json, Class<?> type) throws ZipException {
        try {
            return (MasterResponse) mapper.readValue(json, type);
        } catch (Exception e) {
            throw zipException("createResponse", e);
        }
    }

    private static ZipException zipException(String method, Exception e) {
        Log.e(TAG, method + ": " + e.getMessage());
        ZipException zipException = new ZipException(method + ": " + e.getMessage());
        zipException.initCause(e);
        return zipException;
    }
}
