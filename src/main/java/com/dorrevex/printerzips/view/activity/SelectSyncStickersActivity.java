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
import com.dorrevex.printerzips.controller.adapter.StickerHeaderAdapter;
import com.dorrevex.printerzips.controller.dialog.LoaderDialog;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;
import com.dorrevex.printerzips.model.screen.sync.Stickers;

import java.util.ArrayList;

/**
 * Lists every sync sticker with a checkbox, the printer's five checked, lets the user choose up
 * to five and sends them to the printer.
 */
public class SelectSyncStickersActivity extends BaseActivity implements View.OnClickListener,
        StickerHeaderAdapter.StickerHeaderListener, BaseActivity.Messanger, LoaderDialog.UpgradeCompleteListener {
    private static final String TAG = "SelectSyncStickers";
    public static final int STICKER_COUNT = 181;
    private static final int MAX_SELECTED = 5;

    private LinearLayout linearLayoutBack, linearLayoutSend;
    private RecyclerView recyclerViewStickerHeader;
    /**
     * Chosen sticker ids in the order they were chosen.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private LoaderDialog loaderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sync_stickers);
        linearLayoutBack = findViewById(R.id.linearLayoutBack);
        linearLayoutSend = findViewById(R.id.linearLayoutSend);
        recyclerViewStickerHeader = findViewById(R.id.recyclerViewStickerHeader);
        linearLayoutBack.setOnClickListener(this);
        linearLayoutSend.setOnClickListener(this);

        int[] stickersFromDevice = getIntent().getIntArrayExtra("STICKERS_FROM_DEVICE");
        ArrayList<StickerSelector> stickerList = new ArrayList<>();
        for (int stickerId = 1; stickerId <= STICKER_COUNT; stickerId++) {
            StickerSelector stickerSelector = new StickerSelector();
            stickerSelector.setPath("sticker_sync/s" + stickerId + "_160.jpg");
            stickerSelector.setStickerId(stickerId);
            stickerList.add(stickerSelector);
        }
        if (stickersFromDevice != null) {
            for (int stickerId : stickersFromDevice) {
                if (stickerId >= 1 && stickerId <= STICKER_COUNT && !selectedIds.contains(stickerId)) {
                    stickerList.get(stickerId - 1).setSelected(true);
                    selectedIds.add(stickerId);
                }
            }
        }
        Stickers stickers = new Stickers();
        stickers.setStickerName(getString(R.string.str_stickers));
        stickers.setStickerCount(stickerList.size());
        stickers.setArrayListStickerPath(stickerList);
        ArrayList<Stickers> sections = new ArrayList<>();
        sections.add(stickers);
        recyclerViewStickerHeader.setAdapter(new StickerHeaderAdapter(this, sections, this, true));
        setPostman(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                break;
            case R.id.linearLayoutSend:
                sendStickersToPrinter();
                break;
        }
    }

    /**
     * A sixth sticker is refused: its checkbox is unchecked again.
     */
    @Override
    public void handleImgCheckboxClick(int sectionPosition, int position, StickerSelector stickerSelector, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            if (selectedIds.size() >= MAX_SELECTED) {
                checkBox.setChecked(false);
                Toast.makeText(this, R.string.sync_sticker_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedIds.add(stickerSelector.getStickerId());
        } else {
            selectedIds.remove(Integer.valueOf(stickerSelector.getStickerId()));
        }
        stickerSelector.setSelected(checkBox.isChecked());
    }

    /**
     * Queues the add-sticker operation with the five slot ids joined by commas, 0 for an empty
     * slot (e.g. "12,40,3,0,0"), and shows the loader until the printer answers.
     */
    private void sendStickersToPrinter() {
        ArrayList<String> slots = new ArrayList<>();
        selectedPaths.clear();
        for (int i = 0; i < MAX_SELECTED; i++) {
            slots.add(i < selectedIds.size() ? String.valueOf(selectedIds.get(i)) : "0");
            if (i < selectedIds.size()) {
                selectedPaths.add("sticker_sync/s" + selectedIds.get(i) + "_160.jpg");
            }
        }
        BluetoothConnController.addOperation(Constants.OPERATION_ADD_STICKER, Constants.OPERATION_NOT_STARTED, TextUtils.join(",", slots));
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
        if (msgType == Constants.RESPONSE_ADD_STICKER) {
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
