/*
 * Downloads one URL on a background thread to a fixed file on external storage and reports the
 * outcome to an InterfaceDownloadStatus listener. The constructor's type picks the destination in
 * getOutputMediaFile. doInBackground streams the bytes there and publishes a percent string after
 * each chunk, which onProgressUpdate shows in the passed view. On success doInBackground returns
 * the file path and onPostExecute reports status 1. On failure doInBackground reports status 0
 * itself and returns null, so onPostExecute adds nothing.
 */
package com.dorrevex.printerzips.controller.printer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevex.printerzips.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {

    private final String TAG = "DownloadFileFromURL";
    /**
     * Layout holding the percentage text, the spinner and the done icon; when it is null, progress
     * is simply not shown.
     */
    View currentView;
    Context context;
    InterfaceDownloadStatus statusListener;
    int type; //0 firmware, 1 cnx , 2 tmd, 3 version


    public DownloadFileFromURL(Context context, View view, InterfaceDownloadStatus iDownloadStatus, int type) {
        currentView = view;
        this.context = context;
        this.statusListener = iDownloadStatus;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     */
    @Override
    protected String doInBackground(String... f_url) {
        try {
            // Only the first argument is used as the URL.
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // getting file length
            int lenghtOfFile = connection.getContentLength();
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // A null file, from a folder that could not be created or an unknown type, skips the
            // download and falls through to the error report below.
            File file = getOutputMediaFile(type);
            String f_path = file != null ? file.getAbsolutePath() : null;
            if (f_path != null) {


                // Output stream to write file
                OutputStream output = new FileOutputStream(f_path);

                // Copies in 1024-byte chunks read from the 8 KB buffered input; FileOutputStream
                // overwrites any existing file at the path.
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    
                    // The percentage is computed in long before the cast, e.g. 4096 of 8192 bytes
                    // gives (4096*100)/8192 = 50, sent as "50".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return f_path;
            }
            Log.e(TAG, "doInBackground: Error in File creation");
            // The failure status goes to the listener from this background thread, while the toast
            // is posted to the main looper because it has to be shown on the UI thread.
            statusListener.onDownloadFinish(0, context.getString(R.string.err_in_file_creation));
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.err_in_file_creation, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            // Any exception, from opening the URL through writing the file, reports status 0 with
            // the exception's message, then doInBackground returns null.
            statusListener.onDownloadFinish(0, e.getMessage());
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
        return null;
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage

        String percent = progress[0];
        // The three views are looked up again on every update.
        if (currentView != null) {
            TextView tvPercentage = (TextView) currentView.findViewById(R.id.tvProgressInPercent);
            ImageView imgDownload = (ImageView) currentView.findViewById(R.id.imgDownloadFile);
            ProgressBar progressBar = (ProgressBar) currentView.findViewById(R.id.progressBarSync);
            tvPercentage.setText(progress[0] + "%");
            tvPercentage.setVisibility(View.VISIBLE);
            // Only the exact string "100" switches to the finished look, with the text and spinner
            // hidden and the download icon shown; every other value shows the spinner.
            if (percent.equals("100")) {
                tvPercentage.setVisibility(View.GONE);
                imgDownload.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                imgDownload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

            }
        }


    }

    /**
     * After completing background task
     **/
    @Override
    protected void onPostExecute(String file_url) {

        // Status 1 is the completion code, sent only when doInBackground returned the written file's
        // path; status 0 is sent from doInBackground on an exception or a failed file creation.
        if (file_url != null) {
            statusListener.onDownloadFinish(1, "Download Completed");
        }
    }

    /**
     * Builds the path inside a "lanetteam" folder at the external storage root, creating the
     * folder if it is missing. Returns null when the folder cannot be created, and also for a type
     * outside 0 to 3, since destfile then stays null. The file itself is not created here.
     */
    public File getOutputMediaFile(int type) {
        boolean success = true;
        File destfile = null;
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "lanetteam");
        if (!mediaStorageDir.exists()) {
            success = mediaStorageDir.mkdirs();
        }// end of if

        if (!success) {
            Log.d("DownloadAsync", "failed to create directory");
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String year_str = sdf.format(new Date());
        switch (type) {
            case 0:
                destfile = new File(mediaStorageDir.getPath() + File.separator +
                        context.getResources().getString(R.string.firmware_file_name));
                break;
            case 1:
                destfile = new File(mediaStorageDir.getPath() + File.separator +
                        context.getResources().getString(R.string.cnx_file_name));
                break;
            case 2:
                destfile = new File(mediaStorageDir.getPath() + File.separator +
                        context.getResources().getString(R.string.tmd_file_name));
                break;
            case 3:
                destfile = new File(mediaStorageDir.getPath() + File.separator +
                        context.getResources().getString(R.string.version_file_name));
                break;
        }

        return destfile;
    }

}
