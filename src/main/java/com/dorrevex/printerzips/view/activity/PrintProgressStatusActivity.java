/*
 * Shows the images of queued print jobs with their progress and a copy counter. On create it
 * reloads the last image list and percent from shared preferences and draws them. Each printer
 * message from BaseActivity then rebuilds the list from BluetoothConnController.OperationQueue and
 * redraws it through showProgressOnUi. Leaving through either back control writes the list and
 * percent back to preferences for the next visit. GetPrintProgressReceiver updates only the
 * counter text and the total count.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.PrintProgressAdapter;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.printer.Operation;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;

import java.util.ArrayList;

public class PrintProgressStatusActivity extends BaseActivity implements View.OnClickListener, BaseActivity.Messanger {

    private RecyclerView recyclerViewProgressStatus;
    private PrintProgressAdapter printProgressAdapter;
    private TextView text_title, tvPrintStatus;
    private Button button_next;
    private ImageView back_button;
    private GetPrintProgressReceiver printProgressReceiver;
    ArrayList<String> imgUrlList = new ArrayList<>();
    private int progressPercent=0;
    private boolean isErrorOccurred = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        printProgressReceiver = new GetPrintProgressReceiver();
        super.onCreate(savedInstanceState);
        Log.d("##onCreate", "");
        setContentView(R.layout.print_progress_status_layout);
        initializeViews();
        loadPreferences();
        setAdapter();
        // Registered after the views and adapter exist, because every message ends in
        // showProgressOnUi, which uses them.
        super.setPostman(this);
    }

    private void setAdapter() {
        printProgressAdapter = new PrintProgressAdapter(this);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewProgressStatus.setLayoutManager(linearLayoutManager);
        recyclerViewProgressStatus.setAdapter(printProgressAdapter);
        // Draws the state loaded from preferences right away, before any printer message arrives.
        showProgressOnUi(imgUrlList, progressPercent);
    }

    private void initializeViews() {
        recyclerViewProgressStatus = (RecyclerView) findViewById(R.id.recyclerViewProgressStatus);
        text_title = (TextView) findViewById(R.id.text_title);
        tvPrintStatus = (TextView) findViewById(R.id.tvPrintStatus);
        button_next = (Button) findViewById(R.id.button_next);
        back_button = (ImageView) findViewById(R.id.back_button);
        text_title.setText(getString(R.string.print_status));
        button_next.setVisibility(View.GONE);
        String msgPleaseWait = getString(R.string.please_wait_a_while);
        tvPrintStatus.setText(msgPleaseWait);
        back_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                savePreferences();
                finish();
                break;
        }
    }

    public class GetPrintProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //Show Progress
            if (intent.getAction().equals("PRINT_PROGRESS_PERCENT")) {
                System.out.println("PROGRESS PRINT");
                int progress = intent.getExtras().getInt("message");
                int individualPrintCount = intent.getExtras().getInt("INDIVIDUAL_PRINT_COUNT");
                // The counter comes from the controller's static fields, for example "… 2/3" for
                // the second of three copies; the intent extras do not feed it.
                String msg = getString(R.string.msg_num_print_progress)+" "+BluetoothConnController.currentCopyOfImage+"/"+BluetoothConnController.totalCopiesOfCurrentImage;
                tvPrintStatus.setText(msg);
                if (printProgressAdapter != null) {
                    printProgressAdapter.setTotalPrintCounts(BluetoothConnController.printOperationCount);
                }

            }
        }
    }

    @Override
    public void onMessageReceived(int message, byte[] messageData) {
        // Both fields are reset on every message, so the list is rebuilt from the queue each time
        // and the previous list is dropped.
        progressPercent=0;imgUrlList=new ArrayList<>();
        if(message==Constants.RESPONSE_PRINT_PERCENTAGE) {
            // A print that starts after an error lists its images again. Read as a signed byte,
            // so values above 127 come out negative; BaseActivity sends 410 with no data (0).
            isErrorOccurred=false;
            progressPercent=messageData!=null?messageData[0]:0;
        } else if(message==Constants.RESPONSE_PRINT_FINISH){
            Log.d("RESPONSE_PRINT_FINISH"," "+message);
            // A finished print shows 0 progress.
            progressPercent=0;
        } else if(message==Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT){
            // Until the next 410, every message builds an empty list.
            isErrorOccurred=true;
            imgUrlList.clear();
        }
        // Each print operation's parameter is a comma-separated string, and index 5 is taken as
        // the image URL; a string with fewer than six fields throws ArrayIndexOutOfBoundsException
        // here.
        for (Operation operation : BluetoothConnController.OperationQueue) {
            if(operation.getOperationCode()==Constants.OPERATION_PRINT) {
                String params[] = operation.getOperationParameter().split(",");
                String imageUrl=params[5];
                // Empty URLs are skipped, and while isErrorOccurred is true no URL is added at
                // all.
                if(!AppUtil.isStringEmpty(imageUrl) && !isErrorOccurred) {
                    imgUrlList.add(imageUrl);
                }
            }
        }
        showProgressOnUi(imgUrlList, progressPercent);
    }

    /**
     * A non-empty list shows the images; an empty list shows "please wait" while printing, or
     * clears the adapter and shows 0/0 after an error. In any other state only the counter text
     * changes.
     */
    private void showProgressOnUi(ArrayList<String> imgUrlList, int progressPercent) {
        String msg = getString(R.string.msg_num_print_progress)+" "+BluetoothConnController.currentCopyOfImage+"/"+BluetoothConnController.totalCopiesOfCurrentImage;
        tvPrintStatus.setText(msg);
        if (printProgressAdapter != null) {
            if(!AppUtil.isCollectionEmpty(imgUrlList)) {
                printProgressAdapter.setTotalPrintCounts(BluetoothConnController.printOperationCount);
                // The stored value is scaled by 25 for the adapter: 2 becomes 50 and 4 becomes
                // 100.
                printProgressAdapter.setImageAndPrintProgress(imgUrlList,progressPercent*25);
            } else if (Global.printerStatus == Constants.PRINTER_PRINTING) {
                printProgressAdapter.setTotalPrintCounts(BluetoothConnController.printOperationCount);
                printProgressAdapter.setImageAndPrintProgress(imgUrlList,progressPercent*25);
                msg = getString(R.string.please_wait_a_while);
                tvPrintStatus.setText(msg);
            } else if (Global.printerStatus == Constants.PRINTING_ERROR) {
                printProgressAdapter.setTotalPrintCounts(0);
                printProgressAdapter.clearAdapterList();
                msg = getString(R.string.msg_num_print_progress)+" 0/0";
                tvPrintStatus.setText(msg);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same two keys are read back in onRestoreInstanceState.
        outState.putStringArrayList("SELECTED_IMAGE_LIST",imgUrlList);
        outState.putInt("PRINT_PROGRESS_PERCENT",progressPercent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("##onRestoreInsState", "");
        // This runs after onCreate has already drawn the preference values, so the restored fields
        // are not drawn here. They are what savePreferences writes if the user leaves before
        // another message, since any message rebuilds both fields.
        super.onRestoreInstanceState(savedInstanceState);
        imgUrlList = savedInstanceState.getStringArrayList("SELECTED_IMAGE_LIST");
        progressPercent = savedInstanceState.getInt("PRINT_PROGRESS_PERCENT");
    }

    @Override
    public void onMessageBTDisconnected() {
        finish();
    }

    private void loadPreferences(){
        // These preference keys are the ones savePreferences writes, so the screen reopens with
        // the list and percent it was left with.
        imgUrlList = SharePreference.getImageUrlList(this, "PRINTING_URL_LIST");
        progressPercent = SharePreference.getInt(this, "PRINT_PROGRESS_PERCENT");
    }

    private void savePreferences(){
        SharePreference.setImageUrlList(this, "PRINTING_URL_LIST", imgUrlList);
        SharePreference.putInt(this, "PRINT_PROGRESS_PERCENT", progressPercent);
    }

    @Override
    public void onBackPressed() {
        // The on-screen back button saves as well before it finishes.
        savePreferences();
        super.onBackPressed();
    }
}
