/*
 * Shows the images chosen for printing as a swipeable preview, lets the user set copies per image
 * or for all images, switch time stamps on or off, and open color adjustment, then queues the
 * print jobs. The caller fills the static arrayList through show(), onCreate builds the views, and
 * HandleThreads then creates the adapter that every later edit goes through. Pressing print checks
 * the printer state and firmware, sets the PRINT_CMD_ISSUED preference and calls getAccessaryInfo.
 * DeviceConnectionReceiver then handles the GET_ACCESSARY_INFO_RESPONSE broadcast, checks error,
 * battery and the ten-print limit, and calls handlePrint. handlePrint hands the images and
 * operations to BluetoothConnController and moves to the print alert screen.
 */
package com.dorrevex.printerzips.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.PrintPreviewImageAdapter;
import com.dorrevex.printerzips.controller.dialog.ApplicationAlertDialog;
import com.dorrevex.printerzips.controller.dialog.LoaderDialog;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.VersionUtils;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;
import com.dorrevex.printerzips.model.screen.PrintPreview;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The listener, alert-dialog and Messanger interfaces let this activity take its own clicks,
 * dialog callbacks and messages from BaseActivity. The dialog and messenger callbacks are left
 * empty here.
 */
public class PrintPreviewActivity extends BaseActivity implements View.OnClickListener, ApplicationAlertDialog.AlertDialogActionListener, BaseActivity.Messanger {
    private static final String TAG = PrintPreviewActivity.class.getSimpleName();
    /**
     * Extra keys that onActivityResult reads from the color-adjustment result: the edited page
     * index and the updated list.
     */
    public static final String CURRENT_POSITION = "current_position";
    public static final String UPDATED_ARRAYLIST = "updated_arraylist";
    /**
     * Static so that show() can fill it before the activity exists. onCreate, the adapter and the
     * print flow all read this one shared list.
     */
    public static ArrayList<PrintPreview> arrayList = new ArrayList<>();
    private static ArrayList<PrintPreview> bitmapList = new ArrayList<>();
    /**
     * Static adapter, created in HandleThreads. show() only notifies it when an earlier instance
     * is still around.
     */
    private static PrintPreviewImageAdapter adapterPreviewImage;
    private static Bitmap bitmapToShow;
    int pageCounter = 0;
    /**
     * Projected total of prints used by the copy and checkbox handlers. It is reset to 0 when
     * "apply to all" is off, or it holds a sum or a product of copies.
     */
    private static int pageCounter1 = 0;
    ArrayList<PrintPreview> newPlaylist;
    private CheckBox checkbox;
    /**
     * Makes sure only one accessory-info response goes on to handlePrint per print press. Every
     * failure path sets it back to true so the next press is handled again.
     */
    boolean isFirstAccessoryCallback = true;
    /**
     * Mirrors whether the checkbox applies copy and time stamp changes to all images. It is passed
     * to the adapter's update calls.
     */
    private boolean isCheck;
    private RelativeLayout relative_back_btn_layout;
    private Button adjustColorButton;
    private ImageView back_button;
    private Button button_print, buttonTimeStampOff, buttonTimeStampOn;
    private TextView text_title, textViewRemoveCopy, textViewAddCopy,
            text_noOfcopies, textViewSetPageCount, tvNoOfCopies, tvTimeStampTxt;
    private ViewPager viewpager_images;
    private final ArrayList<String> selectedImagesPathArrayList = new ArrayList<>();
    private LoaderDialog loader;
    /**
     * Image id mapped to a one-item list holding a copy of that image's preview, filled by
     * setImageIdList and handed to BluetoothConnController.
     */
    private static final HashMap<String, ArrayList<PrintPreview>> printImageMap = new HashMap<>();
    public static final int ADJUST_COLOR_REQUEST_CODE = 1001;
    private static final ArrayList<PrintPreview> updatedList = new ArrayList<>();
    /**
     * Zero-millisecond delay for the posted accessory check, so the check runs on a later turn of
     * the main loop rather than inside onReceive.
     */
    private final int DELAY = 0;
    private final DeviceConnectionReceiver deviceConnectionReceiver = new DeviceConnectionReceiver();

    /**
     * Entry point for other screens. It stores the caller's list itself, not a copy, so later
     * edits here and the clear in handleBack also change the caller's list. It starts the activity
     * unless Global.printerStatus is PRINTER_CONNECTING, in which case it shows a toast instead.
     */
    public static void show(final Context context, ArrayList<PrintPreview> printPreviewArrayList) {
        try {
            arrayList = printPreviewArrayList;
            if (adapterPreviewImage != null) {
                adapterPreviewImage.notifyDataSetChanged();
            }
            if (Global.printerStatus != Constants.PRINTER_CONNECTING) {
                context.startActivity(new Intent(context, PrintPreviewActivity.class));
            } else {
                Toast.makeText(context, R.string.auto_connect_in_progress, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entry, builds a fresh PrintPreview with the same URL, id, copies, position, time
     * stamp data and bitmap, and stores it in a one-item list keyed by image id. Two entries with
     * the same id leave only the last one. The map is not cleared here, so keys from an earlier
     * call stay unless they are overwritten.
     */
    private static void setImageIdList(ArrayList<PrintPreview> arrayList) {
        for (PrintPreview arr : arrayList) {
            PrintPreview preview = new PrintPreview();
            preview.setImageUrl(arr.getImageUrl());
            preview.setImageId(arr.getImageId());
            preview.setPageCount(arr.getPageCount());
            preview.setPosition(arr.getPosition());
            preview.setTimeStamp(arr.getTimeStamp());
            preview.setTimeStampStatus(arr.isTimeStampStatus());
            preview.setImagebitmap(arr.getImagebitmap());
            ArrayList<PrintPreview> arr2 = new ArrayList<>();
            arr2.add(preview);
            printImageMap.put(arr.getImageId(), arr2);
        }
    }

    /**
     * Formats a byte count with binary units. digitGroups is the integer part of log base 1024.
     * For 1536 it is 1, giving 1536/1024 = "1.5 KB". For 3,145,728 it is 2, giving "3 MB". Zero or
     * negative sizes return "0" with no unit.
     */
    public static String getFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // log10(size)/log10(1024) is log base 1024. The int cast floors it to pick the unit index.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initialize must find the views before fontStyle, setAdapter and
        // registerEvent use them.
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.print_preview_layout, null);
        setContentView(view);
        initializeDefBlutooth();
        initialize();
        fontStyle();
        setAdapter();
        registerEvent();
        // Registers this activity as BaseActivity's Messanger so its message callbacks reach this
        // class.
        super.setPostman(this);
        // The same receiver instance is registered for both actions, which are not exported, so
        // only broadcasts from this app arrive. onDestroy unregisters it.
        ContextCompat.registerReceiver(this, deviceConnectionReceiver, new IntentFilter("GET_ACCESSARY_INFO_RESPONSE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, deviceConnectionReceiver, new IntentFilter("ERROR_MESSAGE_ACKNOWLEDGEMENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Starts the Bluetooth service only when the device has an adapter and Bluetooth is switched
     * on.
     */
    private void initializeDefBlutooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && (!(mBluetoothAdapter == null) && mBluetoothAdapter.isEnabled()))
            startBluetoothService();
    }

    /**
     * Checks "apply to all" and turns time stamps off on every image, using the copy count shown
     * on screen. It highlights the Off button and sets pageCounter1 to the number of images.
     */
    private void setDefaultCheck() {
        checkbox.setChecked(true);
        adapterPreviewImage.updateAllTimeStampStatusOnCheck(
                false, "", Integer.valueOf(text_noOfcopies.getText().toString()));
        adapterPreviewImage.notifyDataSetChanged();
        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
        isCheck = true;
        pageCounter1 = arrayList.size();
    }

    /**
     * The listener reads the adapter and view pager, which is why HandleThreads attaches it only
     * after the adapter is bound.
     */
    private void checkBoxClick() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (arrayList != null) {
                        if (arrayList.size() > 0) {
                            // Checking applies the shown copy count to every image, so the total
                            // is copies × images. For example, 3 copies × 4 images = 12, which is
                            // over 10, so the box is unchecked again and an alert is shown. 2 × 5
                            // = 10 is allowed.
                            if ((Integer.valueOf(text_noOfcopies.getText().toString()) * arrayList.size()) <= 10) {
                                if (viewpager_images.getCurrentItem() < arrayList.size()) {
                                    PrintPreview printPreview = arrayList.get(viewpager_images.getCurrentItem());
                                    // The current page's time stamp state is copied to all images,
                                    // and the On and Off buttons are recolored to match.
                                    if (printPreview.isTimeStampStatus()) {
                                        Log.d(">>>>isTimeStampStatusIF", String.valueOf(printPreview.isTimeStampStatus()));
                                        adapterPreviewImage.updateAllTimeStampStatusOnCheck(
                                                true, AppUtil.getTimeStamp(), Integer.valueOf(text_noOfcopies.getText().toString()));

                                        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                                        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                                    } else {
                                        Log.d(">>>>isTimeStampStatusEL", String.valueOf(printPreview.isTimeStampStatus()));
                                        adapterPreviewImage.updateAllTimeStampStatusOnCheck(
                                                false, "", Integer.valueOf(text_noOfcopies.getText().toString()));

                                        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                                        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                                    }
                                    isCheck = true;
                                    pageCounter1 = arrayList.size();
                                }
                            } else {
                                // setChecked(false) fires this listener again and runs the
                                // unchecked branch, which resets the same two fields.
                                checkbox.setChecked(false);
                                isCheck = false;
                                pageCounter1 = 0;
                                showAlertDialog1(true, getString(R.string.alert_not_more_than_ten_image), null, null, 0, null);
                            }
                        }
                    }
                } else {
                    isCheck = false;
                    pageCounter1 = 0;
                }
            }
        });
    }

    /**
     * Register event method
     */
    private void registerEvent() {
        relative_back_btn_layout.setOnClickListener(this);
        back_button.setOnClickListener(this);
        button_print.setOnClickListener(this);
        textViewRemoveCopy.setOnClickListener(this);
        textViewAddCopy.setOnClickListener(this);
        buttonTimeStampOn.setOnClickListener(this);
        buttonTimeStampOff.setOnClickListener(this);
    }

    /**
     * Setting adapter to the view pager
     */
    private void setAdapter() {
        new HandleThreads().execute();
    }

    /**
     * This Method is used to initialize views
     */
    private void initialize() {
        // The casts follow the widget types in print_preview_layout. A changed layout type would
        // fail here with a ClassCastException.
        text_title = (TextView) findViewById(R.id.text_title);
        tvNoOfCopies = (TextView) findViewById(R.id.tvNoOfCopies);
        tvTimeStampTxt = (TextView) findViewById(R.id.tvTimeStampTxt);
        textViewAddCopy = (TextView) findViewById(R.id.textViewAddCopy);
        textViewRemoveCopy = (TextView) findViewById(R.id.textViewRemoveCopy);
        text_noOfcopies = (TextView) findViewById(R.id.text_noOfcopies);
        textViewSetPageCount = (TextView) findViewById(R.id.textViewSetPageCount);
        adjustColorButton = findViewById(R.id.adjustColorButton);
        adjustColorButton.setOnClickListener(this);
        back_button = (ImageView) findViewById(R.id.back_button);
        relative_back_btn_layout = (RelativeLayout) findViewById(R.id.relative_back_btn_layout);
        button_print = (Button) findViewById(R.id.button_next);
        buttonTimeStampOn = (Button) findViewById(R.id.buttonTimeStampOn);
        buttonTimeStampOff = (Button) findViewById(R.id.buttonTimeStampOff);
        viewpager_images = (ViewPager) findViewById(R.id.viewpager_images);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        // With one image there is nothing to apply to all, so the checkbox is hidden.
        if (arrayList.size() == 1) {
            checkbox.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.VISIBLE);
        }
        text_title.setText(getString(R.string.str_print_preview_title));

        relative_back_btn_layout.setBackground(getDrawable(R.drawable.drawable_print_preview_toolbar_overlay));
        button_print.setText(getString(R.string.print));
        button_print.setBackground(getDrawable(R.drawable.drawable_print_preview_toolbar));
        // Shows the page label as current position plus one, the of_string text, then the image
        // count. The pager starts at item 0, so this reads as the first of N.
        textViewSetPageCount.setText((viewpager_images.getCurrentItem() + 1) + getString(R.string.of_string) + arrayList.size());
    }

    /**
     * This method is used to set font style to views.
     */
    private void fontStyle() {
        // Both fonts load from the app's assets folder. A missing file makes createFromAsset
        // throw, and onCreate would fail.
        Typeface titleTypeFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        text_title.setTypeface(titleTypeFace);
        button_print.setTypeface(typeFace);
        textViewSetPageCount.setTypeface(typeFace);
        tvNoOfCopies.setTypeface(typeFace);
        tvTimeStampTxt.setTypeface(typeFace);
        buttonTimeStampOff.setTypeface(typeFace);
        buttonTimeStampOn.setTypeface(typeFace);
        checkbox.setTypeface(typeFace);
        text_noOfcopies.setTypeface(typeFace);
    }

    /**
     * Shows a loader that cannot be cancelled while the accessory info request is pending. The
     * receiver hides it on any broadcast it gets.
     */
    private void showLoader() {
        loader = new LoaderDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCancelable", false);
        loader.setArguments(bundle);
        loader.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * dismiss can throw when the activity state is already saved. That exception is caught and
     * logged so the receiver keeps going.
     */
    private void hideLoader() {
        if (loader != null) {
            try {
                loader.dismiss();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * This method is used to handle click events(on views)
     *
     * @param view is Views, on which click event is get called.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_back_btn_layout:
                handleBack();
                break;
            case R.id.button_next:
                Log.e(TAG, "PrintPreviewActivity Frist click" + fwCode);
                // The print button is disabled at once so repeated taps cannot start a second
                // request. Each path below re-enables it, or leaves that to the receiver when an
                // accessory request is sent.
                enablePrintButton(false);
                try {
                    if (arrayList.size() > 0) {
                        if (arrayList != null) {
                            for (PrintPreview printPreview : arrayList) {
                                printPreview.getPageCount();
                            }
                            Bitmap bitmap = arrayList.get(0).getImagebitmap();
                            if (bitmap != null) {
                                int height = bitmap.getHeight();
                                int width = bitmap.getWidth();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // While printing, the alert is shown. showAlertDialog1 also re-enables the
                    // button.
                    if (Global.printerStatus == Constants.PRINTER_PRINTING) {
                        showAlertDialog1(true, getString(R.string.alert_printing_in_progress), null, null, 0, null); // Show printing in progress
                    } else {
                        // With no printer link, PRINT_CMD_ISSUED is cleared so a late accessory
                        // response cannot print, and the user is sent to find a device.
                        if (!BluetoothConn.isConnectedToPrinter()) {
                            enablePrintButton(true);
                            SharePreference.putBoolean(this,
                                    "PRINT_CMD_ISSUED", false);
                            Intent i = new Intent(this, FindDeviceActivity.class);
                            startActivity(i); // Show FindDeviceActivity activity
                        } else {
                            if (SharePreference.getBoolean(this, "IS_ONBOARDING_STARTED")) {
                                SharePreference.putBoolean(this, "IS_ONBOARDING_STARTED", false);
                            }
                            try {
                                // At printerStatus 0 or 12 only the button is re-enabled.
                                // handlePrint treats those same two values as "not connected".
                                if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED && Global.printerStatus != Constants.PRINTER_CONNECTION_FAILED) {
                                    // The reported firmware string is reduced to a family:
                                    // anything starting "1." becomes "1.0", and anything starting
                                    // "2." becomes "1.2". Each family is then compared with its
                                    // own minimum, "1.2.0" or "2.2.3", using the full reported
                                    // string.
                                    String fwVersion = AccessoryInfo.getFWVersionString();
                                    if (fwVersion.startsWith("1.")) {
                                        fwVersion = "1.0";
                                    }
                                    if (fwVersion.startsWith("2.")) {
                                        fwVersion = "1.2";
                                    }
                                    Log.e(TAG, "onClick: PrintPreview Force Firmware version : " + fwVersion);
                                    // The force-update screen opens when comparing the fixed
                                    // minimum against the reported version gives 1. Any other
                                    // result goes on to the accessory request.
                                    if ((fwVersion.equals("1.0") && new VersionUtils("1.2.0").compareTo(new VersionUtils(AccessoryInfo.getFWVersionString())) == 1) ||
                                            (fwVersion.equals("1.2") && new VersionUtils("2.2.3").compareTo(new VersionUtils(AccessoryInfo.getFWVersionString())) == 1)) {
                                        Log.e(TAG, "onClick: PrintPreview Force Firmware manual check");
                                        showForceUpdateDialog();
                                    } else {
                                        Log.d(TAG, "onClick: getFWVersionString " + AccessoryInfo.getFWVersionString());
                                        // Clears the recurrent-error flag, shows the loader and
                                        // sets PRINT_CMD_ISSUED before requesting accessory info.
                                        // The receiver only acts on a response while that
                                        // preference is true.
                                        Global.isRecurrentError = false;
                                        showLoader();
                                        SharePreference.putBoolean(getBaseContext(),
                                                "PRINT_CMD_ISSUED", true);
                                        getAccessaryInfo();
                                    }
                                } else {
                                    enablePrintButton(true);
                                }
                            } catch (Exception e) {
                                enablePrintButton(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    enablePrintButton(true);
                }
                break;
            case R.id.textViewRemoveCopy:
                handleRemoveCopy();
                break;
            case R.id.textViewAddCopy:
                handleAddCopy();
                break;
            case R.id.buttonTimeStampOn:
                handleTimeStampOn();
                break;
            case R.id.buttonTimeStampOff:
                handleTimeStampOFF();
                break;

            case R.id.adjustColorButton:
                // Opens color adjustment for the page now on screen.
                int currentPosition = viewpager_images.getCurrentItem();
                sendImage(arrayList, currentPosition);
                break;
        }
    }

    /**
     * Sets the global firmware flags, then opens ForceFWUpdateActivity in a cleared new task and
     * finishes. The user cannot come back here to print.
     */
    private void showForceUpdateDialog() {
        Global.isFWAvailable = true;
        Global.isForceFWManualCheck = true;
        Intent intent = new Intent(this, ForceFWUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    private void enablePrintButton(boolean state) {
        button_print.setEnabled(state);
    }

    /**
     * Packs the list and position under "ARRAYLIST" and "POSITION" inside a bundle stored as the
     * "BUNDLE" extra, then hands the intent to AdjustColorsActivity.show.
     */
    private void sendImage(ArrayList<PrintPreview> playListArrayList, int pos) {
        Intent intent = new Intent(PrintPreviewActivity.this, AdjustColorsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ARRAYLIST", playListArrayList);
        bundle.putInt("POSITION", pos);
        Log.d(">>>>position", String.valueOf(pos));
        intent.putExtra("BUNDLE", bundle);

        AdjustColorsActivity.show(PrintPreviewActivity.this, arrayList, intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ADJUST_COLOR_REQUEST_CODE && intent != null) {
            int s = intent.getIntExtra(CURRENT_POSITION, 1);
            Log.d(">>>>s", String.valueOf(s));
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                newPlaylist = bundle.getParcelableArrayList(UPDATED_ARRAYLIST);
                for (PrintPreview printPreviewAft : newPlaylist) {
                    Log.d(">>>>printPreviewAft", printPreviewAft.getImageUrl());
                }
                if (adapterPreviewImage != null) {
                    // Gives the edited bitmap at index s to the adapter, then sets the color
                    // button icon from that page's color-filter flag. newPlaylist is kept so
                    // onPageSelected can show the same icon later.
                    adapterPreviewImage.updateImageOnColorFilterApplied(newPlaylist, s, newPlaylist.get(s).getImagebitmap());
                    adapterPreviewImage.notifyDataSetChanged();
                }
                if (newPlaylist.get(s).isColorFilterApplied())
                    adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb, 0, 0, 0);
                else
                    adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb_gray, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        // Publishes this activity as the global context and starts auto-connect whenever no
        // printer is connected when the screen returns.
        Global.mGlobalContext = PrintPreviewActivity.this;
        try {
            if (!isPrinterConnected()) {
                startAutoConnectService();
            }
        } catch (Exception e) {
            Log.e("PrintPreviewActivity", "" + e);
        }
    }

    /**
     * Runs only from the receiver's accessory check. If the printer status has dropped to not
     * connected or failed since then, it opens device search and resets isFirstAccessoryCallback
     * instead of queuing.
     */
    private void handlePrint() {
        Log.e(TAG, "handlePrint: ");
        try {
            if (Global.printerStatus == Constants.PRINTER_NOT_CONNECTED || Global.printerStatus == Constants.PRINTER_CONNECTION_FAILED) {
                startActivity(new Intent(this, FindDeviceActivity.class));
                enablePrintButton(true);
                isFirstAccessoryCallback = true;
            } else {
                // The adapter's cropped images fill printImageMap, and their copy sum is given as
                // the total print count, next to the number of images.
                ArrayList<PrintPreview> originalImageUrlList = adapterPreviewImage.getCroppedImageList();
                setImageIdList(originalImageUrlList);
                BluetoothConnController.addPrintImageArrayList(printImageMap);
                BluetoothConnController.setIndividualAndTotalPrintCount(getTotalPrintCount(originalImageUrlList), arrayList.size());
                if (arrayList.size() > 0) {
                    Log.e(TAG, "handlePrint arrayList.size() : " + arrayList.size());
                    for (PrintPreview printPreview : arrayList) {
                        Bitmap bitmap = printPreview.getImagebitmap();
                        if (bitmap != null) {
                            int printCount = printPreview.getPageCount();
                            String imageId = printPreview.getImageId();
                            boolean isTimeStampStatus = printPreview.isTimeStampStatus();
                            String timeStamp = printPreview.getTimeStamp();
                            String imageUrl = printPreview.getImageUrl();
                            // One print operation is queued per image that has a bitmap. The
                            // payload is comma-joined: image count, copies, id, time stamp flag,
                            // time stamp, URL. For example, "2,3,img7,true,<stamp>,<url>" is the
                            // second image of two printed three times. Images without a bitmap are
                            // skipped.
                            BluetoothConnController.addOperation(Constants.OPERATION_PRINT, Constants.OPERATION_NOT_STARTED, arrayList.size() + "," + printCount + "," + imageId + "," + isTimeStampStatus + "," + timeStamp + "," + imageUrl);
                        }
                    }
                    startAlertDialogActivity();
                } else {
                    enablePrintButton(true);
                }
            }
        } catch (Exception e) {
            enablePrintButton(true);
        }
    }

    /**
     * Re-enables the button, announces the queued items with the ITEM_ADDED_IN_QUEUE broadcast,
     * then swaps this screen for the print alert screen.
     */
    void startAlertDialogActivity() {
        enablePrintButton(true);
        sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
        startActivity(new Intent(PrintPreviewActivity.this, PrintAlertDiaogActivity.class));
        finish();
    }

    /**
     * Adds up the copy counts. For pages with 2, 3 and 1 copies the total is 6. An empty list
     * gives 0.
     */
    private int getTotalPrintCount(ArrayList<PrintPreview> arrayList) {
        int totalPrintCount = 0;
        for (PrintPreview printPreview : arrayList) {
            totalPrintCount += printPreview.getPageCount();
        }
        return totalPrintCount;
    }

    /**
     * Reports true only when the formatted size is in MB and above 1. For example, 2,621,440 bytes
     * gives "2.5 MB", so true. 1,048,576 bytes gives "1 MB", so false. KB and GB sizes always
     * return false. A null file returns false.
     */
    private boolean checkImageSize(File imageFile) {
        boolean isImgMoreThan1MB = false;
        if (imageFile != null) {
            final long imgSize = imageFile.length() / 1024;
            String imgFileSize = getFileSize(imageFile.length());
            if (imgFileSize.contains("MB")) {
                float mb = Float.parseFloat(imgFileSize.substring(0, imgFileSize.indexOf(" ")));
                if (1 < mb)
                    isImgMoreThan1MB = true;
            }
        }
        return isImgMoreThan1MB;
    }

    /**
     * Checks the projected total before adding a copy. With "apply to all", it is images × (shown
     * copies + 1): 3 images at 3 copies gives 12, so the alert shows. Otherwise it is 1 + the
     * current sum: pages at 3, 3 and 3 give 10, so the copy is added.
     */
    private void handleAddCopy() {
        try {
            if (checkbox.isChecked()) {
                int pageCount = Integer.valueOf(text_noOfcopies.getText().toString()) + 1;
                pageCounter1 = arrayList.size() * pageCount;
                Log.d("COUNTER :::", " " + pageCounter1 + " " + pageCount);
            } else {
                pageCounter1 = 1;
                for (PrintPreview printPreview : arrayList) {
                    pageCounter1 += printPreview.getPageCount();
                }
            }
            // Only when the total stays at 10 or less does the shown count rise, the minus button
            // look active, and the adapter update the current page, or all pages when isCheck is
            // set.
            if (pageCounter1 <= 10) {
                int pageCount = Integer.valueOf(text_noOfcopies.getText().toString()) + 1;
                text_noOfcopies.setText(String.valueOf(pageCount));
                textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_left_copies_selected));
                if (adapterPreviewImage != null) {
                    adapterPreviewImage.updateNumberOfCopy(viewpager_images.getCurrentItem(), pageCount, isCheck);
                }
            } else {
                showAlertDialog1(true, getString(R.string.alert_not_more_than_ten_image), null, null, 0, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lowers the shown count and the adapter copy count, but never below 1. The minus button goes
     * back to its inactive look when the count reaches 1.
     */
    private void handleRemoveCopy() {
        try {
            int count = 0;
            if (Integer.valueOf(text_noOfcopies.getText().toString()) > 1) {
                int copyCount = Integer.valueOf(text_noOfcopies.getText().toString()) - 1;
                text_noOfcopies.setText(String.valueOf(copyCount));
                if (adapterPreviewImage != null) {
                    adapterPreviewImage.updateNumberOfCopy(viewpager_images.getCurrentItem(), copyCount, isCheck);
                }
                if (copyCount == 1) {
                    textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_leftnumberof_copies));
                }
            } else {
                textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_leftnumberof_copies));
            }
            // The sum of copies is recomputed after the decrement. pageCounter1 takes that sum
            // with "apply to all" on, or 0 otherwise, and only when the sum is 10 or less.
            for (PrintPreview printPreview : arrayList) {
                count += printPreview.getPageCount();
            }
            if (count <= 10) {
                if (checkbox.isChecked()) {
                    pageCounter1 = count;
                } else {
                    pageCounter1 = 0;
                }
            }
            Log.v("pageCounter", "pageCounter" + count);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The buttons are recolored at once. The adapter update then runs in a background task, and
     * the views refresh in onPostExecute.
     */
    private void handleTimeStampOn() {
        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
        new HandleTimeStampOn().execute();
    }

    private void handleTimeStampOFF() {
        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
        new HandleTimeStampOff().execute();
    }

    /**
     * Empties the shared list, which is the caller's own list because show stored it without
     * copying, and sets the global back flag before closing with the back animation.
     */
    private void handleBack() {
        arrayList.clear();
        Global.isBackFromPrintPreviewScreen = true;
        finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static bitmap list only when the activity is really finishing, not when it is
        // recreated.
        if (isFinishing()) {
            bitmapList = null;
        }
        if (deviceConnectionReceiver != null)
            unregisterReceiver(deviceConnectionReceiver);

    }

    /**
     * This method is used to show alert dialog,with only OK button.
     *
     * @param isCanceledOnTouchOutside if TRUE- dialog can be dismiss on outside touch.if FALSE- dialog can't be dismiss on outside touch.
     * @param message                  which have to show on dialog.
     */
    void showAlertDialog1(boolean isCanceledOnTouchOutside, String message,
                          String positiveButtonLabel, String negativeButtonLabel,
                          int showCameraUI, String title) {
        try {
            // Every alert re-enables the print button, so an error dialog on the print path also
            // frees the button. The dialog reports back to this activity through its listener.
            enablePrintButton(true);
            ApplicationAlertDialog newFragment = new ApplicationAlertDialog();
            newFragment = ApplicationAlertDialog.getInstance(
                    PrintPreviewActivity.this,
                    isCanceledOnTouchOutside, message, title,
                    positiveButtonLabel,
                    negativeButtonLabel, showCameraUI);
            newFragment.show(getFragmentManager(), "dialog");
        } catch (Exception e) {
        }
    }

    @Override
    public void onOkButtonClick(int buttonState) {

    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then the same clean-up as the toolbar back button.
        super.onBackPressed();
        handleBack();
    }

    @Override
    public void onMessageReceived(int messsageType, byte[] data) {

    }

    @Override
    public void onMessageBTDisconnected() {

    }

    /**
     * Builds the preview adapter off the main thread and binds it to the view pager.
     */
    private class HandleThreads extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Only creating the adapter runs on the background thread. Binding and listeners
                // wait for onPostExecute on the main thread.
                adapterPreviewImage = new PrintPreviewImageAdapter(getApplicationContext(), arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            viewpager_images.setAdapter(adapterPreviewImage);
            // With more than three images, the offscreen limit is set to count − 1. For example,
            // with 5 images 4 neighbours stay loaded, so every page is kept in memory.
            if (arrayList.size() > 3) {
                try {
                    viewpager_images.setOffscreenPageLimit(arrayList.size() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (viewpager_images.getCurrentItem() == 0) {
                try {
                    // The copies label starts from the first image's count. With an empty list,
                    // get(0) throws and the label keeps its layout value.
                    text_noOfcopies.setText(arrayList.get(0).getPageCount() + "");
                } catch (Exception e) {
                }
            }
            viewpager_images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // On each page change, the copies label, time stamp buttons, minus button
                    // look, color icon and page label are synced to the selected image's stored
                    // values.
                    text_noOfcopies.setText(arrayList.get(position).getPageCount() + "");

                    if (arrayList.get(position).isTimeStampStatus()) {

                        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                    } else {
                        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                    }
                    if (arrayList.get(position).getPageCount() == 1) {
                        textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_leftnumberof_copies));
                    } else {
                        textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_left_copies_selected));
                    }
                    //show whether a color filter has been applied on the selected page
                    if (newPlaylist != null && !newPlaylist.isEmpty()) {
                        if (newPlaylist.get(position).isColorFilterApplied())
                            adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb, 0, 0, 0);
                        else
                            adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb_gray, 0, 0, 0);
                    }
                    textViewSetPageCount.setText((position + 1) + getString(R.string.of_string) + arrayList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Attached last because the checkbox listener calls the adapter, which only exists
            // from this point on.
            checkBoxClick();
        }
    }

    /**
     * This Class is used to handle all multi threading operations.(when time stamp button is on.)
     */
    private class HandleTimeStampOn extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Sets a fresh time stamp on the current page, passing isCheck along for the adapter's
            // apply-to-all handling. The refresh waits for onPostExecute.
            adapterPreviewImage.updateTimeStampStatus(viewpager_images.getCurrentItem(), true, AppUtil.getTimeStamp(), isCheck);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            adapterPreviewImage.notifyDataSetChanged();
        }
    }

    /**
     * This Class is used to handle all multi threading operations.(when time stamp button is OFF.)
     */
    private class HandleTimeStampOff extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {


            // Turns the time stamp off for the current page with an empty stamp, passing isCheck
            // as with On.
            adapterPreviewImage.updateTimeStampStatus(viewpager_images.getCurrentItem(), false, "", isCheck);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            adapterPreviewImage.notifyDataSetChanged();
        }
    }

    public class DeviceConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TEST", "onReceive: intent = " + intent);
            // Every broadcast ends the loader wait, unless the activity is already destroyed.
            if (!isDestroyed()) {
                hideLoader();
            }
            if (intent != null) {
                switch (intent.getAction()) {
                    case "ALERT_DEVICE_DISCONNECTED":
                        Log.d(TAG, "onReceive: ALERT_DEVICE_DISCONNECTED");
                        break;
                    case "GET_ACCESSARY_INFO_RESPONSE":
                        boolean isPrintCmdIssued = SharePreference.getBoolean(PrintPreviewActivity.this, "PRINT_CMD_ISSUED");
                        Log.e(TAG, "onResume: isPrintCmdIssued = " + isPrintCmdIssued);
                        // A response is handled only if it is the first since the last print press
                        // and PRINT_CMD_ISSUED is still set. Any other response just re-enables
                        // the button.
                        if (isFirstAccessoryCallback && isPrintCmdIssued) {
                            isFirstAccessoryCallback = false;
                            try {
                                byte[] bytes = intent.getByteArrayExtra("RECIEVED_BYTEDATA");
                                Log.e("TEST", "onReceive: bytes = " + bytes);
                                // Parses the payload bytes into AccessoryInfo and saves its error
                                // code globally before the posted check runs.
                                AccessoryInfo accessoryInfo = new AccessoryInfo(Bytes.getPayloadBytes(bytes));
                                Log.e("TEST", "onReceive: accessoryInfo = " + accessoryInfo.toString());
                                Log.e("TEST", "onReceive: Global.isForceFWAvailable = " + Global.isForceFWAvailable);
                                Log.e("TEST", "onReceive: Global.isFWAvailable = " + Global.isFWAvailable);
                                Global.errorCode = accessoryInfo.error;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The print goes ahead only with no accessory error,
                                        // PRINT_CMD_ISSUED still set, battery above 10 and at most
                                        // 10 prints in total. For example, copies of 4, 4 and 3
                                        // make 11, so it is refused.
                                        if (accessoryInfo.error == 0 && SharePreference.getBoolean(PrintPreviewActivity.this, "PRINT_CMD_ISSUED")) {
                                            Log.e("TEST", "RUN onReceive: Global.isForceFWAvailable = " + Global.isForceFWAvailable);
                                            Log.e("TEST", "RUN onReceive: Global.isFWAvailable = " + Global.isFWAvailable);
                                            if (AccessoryInfo.batteryStatus > 10) {
                                                int printCount = 0;
                                                for (PrintPreview printPreview : arrayList) {
                                                    printCount = printCount + printPreview.getPageCount();
                                                }
                                                if (printCount <= 10) {
                                                    // The preference is cleared before handlePrint so a
                                                    // second response cannot queue the same job again.
                                                    SharePreference.putBoolean(PrintPreviewActivity.this, "PRINT_CMD_ISSUED", false);
                                                    handlePrint();
                                                } else {
                                                    isFirstAccessoryCallback = true;
                                                    showAlertDialog1(true, getString(R.string.alert_not_more_than_ten_image), null, null, 0, null);
                                                }
                                            } else {
                                                isFirstAccessoryCallback = true;
                                                enablePrintButton(true);
                                                showAlertDialog1(true, getString(R.string.err_battery_low), null, null, 0, getString(R.string.error_battery_at_ten));
                                            }
                                        } else {
                                            isFirstAccessoryCallback = true;
                                            enablePrintButton(true);
                                            // Both branches show the message from
                                            // BluetoothConn.getPrintError. Code 8 adds the
                                            // error_battery_at_ten title, and other codes get an
                                            // empty title.
                                            if (Global.errorCode == 8)
                                                showAlertDialog1(true, BluetoothConn.getPrintError(Global.errorCode, PrintPreviewActivity.this), null, null, 0, getString(R.string.error_battery_at_ten));
                                            else
                                                showAlertDialog1(true, BluetoothConn.getPrintError(Global.errorCode, PrintPreviewActivity.this), null, null, 0, "");
                                        }
                                    }
                                }, DELAY);
                            } catch (Exception ignore) {
                                // A parse or posting failure resets the flags, so the next print
                                // press can try again.
                                isFirstAccessoryCallback = true;
                                enablePrintButton(true);
                                ignore.printStackTrace();
                            }
                        } else {
                            enablePrintButton(true);
                        }
                        break;
                    case "ERROR_MESSAGE_ACKNOWLEDGEMENT":
                        Log.e("TEST", "onReceive: errormessageack error = ");
                        enablePrintButton(true);
                        // Stores the acknowledged error byte, or −1 when the extra is missing.
                        Global.errorCode = intent.getByteExtra("error", (byte) -1);
                        break;
                    default:
                        enablePrintButton(true);
                        break;
                }
            }
        }
    }
}
