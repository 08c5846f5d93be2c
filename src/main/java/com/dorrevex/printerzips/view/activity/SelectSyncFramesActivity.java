package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.SyncFrameAdapter;
import com.dorrevex.printerzips.controller.dialog.LoaderDialog;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;
import com.dorrevex.printerzips.view.fragment.FrameFragment;

import java.util.ArrayList;

/**
 * Lists every sync frame with a checkbox, the printer's five checked, lets the user choose up to
 * five and sends them to the printer.
 */
public class SelectSyncFramesActivity extends BaseActivity implements View.OnClickListener,
        SyncFrameAdapter.FrameItemClickListener, BaseActivity.Messanger, LoaderDialog.UpgradeCompleteListener {
    private static final String TAG = "SelectSyncFrames";
    private static final int MAX_SELECTED = 5;

    private LinearLayout linearLayoutBack, linearLayoutSend;
    private RecyclerView recyclerViewFrames;
    /**
     * Chosen frame ids in the order they were chosen.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private LoaderDialog loaderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sync_frames);
        linearLayoutBack = findViewById(R.id.linearLayoutBack);
        linearLayoutSend = findViewById(R.id.linearLayoutSend);
        recyclerViewFrames = findViewById(R.id.recyclerViewFrames);
        linearLayoutBack.setOnClickListener(this);
        linearLayoutSend.setOnClickListener(this);

        int[] framesFromDevice = getIntent().getIntArrayExtra("FRAMES_FROM_DEVICE");
        ArrayList<StickerSelector> framesList = new ArrayList<>();
        for (int frameId = 1; frameId <= FrameFragment.FRAME_COUNT; frameId++) {
            StickerSelector stickerSelector = new StickerSelector();
            stickerSelector.setPath(FrameFragment.getFramePath(frameId));
            stickerSelector.setStickerId(frameId);
            framesList.add(stickerSelector);
        }
        if (framesFromDevice != null) {
            for (int frameId : framesFromDevice) {
                if (frameId >= 1 && frameId <= FrameFragment.FRAME_COUNT && !selectedIds.contains(frameId)) {
                    framesList.get(frameId - 1).setSelected(true);
                    selectedIds.add(frameId);
                }
            }
        }
        recyclerViewFrames.setAdapter(new SyncFrameAdapter(this, framesList, this, true));
        setPostman(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                break;
            case R.id.linearLayoutSend:
                sendFramesToPrinter();
                break;
        }
    }

    /**
     * A sixth frame is refused: its checkbox is unchecked again.
     */
    @Override
    public void handleImgCheck(int position, StickerSelector stickerSelector, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            if (selectedIds.size() >= MAX_SELECTED) {
                checkBox.setChecked(false);
                Toast.makeText(this, R.string.sync_frame_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedIds.add(stickerSelector.getStickerId());
        } else {
            selectedIds.remove(Integer.valueOf(stickerSelector.getStickerId()));
        }
        stickerSelector.setSelected(checkBox.isChecked());
    }

    /**
     * Queues the add-border operation with the five slot ids joined by commas, 0 for an empty
     * slot (e.g. "7,2,0,0,0"), and shows the loader until the printer answers.
     */
    private void sendFramesToPrinter() {
        ArrayList<String> slots = new ArrayList<>();
        selectedPaths.clear();
        for (int i = 0; i < MAX_SELECTED; i++) {
            slots.add(i < selectedIds.size() ? String.valueOf(selectedIds.get(i)) : "0");
            if (i < selectedIds.size()) {
                selectedPaths.add(FrameFragment.getFramePath(selectedIds.get(i)));
            }
        }
        BluetoothConnController.addOperation(Constants.OPERATION_ADD_BORDER, Constants.OPERATION_NOT_STARTED, TextUtils.join(",", slots));
        sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));

        loaderDialog = new LoaderDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCancelable", false);
        bundle.putStringArrayList("selectedData", selectedPaths);
        loaderDialog.setArguments(bundle);
        loaderDialog.setUpgradeListener(this);
        loaderDialog.show(getSupportFragmentManager(), "dialog");
        getSupportFragmentManager().executePendingTransactions();
        // The loader makes itself the postman when it starts; this screen takes the printer's
        // answer and hands every other message on to the loader.
        setPostman(this);
    }

    @Override
    public void onMessageReceived(int msgType, byte[] data) {
        if (msgType == Constants.RESPONSE_ADD_BORDER) {
            if (loaderDialog != null) {
                loaderDialog.dismiss();
            }
            finish();
        } else if (loaderDialog != null) {
            loaderDialog.onMessageReceived(msgType, data);
        } else if (msgType == 0) {
            finish();
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        finish();
    }

    @Override
    public void onUpgradeComplete(int status) {
        finish();
    }

    @Override
    public void onUpgradeCancel() {
        finish();
    }
}
