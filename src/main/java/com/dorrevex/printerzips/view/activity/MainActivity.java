/*
 * Runs the app's main screen. It holds back the two-page gallery and camera pager until the
 * storage permissions are granted. onCreate starts the Bluetooth service when the default adapter
 * is on, then enters permission(). When the storage checks pass, proceedAfterPermission clears a
 * temp folder, fetches stickers and frames and builds the pager. A denial leads to a grant dialog,
 * a settings dialog or OpenSettingActivity, and their results come back through
 * onRequestPermissionsResult, onActivityResult and onPostResume, which re-enter the same checks.
 * isSettingOpened links the settings dialog's yes button to the recheck in onPostResume.
 */
package com.dorrevex.printerzips.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.WebAPI.CallStickersAndFramesApi;
import com.dorrevex.printerzips.controller.common.DeviceManager;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.MediaManager;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.RequestPermissionUtil;
import com.dorrevex.printerzips.controller.util.UIUtil;
import com.dorrevex.printerzips.view.fragment.MainGalleryFragment;
import com.dorrevex.printerzips.view.fragment.NewCameraFragment;

public class MainActivity extends BaseActivity implements BaseActivity.Messanger {
    private final boolean sentToSettings = false;
    private final String TAG = "MainActivity";
    /**
     * Index 0 is the camera and indexes 1 and 2 are storage read and write. The storage checks use
     * only indexes 1 and 2, and the camera is requested separately when the camera page is
     * selected.
     */
    String[] permissionsRequired = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set to true only when the user chooses Settings in openSettingDialogue. onPostResume clears
     * it and then rechecks the storage permissions once.
     */
    private boolean isSettingOpened = false;
    private boolean isFirstClick = false;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private MainGalleryFragment galleryFragment;
    private String msg;
    private NewCameraFragment cameraFragment;
    /**
     * Opened in permission() as the private "permissionStatus" file and looked up by permission
     * name. This class only reads it, so its values decide whether the settings dialog replaces
     * the grant dialog.
     */
    private SharedPreferences permissionStatus;
    private Dialog dialog;
    private BluetoothAdapter mBtAdapter;
    /**
     * Request code for the storage permission prompt, checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code for the system app settings screen opened through DeviceManager.openSettings,
     * checked in onActivityResult.
     */
    public static final int REQUEST_PERMISSION_SETTING = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i(TAG, "onCreate: ManActivity app is on");
        // Bluetooth starts before the permission flow. The pager, and everything that needs it,
        // exists only after permission() reaches proceedAfterPermission.
        initializeDefBlutooth();
        callSilentLoginApi();
        permission();
    }

    private void initializeDefBlutooth() {
        // getDefaultAdapter returns null on devices without Bluetooth. In that case, or when the
        // adapter is off, no service is started.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null) {
            if (mBtAdapter.isEnabled()) {
                startBluetoothService();
            }
        }
    }

    private void goToSignUpOPtionScreen() {
        Intent intent = new Intent(MainActivity.this, SignUpActivity.class);
        // NEW_TASK with CLEAR_TOP plus finish() leaves no earlier screen on the back stack behind
        // the sign-up screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    private void versionAlertDialog() {
        try {
            dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.popup_login_expired);
            // Only the OK text view can close this dialog, because touches outside it are ignored.
            dialog.setCanceledOnTouchOutside(false);
            TextView textViewOk = (TextView) dialog.findViewById(R.id.textViewOk);
            textViewOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // The window size is set after show() so the dialog is full width and only as tall as
            // its content.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            // Concatenating with "" turns a null exception message into the text "null" before
            // logging.
            Log.d("splashexception",e.getMessage()+"");
        }

    }

    private void callSilentLoginApi() {


    }

    private void callApiForStickersAndFrames() {
        CallStickersAndFramesApi callStickersAndFramesApi = new CallStickersAndFramesApi();
        // Passes this activity to the API call.
        callStickersAndFramesApi.callEventMassageApi(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: MainActivity app is in background");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Reassigned on every resume so the global context always refers to the activity now in
        // front.
        Global.mGlobalContext = this;
        startAutoConnectService();
    }
    /**
     * Returns true only when fine location is granted, and also stores IS_BT_ACCESS as true. When
     * it is not granted and IS_LOCATION_SETTING_DIALOG_SHOWN is unset, "overlay" shows the storage
     * grant dialog. Any other type first clears IS_BT_ACCESS and then opens app settings when no
     * rationale is due, or shows the dialog otherwise. When the flag is set, location is requested
     * directly. Each of these branches returns false.
     */
    private boolean checkAndRequestPermissions(String permissionType) {
        boolean isShow = SharePreference.getBoolean(this, "IS_LOCATION_SETTING_DIALOG_SHOWN");
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (!isShow) {
                if (!permissionType.equals("overlay")) {
                    SharePreference.putBoolean(MainActivity.this, "IS_BT_ACCESS", false);
                }
                if (permissionType.equals("overlay")) {
                    showPermissionAlertDialog();
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    // No rationale is due both before the first request and after "don't ask
                    // again", so both cases go straight to app settings with request code 101.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        DeviceManager.openSettings(MainActivity.this, REQUEST_PERMISSION_SETTING);
                    } else
                        showPermissionAlertDialog();
                } else {
                    showPermissionAlertDialog();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RequestPermissionUtil.REQUEST_LOCATION);
            }
            return false;
        } else {
            if (!SharePreference.getBoolean(this, "IS_BT_ACCESS")) {
                SharePreference.putBoolean(MainActivity.this, "IS_BT_ACCESS", true);
            }
            return true;
        }
    }


    /**
     * IS_LOCATION_MSG_NEED_CHANGE picks one of two message strings. The same listener serves both
     * buttons and tells them apart by which.
     */
    private void showPermissionAlertDialogGPS() {
        boolean isShow = SharePreference.getBoolean(this, "IS_LOCATION_MSG_NEED_CHANGE");

        if (!isShow) {
            msg = getString(R.string.location_permissionOne);
        } else {
            msg = getString(R.string.location_permissionTwo);
        }
        showDialogOK(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The positive button first runs the location check with an empty type,
                        // which is not "overlay". It then dismisses the dialog and requests fine
                        // location, so the check and the request can both prompt the user.
                        checkAndRequestPermissions("");
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RequestPermissionUtil.REQUEST_LOCATION);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Both buttons share okListener, so the caller must switch on the button id.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), okListener)
                .create();

        // Button colors are set in the show listener because getButton returns the dialog's
        // buttons once it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(Color.BLUE);

                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(Color.BLUE);
            }
        });
        dialog.show();
    }

    /**
     * Grants for both storage permissions proceed at once. A due rationale for either one shows
     * the grant dialog. A stored true flag for the read permission shows the settings dialog.
     * Otherwise the grant dialog is shown, as on first launch.
     */
    private void permission(){
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED){
            proceedAfterPermission();
        }
        else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissionsRequired[1])
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissionsRequired[2])) {
                showPermissionAlertDialog();
            } else if ( permissionStatus.getBoolean(permissionsRequired[1],false)) {
                // Redirect to Settings after showing information
                Log.e(TAG, "permission: "+permissionStatus.getBoolean(permissionsRequired[0],false) );
                openSettingDialogue();
            } else {
                showPermissionAlertDialog();
            }


        }
    }

    private void openSettingDialogue(){
        // Cleared here so an earlier Settings visit cannot trigger the onPostResume recheck before
        // the user picks again.
        isSettingOpened = false;
        OnPermissionRationaleClickListener dialogPermissionRetry = new OnPermissionRationaleClickListener();
        UIUtil.showCustomConfirmDialog(MainActivity.this,getString(R.string.storage_permission),getString(R.string.str_setting_title),
                getString(R.string.cancel),false,dialogPermissionRetry);
    }
    /**
     * Yes marks the Settings visit and opens app settings with code 101. No calls finishAffinity,
     * which closes this activity and those below it in the same task.
     */
    private class OnPermissionRationaleClickListener implements UIUtil.AlertDialogPermissionBoxClickInterface {
        @Override
        public void onButtonClicked(boolean isYesClicked) {
            if (isYesClicked) {
                isSettingOpened = true;
                DeviceManager.openSettings(MainActivity.this, REQUEST_PERMISSION_SETTING);
            } else {
                ActivityCompat.finishAffinity(MainActivity.this);
            }
        }
    }

    private void showPermissionAlertDialog(){
        androidx.appcompat.app.AlertDialog.Builder permissionDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
        // Not cancelable and with only a Grant button, so the dialog can end only in the storage
        // request with code 100.
        permissionDialog.setCancelable(false);
        permissionDialog.setTitle(getString(R.string.need_storage_permission));
        permissionDialog.setMessage(getString(R.string.storage_permission));
        permissionDialog.setPositiveButton(getString(R.string.str_grant), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CALLBACK_CONSTANT);
            }
        });
        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the read permission, decides the outcome. A denial opens
        // OpenSettingActivity for "media", whose result returns as code 111. A grant sets
        // IS_PHOTO_ACCESS once and continues startup.
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                openSettingActivity("media");
            }
            else {
                if (!SharePreference.getBoolean(MainActivity.this,"IS_PHOTO_ACCESS")){
                    SharePreference.putBoolean(MainActivity.this,"IS_PHOTO_ACCESS",true);
                }
                proceedAfterPermission();
            }
        }
        // Code 16 is the camera request made from the pager. A denial opens OpenSettingActivity
        // for "camera", and a grant needs nothing further here.
        if (requestCode == 16){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
               openSettingActivity("camera");
            }
        }
    }

    /**
     * Shows a toast and finishes the activity when the given result is PERMISSION_DENIED,
     * returning false, and otherwise returns true.
     */
    private boolean checkMandatoryPermissions(int isGranted) {
        if (isGranted == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen result is handled only for RESULT_OK. Both storage permissions are
        // rechecked, and when either is still missing the flow runs again from permission().
        if (resultCode == RESULT_OK && requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED){
                proceedAfterPermission();
            } else {
                permission();
            }
        }
        // Code 111 is the storage OpenSettingActivity result (the camera's, 112, needs nothing
        // here). RESULT_OK continues startup, and anything else restarts the storage permission
        // flow.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                proceedAfterPermission();
            } else {
                permission();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e(TAG, "onPostResume: " );
        // Runs after each resume but acts only after a Settings visit started from
        // openSettingDialogue. The flag is cleared first, so one visit causes one recheck.
        if (isSettingOpened) {
            isSettingOpened = false;
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }else if(ActivityCompat.checkSelfPermission(this,permissionsRequired[2]) == PackageManager.PERMISSION_DENIED
                    ||
                    ActivityCompat.checkSelfPermission(this,permissionsRequired[1]) == PackageManager.PERMISSION_DENIED ){
                Log.e(TAG, "onPostResume: "+isSettingOpened );
                // A permission still missing after Settings brings back the non-cancelable grant
                // dialog.
                showPermissionAlertDialog();
            }
        }
    }

    /**
     * The temp folder is cleared and the stickers and frames request starts before the pager is
     * built. Each call sets a new adapter on the pager.
     */
    private void proceedAfterPermission() {
        MediaManager.deleteTempFolder(MainActivity.this, "/DCIM/ZIPImages/temp");
        callApiForStickersAndFrames();
        initializeView();
    }

    private void initializeView() {
        viewPager = findViewById(R.id.pager);
        adapter = new PagerAdapter
                (getSupportFragmentManager(), 2);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Selecting the camera page without camera permission shows a non-cancelable
                // dialog whose Grant button requests CAMERA with code 16. This repeats each time
                // page 1 is selected while the permission is missing.
                if (position == 1) {
                        if (ActivityCompat.checkSelfPermission(
                                MainActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            androidx.appcompat.app.AlertDialog.Builder permissionDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                            permissionDialog.setCancelable(false);
                            permissionDialog.setTitle(getString(R.string.need_camera_permission));
                            permissionDialog.setMessage(getString(R.string.camera_permission));
                            permissionDialog.setPositiveButton(getString(R.string.str_grant), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            16);
                                }
                            });
                            permissionDialog.show();
                        }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.v("", "");
            }
        });
    }



    /**
     * Indexes outside 0 to 1 and calls made before the pager exists do not change the page.
     * Selecting 0 can still refresh the gallery below.
     */
    public void setCurrentItem(int item) {
        try {
            if (viewPager != null) {
                if ((item >= 0) && (item <= 1)) {
                    viewPager.setCurrentItem(item);
                }
            }
            // Returning to the gallery after a capture refreshes it once and clears
            // Global.photoCaptured. Any exception, such as galleryFragment not yet created, is
            // swallowed, so the call then does nothing.
            if (item == 0) {
                if (Global.photoCaptured) {
                    galleryFragment.refreshUiAfterImageCaptured();
                    Global.photoCaptured = false;
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // On the gallery page, back does nothing. On the camera page it returns to the
            // gallery. Before the pager is built, viewPager is null, so the NullPointerException
            // is caught and logged and back does nothing.
            if (viewPager.getCurrentItem() == 0) {
            } else if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            Log.d("MainActivity", "MainActivity: " + e);
        }

    }

    @Override
    public void onMessageReceived(int status, byte[] bArr) {
        Log.d(TAG, "[ConnectToCameraActivity ] onMessageReceived: " + status);
        // Only PRINTER_NOT_CONNECTED triggers any action, a call to isPrinterConnected. Other
        // statuses are only logged.
        if (status == Constants.PRINTER_CONNECTED) {
            Log.d(TAG, "[ConnectToCameraActivity ] onMessageReceived: " + status);
        } else if (status == Constants.PRINTER_NOT_CONNECTED) {
            isPrinterConnected();
            Log.d(TAG, "[ConnectToCameraActivity ] onMessageReceived: " + status);
        }

    }

    @Override
    public void onMessageBTDisconnected() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: Application is closed");
        // Clears the global firmware-check flag so a later launch starts with it unset.
        Global.deviceConnectedCheckFWUpgrade = false;
        isFirstClick = false;

    }

    /**
     * Keeps pages as fragment state. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible
     * page reaches RESUMED and the other stays at STARTED.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment and replaces the stored reference. galleryFragment and
            // cameraFragment therefore point to the most recently created page instances. Positions
            // other than 0 and 1 get null.
            switch (position) {
                case 0: {
                    galleryFragment = new MainGalleryFragment();
                    return galleryFragment;
                }

                case 1: {
                    cameraFragment = new NewCameraFragment();
                    return cameraFragment;
                }

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Equals the count passed to the constructor, which initializeView sets to 2, so
            // positions are 0 and 1.
            return mNumOfTabs;
        }
    }
    //for permission related changes
    private void openSettingActivity(String permissionType){
        // Puts the type in the PERMISSION_TYPE extra. "camera" uses result code 112 and any other
        // type uses 111, so "media" returns as 111 and is handled in onActivityResult.
        Intent intent = new Intent(this, OpenSettingActivity.class);
        intent.putExtra("PERMISSION_TYPE",permissionType);
        startActivityForResult(intent, permissionType.equals("camera") ? 112 : 111);
    }

}
