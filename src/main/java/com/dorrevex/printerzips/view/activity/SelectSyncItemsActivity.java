package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.dialog.LoaderDialog;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;

import java.util.ArrayList;

/**
 * The sync pickers: lists every sticker or frame with a checkbox, the printer's five checked, lets
 * the user choose up to five and sends them to the printer. A subclass gives its layout, the
 * intent extra with the printer's ids, the number of items, the limit message, the add operation
 * and its reply, each item's asset path and the list's adapter.
 */
public abstract class SelectSyncItemsActivity extends BaseActivity implements View.OnClickListener,
        BaseActivity.Messanger, LoaderDialog.UpgradeCompleteListener {
    private static final int MAX_SELECTED = 5;

    private final int layoutId, itemCount, limitMessage, addOperation, addResponse;
    private final String deviceExtra;
    /**
     * Chosen ids in the order they were chosen.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private LoaderDialog loaderDialog;

    protected SelectSyncItemsActivity(int layoutId, String deviceExtra, int itemCount, int limitMessage,
                                      int addOperation, int addResponse) {
        this.layoutId = layoutId;
        this.deviceExtra = deviceExtra;
        this.itemCount = itemCount;
        this.limitMessage = limitMessage;
        this.addOperation = addOperation;
        this.addResponse = addResponse;
    }

    protected abstract String getItemPath(int itemId);

    /**
     * Shows the items, ids 1 to itemCount, in the layout's list.
     */
    protected abstract void setItemAdapter(ArrayList<StickerSelector> items);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        findViewById(R.id.linearLayoutBack).setOnClickListener(this);
        findViewById(R.id.linearLayoutSend).setOnClickListener(this);

        int[] itemsFromDevice = getIntent().getIntArrayExtra(deviceExtra);
        ArrayList<StickerSelector> items = new ArrayList<>();
        for (int itemId = 1; itemId <= itemCount; itemId++) {
            StickerSelector stickerSelector = new StickerSelector();
            stickerSelector.setPath(getItemPath(itemId));
            stickerSelector.setStickerId(itemId);
            items.add(stickerSelector);
        }
        if (itemsFromDevice != null) {
            for (int itemId : itemsFromDevice) {
                if (itemId >= 1 && itemId <= itemCount && !selectedIds.contains(itemId)) {
                    items.get(itemId - 1).setSelected(true);
                    selectedIds.add(itemId);
                }
            }
        }
        setItemAdapter(items);
        setPostman(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                break;
            case R.id.linearLayoutSend:
                sendItemsToPrinter();
                break;
        }
    }

    /**
     * A sixth item is refused: its checkbox is unchecked again.
     */
    protected void handleCheck(StickerSelector stickerSelector, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            if (selectedIds.size() >= MAX_SELECTED) {
                checkBox.setChecked(false);
                Toast.makeText(this, limitMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedIds.add(stickerSelector.getStickerId());
        } else {
            selectedIds.remove(Integer.valueOf(stickerSelector.getStickerId()));
        }
        stickerSelector.setSelected(checkBox.isChecked());
    }

    /**
     * Queues the add operation with the five slot ids joined by commas, 0 for an empty slot (e.g.
     * "12,40,3,0,0"), and shows the loader until the printer answers. With no printer connected
     * nothing is queued: the user is told and stays on the screen.
     */
    private void sendItemsToPrinter() {
        if (!isPrinterConnected()) {
            Toast.makeText(this, R.string.print_error_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> slots = new ArrayList<>();
        selectedPaths.clear();
        for (int i = 0; i < MAX_SELECTED; i++) {
            slots.add(i < selectedIds.size() ? String.valueOf(selectedIds.get(i)) : "0");
            if (i < selectedIds.size()) {
                selectedPaths.add(getItemPath(selectedIds.get(i)));
            }
        }
        BluetoothConnController.addOperation(addOperation, Constants.OPERATION_NOT_STARTED, TextUtils.join(",", slots));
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
        if (msgType == addResponse) {
            if (loaderDialog != null) {
                loaderDialog.dismiss();
            }
            finish();
        } else if (loaderDialog != null) {
            loaderDialog.onMessageReceived(msgType, data);
        } else if (msgType == Constants.PRINTER_NOT_CONNECTED) {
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
