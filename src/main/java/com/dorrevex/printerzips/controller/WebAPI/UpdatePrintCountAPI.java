/*
 * Sends a device's MAC address and print count to the mac_insert.php endpoint in the background
 * and only logs the reply. onPreExecute builds the JSON payload, and doInBackground posts it
 * through CallAPI.callGet; a non-empty payload makes that request a POST. onPostExecute logs the
 * resulting JSON text.
 */
package com.dorrevex.printerzips.controller.WebAPI;

import android.os.AsyncTask;
import android.util.Log;

import com.dorrevex.printerzips.controller.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePrintCountAPI {
    private static String urlUpdateCount = Constants.urlSchema + "mac_insert.php";
    private static final String TAG = "UpdatePrintCountAPI";

    public static void updatePrintCount(final String macAddress, final String printCount) {
        Log.e(TAG, "updatePrintCount: mac : " + macAddress + " count : " + printCount);
        // A one-element array lets the anonymous task write the payload in onPreExecute and read
        // it in doInBackground.
        final String[] data = {null};
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                JSONObject dataJsonObject = new JSONObject();
                try {
                    dataJsonObject.put("macadd", macAddress);
                    // Both values are sent as JSON strings, so a count of 12 arrives as "12".
                    dataJsonObject.put("count", printCount);
                    data[0] = dataJsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                JSONObject jsonObject = CallAPI.callGet(urlUpdateCount, data[0]);
                return jsonObject.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e(TAG, "onPostExecute: " + s);


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
