/*
 * Asks the mac_glob.php endpoint for a device's global rank and passes the outcome to a
 * ResultCallBack. onPreExecute builds the payload, doInBackground posts it through
 * CallAPI.callGet, and onPostExecute unpacks the returned JSON. Because the unpacking happens in
 * onPostExecute, both callback methods run on the main thread.
 */
package com.dorrevex.printerzips.controller.WebAPI;

import android.os.AsyncTask;
import android.util.Log;

import com.dorrevex.printerzips.controller.util.Constants;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class getGlobalRankAPI {
    private static String urlGlobalRank = Constants.urlSchema + "mac_glob.php";
    private static final String TAG = "getGlobalRankAPI";

    public interface ResultCallBack {
        void onGlobalRankSuccess(int responseCode, String rank);

        void onGlobalRankError(int errorCode, String errorMessage);
    }

    /**
     * Posts the mac as JSON and reports the "rank" string from a 200 response. Any other code goes
     * to onGlobalRankError with an empty message. Code 0 there means no HTTP status or body was
     * read; a 200 without a readable rank goes there with code 200 and the parse error.
     */
    public static void getRank(final String macAddress, final ResultCallBack resultCallBack) {
        final String[] data = {null};
        // Holds the raw result JSON from the background thread; onPostExecute receives the same
        // text as s.
        final String[] response = {null};
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    JSONObject object = new JSONObject();
                    object.put("macadd", macAddress);
                    // If this put fails, data[0] stays null, and callGet then returns code 0,
                    // which reaches onGlobalRankError.
                    data[0] = object.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                response[0] = CallAPI.callGet(urlGlobalRank, data[0]).toString();
                return response[0];
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject object = new JSONObject(s);
                    // HttpsURLConnection inherits HTTP_OK, so this is the same 200 that callGet
                    // compares against.
                    if (object.getInt("responseCode") == HttpsURLConnection.HTTP_OK) {
                        // The body must itself be JSON text with a "rank" key, such as
                        // {"rank":"12"}; otherwise a JSONException goes to the catch.
                        JSONObject result = new JSONObject(object.getString("response"));
                        resultCallBack.onGlobalRankSuccess(HttpsURLConnection.HTTP_OK, result.getString("rank"));
                    } else {
                        resultCallBack.onGlobalRankError(object.getInt("responseCode"), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallBack.onGlobalRankError(HttpsURLConnection.HTTP_OK, e.getMessage());
                }
                // The raw reply is logged after the callback has run, on every path.
                Log.e(TAG, "onPostExecute: " + s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
