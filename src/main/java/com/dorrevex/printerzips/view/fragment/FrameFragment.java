/*
 * Shows the frames the printer holds on the sync screen's frames tab. Each time the tab resumes, a
 * printer that is neither not connected nor failed is sent a read-borders request through the
 * queue, and a progress dialog is shown. In every case the fragment makes itself the activity's
 * postman, so printer messages reach onMessageReceived. The reply fills five slot ids, shows the
 * valid ones in the list and hands all five to SyncActivity.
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
import com.dorrevex.printerzips.controller.adapter.SyncFrameAdapter;
import com.dorrevex.printerzips.controller.common.UIUtil;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.sync.StickerSelector;
import com.dorrevex.printerzips.view.activity.BaseActivity;
import com.dorrevex.printerzips.view.activity.SyncActivity;

import java.util.ArrayList;

/**
 * The frames tab of the sync screen: asks the printer for the five frames it holds and shows them.
 */
public class FrameFragment extends Fragment implements SyncFrameAdapter.FrameItemClickListener, BaseActivity.Messanger {
    private static final String TAG = "FrameFragment";
    /**
     * Frame ids on the printer run from 1 to FRAME_COUNT, each with its asset frame/f<id>_160.jpg.
     */
    public static final int FRAME_COUNT = 30;

    private RecyclerView recyclerViewFrames;
    private SyncFrameAdapter frameAdapter;
    /**
     * One entry per printer slot, -1 until a reply arrives. Each reply overwrites them with raw
     * byte values, which can be 0 or fall outside 1 to FRAME_COUNT.
     */
    private int[] selectedFrameArray = {-1, -1, -1, -1, -1};
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frames, container, false);
        recyclerViewFrames = view.findViewById(R.id.recyclerViewFrames);
        // Starts empty, and rows appear only after the printer's reply refreshes the adapter.
        frameAdapter = new SyncFrameAdapter(getActivity(), new ArrayList<>(), this, false);
        recyclerViewFrames.setAdapter(frameAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this tab reads the printer's frames again.
        getFramesFromDevice();
    }

    private void getFramesFromDevice() {
        // Any other status still queues the request. When the printer is not connected or failed,
        // no dialog is shown and nothing is asked.
        if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED && Global.printerStatus != Constants.PRINTER_CONNECTION_FAILED) {
            // Queue the command that reads the frames selected on the printer
            BluetoothConnController.addOperation(Constants.OPERATION_GET_BORDER, Constants.OPERATION_NOT_STARTED, "");
            getActivity().sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
            dialog = UIUtil.showProgressDialog(getActivity(), false);
            // Returning true consumes every key, so only back closes the dialog and other keys do
            // nothing.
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
        ((SyncActivity) getActivity()).setPostman(this);
    }

    public static String getFramePath(int frameId) {
        return "frame/f" + frameId + "_160.jpg";
    }

    @Override
    public void onMessageReceived(int msgType, byte[] data) {
        Log.e(TAG, "##msg" + msgType);
        switch (msgType) {
            case Constants.PRINTER_NOT_CONNECTED:
                // The activity closes if the printer drops, whether before or after the reply.
                getActivity().finish();
                break;
            // The reply carries the five selected frame ids in bytes 8 to 12.
            case Constants.RESPONSE_GET_BORDER:
                UIUtil.dismissDialog(dialog);
                ArrayList<StickerSelector> framesList = new ArrayList<>();
                for (int i = 0; i < selectedFrameArray.length; i++) {
                    // Masking with 255 reads the byte unsigned, so 0xC8 gives 200 rather than -56.
                    // For example, bytes 3,0,0,0,0 show a single frame, id 3.
                    selectedFrameArray[i] = data[8 + i] & 255;
                    // Zeros and out-of-range ids are left out of the list but kept in the array
                    // handed to the activity.
                    if (selectedFrameArray[i] >= 1 && selectedFrameArray[i] <= FRAME_COUNT) {
                        StickerSelector stickerSelector = new StickerSelector();
                        stickerSelector.setPath(getFramePath(selectedFrameArray[i]));
                        stickerSelector.setStickerId(selectedFrameArray[i]);
                        framesList.add(stickerSelector);
                    }
                }
                // Replaces whatever the list showed before with the frames from this reply.
                frameAdapter.refreshAdapter(framesList);
                ((SyncActivity) getActivity()).setStickersFromDevice(selectedFrameArray);
                break;
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        // A Bluetooth drop closes the whole sync screen, not just this tab.
        getActivity().finish();
    }

    /**
     * Frame clicks have no effect on this tab.
     */
    @Override
    public void handleImgCheck(int position, StickerSelector stickerSelector, CheckBox checkBox) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            // Closes a dialog still open when the view goes away before the reply, e.g. on leaving
            // the tab.
            UIUtil.dismissDialog(dialog);
        }
    }
}
