/*
 * Shows the five sticker slots currently selected on the connected printer. On resume, if a
 * printer is connected, it queues a get-sticker operation with the Bluetooth controller,
 * broadcasts that the queue changed, shows a progress dialog and registers itself with
 * SyncActivity to receive messages. When the response arrives, bytes 8 to 12 become sticker ids.
 * Each id found in the static asset map becomes a selector with its small image path. The adapter
 * is then refreshed and the ids are handed to SyncActivity. Disconnect messages close the host
 * activity.
 */
package com.dorrevex.printerzips.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.StickerHeaderAdapter;
import com.dorrevex.printerzips.controller.common.UIUtil;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;
import com.dorrevex.printerzips.model.screen.sync.Stickers;
import com.dorrevex.printerzips.view.activity.BaseActivity;
import com.dorrevex.printerzips.view.activity.SyncActivity;

import java.util.ArrayList;
import java.util.Hashtable;

public class StickerFragment extends Fragment implements StickerHeaderAdapter.StickerHeaderListener, BaseActivity.Messanger {

    private RecyclerView recyclerViewStickerHeader;
    private StickerHeaderAdapter stickerListAdapter;
    /**
     * Holds -1 until a response arrives; -1 is never a map key, so unset slots are skipped when
     * the list is built.
     */
    private int[] selectedStickerArray = {-1,-1,-1,-1,-1};
    Dialog dialog;
    /**
     * Static, so it is shared by all instances and refilled on every onCreateView; put replaces
     * the same 181 keys, so the map does not grow.
     */
    private static Hashtable<Integer, ArrayList<String>> dataSticker = new Hashtable<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        initializeView(view);
        fontStyle();
        registerEvent();
        prepareStickersMapFromAsset();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getStickersFromDevice();
    }

    private void getStickersFromDevice() {
        // With no printer link no request or dialog is made, but the fragment still registers
        // below so a later disconnect message reaches it.
        if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED && Global.printerStatus != Constants.PRINTER_CONNECTION_FAILED) {
            // Queue the command that reads the stickers selected on the printer
            BluetoothConnController.addOperation(Constants.OPERATION_GET_STICKER, Constants.OPERATION_NOT_STARTED, "");
            Intent intent = new Intent("ITEM_ADDED_IN_QUEUE");
            getActivity().sendBroadcast(intent);
            // Dismisses any earlier dialog first, so resuming twice does not stack progress
            // dialogs.
            UIUtil.dismissDialog(dialog);
            dialog = UIUtil.showProgressDialog(getActivity(), false);
            setDialogBackListener();
        }
        ((SyncActivity) getActivity()).setPostman(this);
    }

    private void setDialogBackListener() {
        // Returning true consumes every key; back only dismisses the dialog, and the fragment
        // stays open.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog1.dismiss();
                }
                return true;
            }

        });
    }

    private void prepareStickersMapFromAsset() {
        ArrayList<String> files;
        // Ids run from 1 to 181 inclusive; device ids outside this range are dropped by
        // prepareStickersList.
        for (int itemCount = 1; itemCount <= 181; itemCount++) {
            files = new ArrayList<>();

            // Index 0 is the small unrotated image, and it is the only entry prepareStickersList
            // reads.
            files.add("sticker_sync/s" + itemCount + "_160.jpg");
            files.add("sticker_sync/s" + itemCount + "_45_160.jpg");
            files.add("sticker_sync/s" + itemCount + "_1024.jpg");
            files.add("sticker_sync/s" + itemCount + "_45_1024.jpg");

            dataSticker.put(itemCount, files);
        }
    }

    private void fontStyle() {
    }

    private void registerEvent() {
    }

    private void initializeView(View view) {

        recyclerViewStickerHeader = view.findViewById(R.id.recyclerViewStickerHeader);
        ArrayList<Stickers> list = new ArrayList<>();
        // A placeholder header with an empty path list lets the adapter draw before the printer
        // replies.
        Stickers stickers = new Stickers();
        stickers.setArrayListStickerPath(new ArrayList<>());
        list.add(stickers);
        stickerListAdapter = new StickerHeaderAdapter(getActivity(), list, this, false);
        recyclerViewStickerHeader.setAdapter(stickerListAdapter);
    }

    @Override
    public void onMessageReceived(int msgType, byte[] data) {
        Log.e("TAG", "##msg" + msgType);
        switch (msgType) {
            case Constants.PRINTER_NOT_CONNECTED: {
                getActivity().finish();
            }
                break;
            case Constants.RESPONSE_GET_STICKER: {
                Log.e("TAG", "onMessageReceived: Sticker : " + data[8] + " , " + data[9] + " , " + data[10] + " , " + data[11] + " , " + data[12]);
                UIUtil.dismissDialog(dialog);
                // Masking with 255 turns the signed byte into 0 to 255, and the hex round trip
                // gives back that same number; for example byte -1 becomes 255, "ff", then 255.
                selectedStickerArray[0] = Integer.parseInt(Integer.toHexString(data[8] & 255), 16);
                selectedStickerArray[1] = Integer.parseInt(Integer.toHexString(data[9] & 255), 16);
                selectedStickerArray[2] = Integer.parseInt(Integer.toHexString(data[10] & 255), 16);
                selectedStickerArray[3] = Integer.parseInt(Integer.toHexString(data[11] & 255), 16);
                selectedStickerArray[4] = Integer.parseInt(Integer.toHexString(data[12] & 255), 16);
                Log.e("TAG", "onMessageReceived: selectedStickerArray : " + selectedStickerArray[0] + " , " + selectedStickerArray[1] + " , " + selectedStickerArray[2] + " , " + selectedStickerArray[3] + " , " + selectedStickerArray[4]);
                // The adapter is refreshed before SyncActivity gets the ids, and both use the same
                // array.
                setStickerAdapter(prepareStickersList());
                ((SyncActivity) getActivity()).setStickersFromDevice(selectedStickerArray);
            }
            break;
        }
    }

    private void setStickerAdapter(ArrayList<StickerSelector> arrayListStickerPath) {
        ArrayList<Stickers> arrayListSticker = new ArrayList<>();
        Stickers stickers = new Stickers();
        stickers.setStickerName(getString(R.string.str_stickers));
        // The count is the number of ids found in the map, from 0 to 5, not always five.
        stickers.setStickerCount(arrayListStickerPath.size());
        stickers.setArrayListStickerPath(arrayListStickerPath);
        arrayListSticker.add(stickers);
        stickerListAdapter.setStickerArrayList(arrayListSticker);
    }

    @Override
    public void onMessageBTDisconnected() {
        getActivity().finish();
    }

    private ArrayList<StickerSelector> prepareStickersList() {
        ArrayList<StickerSelector> stickersArrayList = new ArrayList<>();
        String path;
        // Keeps slot order and keeps duplicates; the same id in two slots gives two selectors.
        for (int item : selectedStickerArray) {
            if (dataSticker.containsKey(item)) {
                path = dataSticker.get(item).get(0);
                StickerSelector stickerSelector = new StickerSelector();
                stickerSelector.setPath(path);
                stickerSelector.setStickerId(item);
                stickersArrayList.add(stickerSelector);
            }
        }
        return stickersArrayList;
    }

    @Override
    public void handleImgCheckboxClick(int position, int subPosition, StickerSelector stickerSelector, CheckBox checkBox) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog when the view goes away, so it cannot stay on screen without
        // a fragment view behind it.
        if (dialog != null) {
            UIUtil.dismissDialog(dialog);
        }
    }

}
