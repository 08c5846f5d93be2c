/*
 * Lists discovered Bluetooth devices, showing each device's name, the tail of its address, a
 * highlighted background with a loading animation when selected, and a connected marker. State
 * lives in the BluetoothDeviceInfo objects of the shared list: their selected and connected flags
 * drive every bind, and the public setSelected and setDisconnected methods change them and then
 * redraw all rows. A row tap goes through ClickListener, which clears the connected flag of the
 * previously tapped row and then either tells the activity the device is already connected or
 * marks the row selected and hands its device to the FindDeviceItemClickListener. The context
 * given at construction must be a FindDeviceActivity for the tap path to reach the activity.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.BluetoothDeviceInfo;
import com.dorrevex.printerzips.view.activity.FindDeviceActivity;

import java.util.ArrayList;

public class FindDeviceAdapter extends RecyclerView.Adapter<FindDeviceAdapter.MyViewHolder> {

    private Context activityContext;
    private FindDeviceItemClickListener clickListener;
    private ArrayList<BluetoothDeviceInfo> arrayList = new ArrayList<>();
    private Typeface typeFaceRegular;
    private boolean status1;
    private Animation loading_animation;
    /**
     * Position of the last tapped row, -1 until the first tap; it lets a tap on a different row
     * disconnect the earlier one.
     */
    int lastSelectedPosition = -1;

    /**
     * Taken from the activity's class name, so log entries from this adapter share the activity's
     * tag.
     */
    private static final String TAG = FindDeviceActivity.class.getSimpleName();

    public interface FindDeviceItemClickListener {
        void ConnectivityDeviceInfo(BluetoothDevice GetDeviceInfo, int position);
    }

    public AlertDialog alertDialog = null;

    public FindDeviceAdapter(Context context, ArrayList<BluetoothDeviceInfo> models, FindDeviceItemClickListener findDeviceItemClickListener) {
        this.activityContext = context;
        clickListener = findDeviceItemClickListener;
        arrayList = models;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_device_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final BluetoothDevice bluetoothDevice = arrayList.get(position).getBluetoothDevice();

        String deviceId = getEncryptedMacAddress(bluetoothDevice.getAddress());
        holder.textViewDeviceName.setText(bluetoothDevice.getName());
        holder.textViewDeviceIdCount.setText(deviceId);
        // The position is stored as the row's tag so ClickListener can read it back from the
        // clicked view.
        holder.linearLayoutAlbum.setTag(position);
        holder.linearLayoutAlbum.setOnClickListener(new ClickListener(position, holder.linearLayoutAlbum));
        // The loading container is hidden on every bind, whatever the item's flags are.
        holder.linearLayoutLoading.setVisibility(View.GONE);

        // Selected rows start the loader animation; the animation object is the one loaded by the
        // most recently created holder, because each MyViewHolder constructor overwrites the
        // shared loading_animation field.
        if (arrayList.get(position).isSelected()) {
            holder.linearLayoutAlbum.setBackground(activityContext.getResources().getDrawable(R.drawable.drawable_album_selected));
            holder.imageViewLoader.startAnimation(loading_animation);
        } else {
            holder.linearLayoutAlbum.setBackground(activityContext.getResources().getDrawable(R.drawable.drawable_album_unselected));
        }
        // The connected marker is set independently of the selection, so a row can show both at
        // once.
        if (arrayList.get(position).isConnected()) {
            holder.linearLayoutConnected.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutConnected.setVisibility(View.GONE);

        }
    }

    // Keeps only the last five characters of the address
    private String getEncryptedMacAddress(String macAdddress) {
        StringBuilder sb = new StringBuilder();
        char arr_char[] = macAdddress.toCharArray();
        for (int i = 0; i < arr_char.length; i++) {
            char c = arr_char[i];
            // For a 17-character address such as "AA:BB:CC:DD:EE:FF", the test keeps indices 12 to
            // 16, giving "EE:FF". For an address shorter than six characters every index passes,
            // so the whole string is kept.
            if (i > arr_char.length - 6)
                sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        // The AppUtil.isCollectionEmpty check runs before size(), so whatever that helper reports
        // as empty produces no rows.
        return AppUtil.isCollectionEmpty(arrayList) ? 0 : arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDeviceName, textViewDeviceIdCount;
        LinearLayout linearLayoutAlbum, linearLayoutConnected, linearLayoutLoading;
        ImageView imageViewLoader;

        public MyViewHolder(View view) {
            super(view);
            textViewDeviceName = (TextView) view.findViewById(R.id.textViewDeviceName);
            textViewDeviceIdCount = (TextView) view.findViewById(R.id.textViewDeviceIdCount);
            linearLayoutAlbum = (LinearLayout) view.findViewById(R.id.linearLayoutAlbum);
            linearLayoutConnected = (LinearLayout) view.findViewById(R.id.linearLayoutConnected);
            linearLayoutLoading = (LinearLayout) view.findViewById(R.id.linearLayoutLoading);
            imageViewLoader = (ImageView) view.findViewById(R.id.imageViewLoader);
            loading_animation = AnimationUtils.loadAnimation(activityContext, R.anim.loading);

            fontStyle();
        }

        private void fontStyle() {

            // Both typefaces are created from asset files each time a holder is built; they are
            // not cached across holders.
            Typeface typeFaceBold = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface typeFaceRegular = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Regular.ttf");

            textViewDeviceName.setTypeface(typeFaceBold);
            textViewDeviceIdCount.setTypeface(typeFaceRegular);
        }
    }


    /**
     * Builds a cancelable dialog with the given message and a single OK button that only dismisses
     * it, and keeps it in the public alertDialog field.
     */
    private void showAlertDialog(String message) {
        alertDialog = new AlertDialog.Builder(activityContext).setMessage(message).setPositiveButton(activityContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(true).create();

        alertDialog.show();
    }

    /**
     * Each bound row gets its own listener holding the position from bind time; a click is handled
     * only when the clicked view's id is the row container's.
     */
    private class ClickListener implements View.OnClickListener {

        LinearLayout linearLayoutAlbum;
        int position;

        public ClickListener(int position, LinearLayout linearLayoutAlbum) {
            this.position = position;
            this.linearLayoutAlbum = linearLayoutAlbum;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.linearLayoutAlbum:
                    Log.e(TAG, "onClick: Clicked Position = " + position);
                    Log.e(TAG, "OnClick of Device: ConnectivityDeviceInfo: Global.printerStatus = "+ Global.printerStatus);
                    try {

                        Log.e(TAG, "onClick: lastSelectedPosition = "+lastSelectedPosition+" position = "+position );
                        // Tapping a different row than last time clears the earlier row's
                        // connected flag and tells the activity which position that was. For
                        // example, tapping row 2 and then row 0 disconnects row 2, and if row 0 is
                        // not connected its device goes to the listener. Tapping the same row
                        // again skips this step.
                        if (lastSelectedPosition != -1 && position != lastSelectedPosition) {
                            arrayList.get(lastSelectedPosition).setConnected(false);
                            ((FindDeviceActivity) activityContext).updateLastSelectedPosition(lastSelectedPosition);
                        }

                        if (arrayList.get(position).isConnected()) {
                            Log.e(TAG, "onClick: The selected deevice is already connected");

                            if (activityContext != null) {
                                ((FindDeviceActivity) activityContext).notifyAlreadyConnected();
                            }

                        } else {

                            // This reads the tag set in onBindViewHolder and shadows the field;
                            // both hold the same bind-time position for this row.
                            int position = ((Integer) v.getTag());
                            // GetDeviceInfo marks the item selected before it returns the device,
                            // so the flag is already set when the listener runs.
                            clickListener.ConnectivityDeviceInfo(GetDeviceInfo(position), position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is recorded after the try block, so it is updated even when the tap
                    // path threw.
                    lastSelectedPosition = position;
            }
        }
    }

    /**
     * Marks only the item at position as selected and clears all others, then redraws. A position
     * outside the list, such as -1, leaves no item selected.
     */
    public void setSelected(int position) {
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                if (i == position) {
                    arrayList.get(i).setSelected(true);
                } else {
                    arrayList.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selected flag of every item but leaves the connected flags unchanged, then
     * redraws.
     */
    public void setDisconnected() {
        try {
            Log.d("###", " Entered "+arrayList.size());
            for (int i = 0; i < arrayList.size(); i++) {
                BluetoothDeviceInfo bluetoothDeviceInfo=arrayList.get(i);
                Log.d("###", " "+bluetoothDeviceInfo.getBluetoothDevice().getName()+" "+"true");
                bluetoothDeviceInfo.setSelected(false);

            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both flags on one item. With more than one item, the loop matches only an in-range
     * position, so any other value changes nothing. With one or zero items, the direct get throws
     * for a bad index; the exception is printed and the redraw is skipped.
     */
    public void setDisconnected(int position) {
        try {
            Log.d("###", " Entered "+arrayList.size() +" "+position);
            if (arrayList.size() >1) {
                for (int i = 0; i < arrayList.size(); i++) {
                    BluetoothDeviceInfo bluetoothDeviceInfo = arrayList.get(i);
                    if (i == position) {
                        Log.d("###", " " + bluetoothDeviceInfo.getBluetoothDevice().getName() + " " + position + " " + "true");
                        bluetoothDeviceInfo.setConnected(false);
                        bluetoothDeviceInfo.setSelected(false);
                    }
                }
            }else{
                arrayList.get(position).setConnected(false);
                arrayList.get(position).setSelected(false);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides returning the device, this sets the item's selected flag, which the next bind turns
     * into the highlighted background.
     */
    private BluetoothDevice GetDeviceInfo(int position) {
        arrayList.get(position).setSelected(true);
        return arrayList.get(position).getBluetoothDevice();
    }

    public void setEnabled() {

    }
}
