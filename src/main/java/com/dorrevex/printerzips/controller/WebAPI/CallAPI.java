/*
 * Sends one HTTP request through HttpURLConnection and returns its status and body packed in a
 * JSONObject. callGet sets timeouts and headers, picks POST or GET from the payload, and hands
 * either the input stream (status 200) or the error stream (any other status) to getResponseText,
 * which reads it into a string. The result object and the last body text are static fields that
 * every call writes, so each call's placeholder "response" entry is whatever text the previous
 * call left.
 */
package com.dorrevex.printerzips.controller.WebAPI;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CallAPI {
    /**
     * Both timeouts are in milliseconds: 20 s to connect and 10 s between reads. Hitting either
     * throws inside callGet and leaves responseCode at 0.
     */
    public static final int CONNECTION_TIME_OUT = 20000;
    public static final int READ_TIME_OUT = 10000;
    private static JSONObject jsonResult;
    /**
     * Keeps the last body or error text across calls; it starts as "", so only the first call's
     * placeholder is empty.
     */
    private static String response = "";

    /**
     * Reads the whole stream one char at a time with the platform default charset. A null stream
     * gives "". A close failure returns "Message = ...Cause = ..." text in place of the body; a
     * read failure throws an IOException with that text.
     */
    private static String getResponseText(InputStream inStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (inStream != null) {
            BufferedReader reader = null;
            try {
                int cp;
                reader = new BufferedReader(new InputStreamReader(inStream));
                while (true) {
                    // read() yields one UTF-16 char as 0..65535, or -1 at the end of the stream,
                    // so the cast to char loses nothing.
                    cp = reader.read();
                    if (cp != -1) {
                        sb.append((char) cp);
                    } else {
                        // On a failed close the error text replaces the body
                        try {
                            reader.close();
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            sb = new StringBuilder();
                            sb.append("Message = ").append(e.getMessage()).append("Cause = ").append(e.getCause());
                        }
                        return sb.toString();
                    }
                }
            } catch (IOException readException) {
                readException.printStackTrace();
                sb = new StringBuilder();
                sb.append("Message = ").append(readException.getMessage()).append("Cause = ").append(readException.getCause());
                // The reader is closed before rethrowing. If that close also fails, its text
                // replaces the read error text in the thrown message, while the read exception
                // stays the cause.
                if (reader != null) {
                    try {
                        reader.close();
                        inStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                        sb = new StringBuilder();
                        sb.append("Message = ").append(closeException.getMessage()).append("Cause = ").append(closeException.getCause());
                    }
                }
                throw new IOException(sb.toString(), readException);
            } catch (Throwable th) {
                if (reader != null) {
                    try {
                        reader.close();
                        inStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                        new StringBuilder().append("Message = ").append(closeException.getMessage()).append("Cause = ").append(closeException.getCause());
                    }
                }
                throw th;
            }
        }
        // Reached only for a null stream, giving "".
        return sb.toString();
    }

    /**
     * A non-empty payload is sent as a POST body in UTF-8, and an empty one makes a GET. The
     * result always has "responseCode" and "response". A responseCode of 0 means no HTTP status
     * or body was read, and "response" then holds the error.
     */
    public static JSONObject callGet(String MyURL, String payloadStr) {
        try {
            // A new object for each call, preset to code 0, so a failure before the status is read
            // returns 0.
            jsonResult = new JSONObject();
            jsonResult.put("responseCode", 0);
            jsonResult.put("response", response);
            URL url = new URL(MyURL);
            Log.i("CallAPI", "callGet: " + MyURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(CONNECTION_TIME_OUT);
            con.setReadTimeout(READ_TIME_OUT);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Language", "en-US");
            con.setUseCaches(false);
            Log.e("Http Request", url.toString() + " >> " + payloadStr);
            //  Send request
            if (!payloadStr.equals("")) {
                // The method and doOutput must be set before getOutputStream opens the connection.
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(payloadStr);
                writer.flush();
                writer.close();
                os.flush();
                os.close();
            } else {
                con.setRequestMethod("GET");
            }
            // For a GET this is where the request is actually sent, so connection and read
            // timeouts surface here as exceptions.
            int responseCode = con.getResponseCode();
            // Only exactly 200 counts as success. A 201 reads the error stream instead, and if
            // that stream is null the body becomes "".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = getResponseText(con.getInputStream());
                con.disconnect();
                Log.e("Http Responsse Succ :", response);
                jsonResult.put("responseCode", responseCode);
                jsonResult.put("response", response);
            } else
            {
                response = getResponseText(con.getErrorStream());
                con.disconnect();
                Log.e("Http Responsse Error :", response);
                jsonResult.put("responseCode", responseCode);
                jsonResult.put("response", response);}
        } catch (Exception e) {
            e.printStackTrace();
            response = e.toString();
            try {
                jsonResult.put("response", response);
            } catch (Exception ignored) {
            }
        }
        return jsonResult;
    }
}
