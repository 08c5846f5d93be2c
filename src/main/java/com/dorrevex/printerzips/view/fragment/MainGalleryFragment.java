package com.dorrevex.printerzips.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.PhotoEntry;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.FbGalleryImageAdapter;
import com.dorrevex.printerzips.controller.adapter.GalleryImageAlbumAdapter;
import com.dorrevex.printerzips.controller.adapter.MainGalleryAdapter;
import com.dorrevex.printerzips.controller.common.DeviceManager;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.helper.SimpleGestureFilter;
import com.dorrevex.printerzips.controller.interfaces.PaginationScrollListener;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.printer.BluetoothSocketConfig;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.UIUtil;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.model.screen.PhoneAlbum;
import com.dorrevex.printerzips.model.screen.PhonePhoto;
import com.dorrevex.printerzips.view.activity.BaseActivity;
import com.dorrevex.printerzips.view.activity.DemoEditPhotoActivity;
import com.dorrevex.printerzips.view.activity.FindDeviceActivity;
import com.dorrevex.printerzips.view.activity.ImageDetailActivity;
import com.dorrevex.printerzips.view.activity.MainActivity;
import com.dorrevex.printerzips.view.activity.MainSelectActivity;
import com.dorrevex.printerzips.view.activity.SelectPrintAreaActivity;
import com.dorrevex.printerzips.view.activity.SettingsActivity;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class MainGalleryFragment extends Fragment implements MainGalleryAdapter.StaggeredGridClickListener,
        View.OnClickListener, SimpleGestureFilter.SimpleGestureListener, View.OnTouchListener,
        GalleryImageAlbumAdapter.MemberListListener, BaseActivity.Messanger, FbGalleryImageAdapter.MemberListListener {

    /**
     * Request code for MainSelectActivity, started by handleMainSelect; onActivityResult matches
     * it only when the result is RESULT_OK.
     */
    private static final int CALL_REQUEST_SELECT_ACTIVITY = 456;

    private RecyclerView recyclerViewMainGalley;

    private MainGalleryAdapter adapter;
    private RelativeLayout relative_overlay;
    private LinearLayout linearLayoutUpArrowView, linearLayoutSelect, linearLayoutSetting;
    private TextView textViewMyGallery, textViewGalleryActionBarSelect, textViewAllPhotos, textViewMyGalleryPopUp,
            textviewSelectAlbum, textViewOverlayTitle, textViewOverlaySubTitle, tvNewestFirst, tvOldestFirst,
            selectGalleryTextView, tvSortByDate;
    private SharedPreferences permissionStatus;

    /**
     * Rebuilt from scratch by handleMainSelect on every tap: a copy of galleryImagesArrayList with
     * freshly computed staggered flags and without the leading placeholder.
     */
    ArrayList<Gallery> selectedGalleryImagesArrayList = new ArrayList<>();
    /**
     * Whichever of the three layout managers is attached to the grid. pinch compares it by
     * identity with mGridLayoutManager1, 2 and 3, so the grid-level click handlers must reassign
     * it whenever they create a new manager instance, or pinching would stop matching any level.
     */
    RecyclerView.LayoutManager mCurrentLayoutManager;
    private GridLayoutManager mGridLayoutManager3;
    private StaggeredGridLayoutManager mGridLayoutManager1, mGridLayoutManager2;
    private RecyclerView.LayoutManager layoutManager;
    private ScaleGestureDetector mScaleGestureDetector;
    private SlidingLayer mSlidingLayer;
    private SimpleGestureFilter detector;
    private ImageView imageViewFirstLevelGridView, imageViewSecondLevelGridView, imageViewThirdLevelGridView;
    private ImageView imageViewConnection, imageViewNewestFirst, imageViewOldestFirst;
    private GalleryImageAlbumAdapter galleryImageAlbumAdapter;

    private LinearLayout linearLayoutPopup, linearLayoutMyGallery, layoutLevelGridView,
            layoutSortByDate, layoutNewestFirst, layoutOldestFirst, layoutPrintProgress;
    private RelativeLayout relativeLayoutPopup;
    private LinearLayout layoutPrintProgressOverlay;
    private ListView listViewPhoneImageWithAlbum;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private boolean isLoading = false;
    /**
     * popupOpenStat is true while the sliding layer is open; fbAlbumPopupOpenStat is additionally
     * true while it shows a social album list from setFbAlbumAdapter. The back-key listener in
     * onResume reads both to decide between going back to the phone albums, closing the layer, or
     * finishing the activity.
     */
    private Boolean popupOpenStat = false, isGoneToCreate = false, fbAlbumPopupOpenStat = false;
    private String selectedAlbumName = "", fbAlbumName = "";
    /**
     * Social album id passed to ImageDetailActivity and MainSelectActivity; every path that picks
     * a device album or falls back to All Photos resets it to 0.
     */
    private long socialAlbumIdTosend = 0;
    private String socialMediaAlbumName = "";
    private TextView tvNumPrintOverlay;
    private String TAG = "MainGalleryFragment";

    private GetImagePrintProgressReceiver imagePrintProgressReceiver = new GetImagePrintProgressReceiver();
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the fragment is
     * resumed.
     */
    private RefreshPrintUIReceiver refreshPrintUIReceiver = new RefreshPrintUIReceiver();
    /**
     * Last album list built by getPhoneAlbums; the back key reuses it to restore the phone album
     * list without querying MediaStore again.
     */
    private Vector<PhoneAlbum> mPhoneAlbumList = new Vector<>();
    /**
     * Handle to the last full scan, kept so onListRowClick can cancel a scan that is still running
     * before it could overwrite the chosen album's photos.
     */
    private AsyncTask<Void, Void, List<Gallery>> fetchPhotoTask;

    private long selectedAlbumId;
    /**
     * Grid density 1, 2 or 3 (two staggered columns, three staggered columns, four-column grid);
     * onClick reads it to highlight the matching icon when the layer opens.
     */
    private int selectedGridLevel;
    private MainActivity homeActivity;
    public View rootView;
    private List<AlbumEntry> mAlbumEntries = new ArrayList<>();
    private ArrayList<PhotoEntry> mPhotoEntries = new ArrayList<PhotoEntry>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isResultOK = true;
    /**
     * Read and cleared by setAlbumAdapter, which uses them to decide whether the previous album
     * selection must be taken from the old GalleryImageAlbumAdapter.
     */
    private boolean isFbAlbumShowing = false, isGoogleAlbumShowing = false;
    private long fbAlbumId;
    /**
     * Static so the static getMatchedAlbumId can read it; onFbAlbumItemClick sets it only when the
     * selected album name is "Google".
     */
    private static long mAlbumId;
    private String filepath;
    private String bucketName;
    /**
     * Time of the last accepted tap in handleClickCamera, in SystemClock.elapsedRealtime
     * milliseconds, used to drop taps that come within one second.
     */
    private long mLastClickTime = 0;
    public static final int REQ_CONN = 3548;           //REQUEST CODE TO CONNECT DEVICE SCREEN
    private static final int RC_SETTINGS_FOR_SOCIAL_MEDIA = 2356;
    private boolean isGoogleLoginFromSetting = false;
    /**
     * Progress dialog shown in FetchPhotosTask.onPreExecute and dismissed in its onPostExecute; a
     * newer scan replaces the reference.
     */
    private Dialog dialog;
    /**
     * Static, so the value is shared by every instance of this fragment; onResume compares it with
     * "Google", "Instagram" and "Facebook" to decide whether a resume should reload the grid.
     */
    public static String socialMedia = "";
    private long selectedSocialAlbumId;
    private PhoneAlbum selectedAlbum;
    private PhoneAlbum socialMediaAlbum;

    /**
     * Turns photo entries into Gallery items whose id is the entry's photo id and whose path is
     * the URL of its first media content. Each entry must have at least one media content, or
     * get(0) throws. An empty input gives an empty list.
     */
    public static ArrayList<Gallery> createPhotoUris(List<PhotoEntry> photos) {
        ArrayList<Gallery> photoUris = new ArrayList<>();
        for (PhotoEntry photo : photos) {
            String photoUrl = photo.getMediaGroup().getContents().get(0).getUrl();
            // Substring test with case-sensitive spellings: a URL such as ".../clip.mp4?x=1"
            // contains ".mp4" and is skipped, while only the upper-case ".MOV" spelling is matched
            // for that extension.
            if (!photoUrl.contains(".mp4") && !photoUrl.contains(".MOV") && !photoUrl.contains(".avi")
                    && !photoUrl.contains(".3gp") && !photoUrl.contains(".mkv")) {
                Gallery gallery = new Gallery();
                gallery.setImg_id(photo.getGphotoId());
                gallery.setFilePath(photo.getMediaGroup().getContents().get(0).getUrl());

                photoUris.add(gallery);
            }
        }

        return photoUris;
    }

    /**
     * Compares each entry's photo id with the decimal text of mAlbumId, ignoring case; for
     * mAlbumId 42 it looks for "42". Returns the first match, or null when none matches or the
     * list is empty.
     */
    public static AlbumEntry getMatchedAlbumId(List<AlbumEntry> albumEntries) {
        for (AlbumEntry albumEntry : albumEntries) {
            if (albumEntry.getGphotoId().equalsIgnoreCase(mAlbumId + "")) {
                return (albumEntry);
            }
        }
        return null;
    }

    /**
     * Runs on every return to the fragment: rebinds the back key, reloads after a finished or
     * failed print, registers the print receiver, updates the connection icon and, unless
     * onCreateView just ran, reloads the current album.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Points the shared Global context at the current activity each time the fragment resumes.
        Global.mGlobalContext = getActivity();
        boolean isFromResize = false;
        // IS_UI_DIRTY is read before the early return below so the print-result checks further
        // down can use it.
        if (SharePreference.getBoolean(getActivity(), "IS_UI_DIRTY"))
            isFromResize = true;
        else
            isFromResize = false;
        // Without a view none of the steps below can run, so the receiver is not registered on
        // this path.
        if (getView() == null) {
            return;
        }
        // The view must be focusable and hold focus, or the key listener set next never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press of back acts once instead of also on
                // ACTION_DOWN.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                    if (popupOpenStat) {
                        // With a social album list showing, back returns to the phone album list
                        // and keeps the layer open; with the phone list showing it closes the
                        // layer; with the layer closed it finishes the host activity. Returning
                        // true stops the key from reaching the activity.
                        if (fbAlbumPopupOpenStat) {
                            popupOpenStat = true;
                            fbAlbumPopupOpenStat = false;
                            mSlidingLayer.openLayer(true);
                            setAlbumAdapter(mPhoneAlbumList);
                        } else {
                            popupOpenStat = false;
                            fbAlbumPopupOpenStat = false;
                            mSlidingLayer.closeLayer(true);
                        }
                    } else {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });

        // After a print has finished while IS_UI_DIRTY is set, hides the progress overlay, clears
        // the adapter's printed markers and reloads the album named in the label;
        // isGoogleLoginFromSetting suppresses this.
        if (isFromResize && BluetoothConnController.isPrintingCompleted && !isGoogleLoginFromSetting) {
            layoutPrintProgressOverlay.setVisibility(View.GONE);
            adapter.resetPreviouslyPrintedParams();
            new FetchPhotosAfterRefresh(getActivity()).execute(textViewAllPhotos.getText().toString());

        }
        // Same recovery when the global printer status reports a printing error; if both
        // conditions hold, two reload tasks start.
        if (isFromResize && Global.printerStatus == Constants.PRINTING_ERROR &&
                !isGoogleLoginFromSetting) {
            layoutPrintProgressOverlay.setVisibility(View.GONE);
            adapter.resetPreviouslyPrintedParams();
            new FetchPhotosAfterRefresh(getActivity()).execute(textViewAllPhotos.getText().toString());
        }

        // Registered on every resume and paired with the unregister in onPause, so the receiver is
        // never left registered while the fragment is paused.
        registerPrintProgressReceiver();

        Log.d(TAG, "onResume: socketConfig.getConnectedSocketList().size() = " +
                BluetoothSocketConfig.getInstance().getConnectedSocketList().size());
        Log.d(TAG, "onResume: MainGalleryFragment: Global.printerStatus = " + Global.printerStatus);
        // The icon shows connected only when the status is neither not-connected nor
        // connection-failed and at least one socket is in the connected list; every other
        // combination shows not-connected.
        if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED && Global.printerStatus != Constants.PRINTER_CONNECTION_FAILED) {
            if (BluetoothSocketConfig.getInstance().getConnectedSocketList().size() > 0) {
                imageViewConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_connect));
            } else {
                imageViewConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_connected));
            }
        } else {
            imageViewConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_connected));
        }
        // onCreateView sets isGoneToCreate, so the first resume after the view is created skips
        // this reload (pinch already started a scan) and only clears the flag. For social sources
        // the reload happens only when the selected album id equals Constants.SELECTED_ALBUM_ID;
        // selectedAlbum is set by setDefaultAlbum during onCreateGallery.
        if (!isGoneToCreate && !isGoogleLoginFromSetting) {
            if (socialMedia.equals("Google") ||
                    socialMedia.equals("Instagram") ||
                    socialMedia.equals("Facebook")) {
                if (Constants.SELECTED_ALBUM_ID == selectedAlbum.getId()) {
                    refreshItems();
                }
            } else {
                refreshItems();
            }


        } else {
            isGoneToCreate = false;
        }
    }

    /**
     * Handles the two buttons of the permission dialog: the settings button opens the app settings
     * with MainActivity.REQUEST_PERMISSION_SETTING, the other closes every activity in the task
     * through finishAffinity.
     */
    private class OnPermissionRationaleClickListener implements UIUtil.AlertDialogPermissionBoxClickInterface {
        @Override
        public void onButtonClicked(boolean shouldShowSettings) {
            if (shouldShowSettings) {
                DeviceManager.openSettings(getActivity(), MainActivity.REQUEST_PERMISSION_SETTING);
            } else {
                ActivityCompat.finishAffinity(getActivity());
            }
        }

    }

    /**
     * Builds the screen in a fixed order: views first, then overlay, fonts and the default album,
     * then the adapter, which needs the album and the views. registerEvent must come after
     * initializeView, since it attaches listeners to the views found there.
     */
    private void onCreateGallery() {
        initializeView(rootView);
        Log.d(TAG, "onCreateGallery: ");
        handleOverlay();
        fontStyle();
        setDefaultAlbum();
        setAdapter();

        // Any one of the three permissions is enough here. pinch also starts the first
        // FetchPhotosTask, so when none is granted no scan starts from this method.
        if (ActivityCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
            pinch();
        }
        registerEvent();
        setNewestFirstSelection();
        deleteGarbageSocialMediaFolder();
    }

    /**
     * Falls back to All Photos and rescans when the selected album carries the id from
     * getGoogleAlbum but no Google sign-in account is stored; a null selection also triggers a
     * rescan, while any other album is left as it is.
     */
    private void checkForSocialAlbumSelection() {
        if (selectedAlbum != null) {
            if (selectedAlbum.getId() == 56789
                    && AppUtil.isStringEmpty(SharePreference.getdata(getActivity(), "GOOGLE_SIGN_IN_ACCOUNT"))) {
                textViewAllPhotos.setText(getString(R.string.allPhotos));
                selectedAlbumName = "All Photos";
                socialAlbumIdTosend = 0;
                fbAlbumName = "";
                isGoogleAlbumShowing = false;
                socialMediaAlbumName = "";
                selectedSocialAlbumId = 0;
                setDefaultAlbum();

                fetchPhotoTask = new FetchPhotosTask(getActivity());
                fetchPhotoTask.execute();
            }
        } else {
            fetchPhotoTask = new FetchPhotosTask(getActivity());
            fetchPhotoTask.execute();
        }

    }

    /**
     * On RESULT_OK the select request only sets isLoading for the "Google" social name, and
     * REQ_CONN only logs the printer status. On any other result, request codes 77 and 99 restore
     * the previous album name and id held by the album adapter and redraw the list, so the
     * highlight returns to the album chosen before.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CALL_REQUEST_SELECT_ACTIVITY:
                    Log.d(TAG, "onActivityResult: ");

                    if (socialMediaAlbumName.equalsIgnoreCase("Google")) {
                        isLoading = true;
                    }
                    break;
                case REQ_CONN:
                    Log.e(TAG, "onActivityResult: REQ_CONN");
                    if (Global.printerStatus == Constants.PRINTER_CONNECTED) {
                        Log.e(TAG, "onActivityResult: PRINTER_CONNECTED");

                    } else {
                        Log.e(TAG, "onActivityResult: PRINTER_NOT_CONNECTED");
                    }

                    break;
            }
        } else {
            // Reads galleryImagesArrayList's album adapter, which exists only after
            // setAlbumAdapter has run at least once.
            if (requestCode == 77 || requestCode == 99) {
                if (galleryImageAlbumAdapter.getPreviousAlbumName() != null) {
                    selectedAlbumName = galleryImageAlbumAdapter.getPreviousAlbumName();
                }
                selectedAlbumId = galleryImageAlbumAdapter.getPreviousAlbumId();
                galleryImageAlbumAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Inflates the layout and runs onCreateGallery before setPostman, because homeActivity is
     * assigned inside initializeView; calling setPostman first would hit a null field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("hhh", "hii yea activity call huvi hai");
        rootView = inflater.inflate(R.layout.fragment_main_gallery, container, false);
        // Tells the next onResume to skip its reload, since pinch, reached from onCreateGallery,
        // starts a full scan already.
        isGoneToCreate = true;
        onCreateGallery();
        // Registers this fragment with the host so printer events reach onMessageReceived and
        // onMessageBTDisconnected.
        homeActivity.setPostman(this);

        return rootView;
    }

    /**
     * Indexes 0 to 2 are read directly by onCreateGallery and permission, so the order and count
     * here must stay as they are.
     */
    String[] permissionsRequired = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * With all three permissions granted it proceeds; when no rationale may be shown for any of
     * them it picks the settings dialog or the plain alert by a stored flag keyed on the camera
     * permission name; otherwise it shows the plain alert.
     */
    public void permission() {
        if (
                ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
            proceedAfterPermission();
        } else if (
                !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[1])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[2])) {
            // Reads permissionStatus, which must be assigned before this branch runs.
            if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                UIUtil.showCustomConfirmDialog(getActivity(), getString(R.string.camera_and_storage_permission), getString(R.string.str_setting_title), getString(R.string.cancel), false, new OnPermissionRationaleClickListener());
            } else {
                showPermissionAlertDialog();
            }
        } else {
            showPermissionAlertDialog();
        }
    }

    private void proceedAfterPermission() {
    }

    /**
     * Id 0 marks the All Photos selection: getPhoneAlbums gives the All Photos album id 0, and
     * FetchPhotosTask.onPostExecute treats id 0 as the album it falls back to.
     */
    private void setDefaultAlbum() {
        selectedAlbum = new PhoneAlbum();
        selectedAlbum.setId(0);
    }

    /**
     * Colours the newest/oldest buttons from the OLDEST_FIRST preference; whenever that flag is
     * not true, newest-first is shown as selected, matching the "_id DESC" order the scans use in
     * that case.
     */
    private void setNewestFirstSelection() {
        if (SharePreference.getBoolean(getActivity(), "OLDEST_FIRST")) {
            tvNewestFirst.setTextColor(getResources().getColor(R.color.textcolorLightGray));
            tvOldestFirst.setTextColor(getResources().getColor(R.color.colorWhite));
            imageViewOldestFirst.setImageResource(R.drawable.ic_up_marker_white);
            imageViewNewestFirst.setImageResource(R.drawable.ic_down_marker_gray);
            layoutNewestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date));
            layoutOldestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date_selected));
        } else {
            tvNewestFirst.setTextColor(getResources().getColor(R.color.colorWhite));
            tvOldestFirst.setTextColor(getResources().getColor(R.color.textcolorLightGray));
            imageViewOldestFirst.setImageResource(R.drawable.ic_up_marker_gray);
            imageViewNewestFirst.setImageResource(R.drawable.ic_down_marker_white);
            layoutNewestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date_selected));
            layoutOldestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date));
        }
    }

    /**
     * Listens only for the REFRESH_PRINT_UI action; any exception during registration is printed
     * and ignored, leaving the fragment without the receiver.
     */
    private void registerPrintProgressReceiver() {
        IntentFilter printProgressintentFilter = new IntentFilter();
        printProgressintentFilter.addAction("REFRESH_PRINT_UI");
        try {
            if (getActivity() != null) {
                Log.d(TAG, "registerPrintProgressReceiver: ");
                getActivity().registerReceiver(refreshPrintUIReceiver, printProgressintentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On REFRESH_PRINT_UI hides the print overlay, clears the adapter's printed markers and
     * reloads the album whose name is shown in textViewAllPhotos.
     */
    public class RefreshPrintUIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REFRESH_PRINT_UI")) {
                System.out.println("REFRESH SERVICE STARTED");
                layoutPrintProgressOverlay.setVisibility(View.GONE);
                adapter.resetPreviouslyPrintedParams();
                new FetchPhotosAfterRefresh(getActivity()).execute(textViewAllPhotos.getText().toString());

            }
        }
    }

    public class GetImagePrintProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Builds a fresh GalleryImageAlbumAdapter each call. When a social list was showing, the
     * highlighted album comes from the old adapter's previous selection and both social flags are
     * cleared; otherwise it comes from selectedAlbum. Exceptions are printed and the list keeps
     * its old adapter.
     */
    private void setAlbumAdapter(Vector<PhoneAlbum> PhoneAlbum) {
        try {
            // Needs an existing galleryImageAlbumAdapter whenever a social flag is set.
            if (isFbAlbumShowing || isGoogleAlbumShowing) {
                if (galleryImageAlbumAdapter.getPreviousAlbumName() != null) {
                    selectedAlbumName = galleryImageAlbumAdapter.getPreviousAlbumName();
                }
                selectedAlbumId = galleryImageAlbumAdapter.getPreviousAlbumId();

                isGoogleAlbumShowing = false;
                isFbAlbumShowing = false;
            } else if (selectedAlbum != null) {

                selectedAlbumId = selectedAlbum.getId();
            }
            galleryImageAlbumAdapter = new GalleryImageAlbumAdapter(getActivity(), PhoneAlbum, this.selectedAlbumId, selectedAlbumName, this);
            listViewPhoneImageWithAlbum.setAdapter(galleryImageAlbumAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks are handled by the onClick switch and touches on the two popup views by onTouch, so
     * each id registered here needs a case there.
     */
    private void registerEvent() {
        relative_overlay.setOnClickListener(this);
        linearLayoutMyGallery.setOnClickListener(this);
        textViewMyGallery.setOnClickListener(this);
        linearLayoutUpArrowView.setOnClickListener(this);
        imageViewConnection.setOnClickListener(this);
        linearLayoutSelect.setOnClickListener(this);
        linearLayoutSetting.setOnClickListener(this);
        linearLayoutPopup.setOnTouchListener(this);
        relativeLayoutPopup.setOnTouchListener(this);
        imageViewFirstLevelGridView.setOnClickListener(this);
        imageViewSecondLevelGridView.setOnClickListener(this);
        imageViewThirdLevelGridView.setOnClickListener(this);
        layoutPrintProgressOverlay.setOnClickListener(this);
        layoutNewestFirst.setOnClickListener(this);
        layoutOldestFirst.setOnClickListener(this);
    }

    /**
     * Creates the three density levels (2-column staggered, 3-column staggered, 4-column grid) and
     * starts on level 1, matching the grid level initializeView sets.
     */
    private void setAdapter() {
        recyclerViewMainGalley.setHasFixedSize(true);

        mGridLayoutManager1 = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        mGridLayoutManager2 = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
        mGridLayoutManager3 = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        mCurrentLayoutManager = mGridLayoutManager1;
        recyclerViewMainGalley.setLayoutManager(mCurrentLayoutManager);

        // The adapter holds galleryImagesArrayList itself, so the fetch tasks and sort handlers
        // change that list in place and then call notifyDataSetChanged.
        adapter = new MainGalleryAdapter(getActivity(), galleryImagesArrayList, this);
        recyclerViewMainGalley.setAdapter(adapter);


        // The listener reports that there is never a last page, that its own local flag is never
        // set, and zero pages, and loadMoreItems does nothing.
        recyclerViewMainGalley.addOnScrollListener(new PaginationScrollListener(mCurrentLayoutManager) {
            boolean isLoading = false;

            @Override
            protected void loadMoreItems() {


            }

            @Override
            public boolean isLastPage() {
                return false;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public int getTotalPageCount() {
                return 0;
            }
        });
    }


    /**
     * Both fetch tasks clear this list and put a placeholder with image id "0" at index 0 before
     * the photos, so real photos start at index 1; handleClickCamera subtracts one,
     * handleMainSelect drops index 0 and the sort handlers move the placeholder back to the front.
     */
    ArrayList<Gallery> galleryImagesArrayList = new ArrayList<>();

    /**
     * Scans every MediaStore image on a background thread and replaces the grid with them, falling
     * back to All Photos when the scan finds nothing. It holds the context weakly so a finished
     * activity is not kept alive by a pending task.
     */
    public class FetchPhotosTask extends AsyncTask<Void, Void, List<Gallery>> {
        private WeakReference<Context> mContextWeakReference;

        public FetchPhotosTask(Context context) {
            mContextWeakReference = new WeakReference<>(context);

        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the scan and dismissed in onPostExecute only while the
            // context still exists.
            dialog = com.dorrevex.printerzips.controller.common.UIUtil.showProgressDialogWithText(getActivity());
        }

        @Override
        protected List<Gallery> doInBackground(Void... params) {
            List<Gallery> files;

            Context context = mContextWeakReference.get();
            if (context != null) {
                try {
                    final String[] projection = {MediaStore.Images.Media.DATA};

                    final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Orders by _id, so ascending lists images in insertion order (oldest first)
                    // and descending lists the newest first.
                    String mOrderByClause = SharePreference.getBoolean(getActivity(), "OLDEST_FIRST")
                            ? "_id ASC" : "_id DESC";

                    Cursor cursor = context.getContentResolver().query(images, projection, null,
                            null, mOrderByClause);
                    if (cursor != null) {

                        int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        files = new ArrayList<>(cursor.getCount());
                        // Marks every third row as staggered: rows 1 to 3 get false, the counter
                        // hits 3 after row 3, so rows 4, 7, 10 get true. The counter also advances
                        // for frame and sticker rows that are left out, so the pattern follows
                        // MediaStore rows rather than shown items.
                        boolean isStatus = false;
                        int i = 0;
                        while (cursor.moveToNext()) {
                            String filePath = "file://" + cursor.getString(0);

                            // frame and sticker images are left out of the gallery
                            boolean isOKToContinue = (filePath.contains("DCIM/ZIPImages/Frames") || filePath.contains("DCIM/ZIPImages/Stickers"));
                            // Rows without a path and any path containing ".gif" are skipped
                            // before the counter advances.
                            if (cursor.getString(dataIndex) == null || cursor.getString(dataIndex).contains(".gif")) {
                                continue;
                            } else {
                                Gallery gallery = new Gallery();
                                gallery.setFilePath("file://" + cursor.getString(0));
                                gallery.setStaggeredStatus(isStatus);
                                gallery.setImg_id(AppUtil.getUniqueId());
                                i++;

                                if (i == 3) {
                                    isStatus = true;
                                    i = 0;
                                } else {
                                    isStatus = false;
                                }

                                if (!isOKToContinue) {
                                    files.add(gallery);
                                }
                            }
                        }
                        cursor.close();
                        return files;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null when the context is gone, the query returns no cursor or an exception is
            // thrown; onPostExecute treats null like an empty result.
            return null;
        }

        @Override
        protected void onPostExecute(List<Gallery> files) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                com.dorrevex.printerzips.controller.common.UIUtil.dismissDialog(dialog);
                // A non-empty result replaces the whole list: placeholder first, then every kept
                // image.
                if (files != null && files.size() > 0) {

                    galleryImagesArrayList.clear();
                    Gallery gallery;

                    gallery = new Gallery();
                    gallery.setFilePath("C");
                    gallery.setImg_id(String.valueOf(0));
                    galleryImagesArrayList.add(gallery);

                    galleryImagesArrayList.addAll(files);
                    adapter.notifyDataSetChanged();
                } else {
                    // Computed before setDefaultAlbum resets the selection. Trace: album id 7
                    // scans empty, the selection resets to id 0 and a new scan starts; if that
                    // scan is empty too, isDefaultAlbum is true and no further scan starts.
                    boolean isDefaultAlbum = selectedAlbum != null && selectedAlbum.getId() == 0;

                    textViewAllPhotos.setText(context.getString(R.string.allPhotos));
                    selectedAlbumName = "All Photos";
                    socialAlbumIdTosend = 0;
                    fbAlbumName = "";
                    socialMediaAlbumName = "";
                    selectedSocialAlbumId = 0;
                    setDefaultAlbum();

                    // all photos already came back empty, fetching again would loop
                    if (!isDefaultAlbum) {
                        fetchPhotoTask = new FetchPhotosTask(getActivity());
                        fetchPhotoTask.execute();
                    }

                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        }
    }

    public void pinch() {

        mScaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Acts only once the finger span exceeds 125 pixels and more than 125 ms have passed
            // since the last handled event. Returning true for a level change makes the detector
            // reset its reference span; returning false lets span changes accumulate until one
            // crosses the 1-pixel threshold.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // 1. Check if the Scaling factor is big enough to be noventing
                if (detector.getCurrentSpan() > 125
                        && detector.getTimeDelta() > 125) {

                    // Zoom Out
                    if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1) {
                        // Spreading the fingers apart less than before (span shrinking by more
                        // than 1 pixel) moves to the next denser level, 1 to 2 to 3; at level 3
                        // nothing changes. three_grid_view becomes true only at level 3.
                        if (mCurrentLayoutManager == mGridLayoutManager1) {
                            mCurrentLayoutManager = mGridLayoutManager2;
                            recyclerViewMainGalley.setLayoutManager(mGridLayoutManager2);
                            selectedGridLevel = 2;
                            SharePreference.putBoolean(getActivity(), "three_grid_view", false);
                            return true;
                        } else if (mCurrentLayoutManager == mGridLayoutManager2) {
                            mCurrentLayoutManager = mGridLayoutManager3;
                            recyclerViewMainGalley.setLayoutManager(mGridLayoutManager3);
                            selectedGridLevel = 3;
                            SharePreference.putBoolean(getActivity(), "three_grid_view", true);
                            return true;
                        } else if (mCurrentLayoutManager == mGridLayoutManager2) {
                            mCurrentLayoutManager = mGridLayoutManager3;
                            recyclerViewMainGalley.setLayoutManager(mGridLayoutManager3);
                            selectedGridLevel = 3;
                            SharePreference.putBoolean(getActivity(), "three_grid_view", false);
                            return true;
                        }
                    }

                    // Zoom In
                    else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1) {

                        // A growing span moves back one level, 3 to 2 to 1; at level 1 nothing
                        // changes.
                        if (mCurrentLayoutManager == mGridLayoutManager3) {
                            mCurrentLayoutManager = mGridLayoutManager2;
                            recyclerViewMainGalley.setLayoutManager(mGridLayoutManager2);
                            selectedGridLevel = 2;
                            SharePreference.putBoolean(getActivity(), "three_grid_view", false);
                            return true;
                        } else if (mCurrentLayoutManager == mGridLayoutManager2) {
                            mCurrentLayoutManager = mGridLayoutManager1;
                            recyclerViewMainGalley.setLayoutManager(mGridLayoutManager1);
                            selectedGridLevel = 1;
                            SharePreference.putBoolean(getActivity(), "three_grid_view", false);
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }
        });

        // Returning false passes every touch on to the RecyclerView, so scrolling and item taps
        // keep working while the detector watches the same events.
        recyclerViewMainGalley.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                return false;

            }
        });
        // The first full scan of the screen starts here, so a fragment that never calls pinch
        // shows no photos until a refresh.
        fetchPhotoTask = new FetchPhotosTask(getActivity());
        fetchPhotoTask.execute();
    }

    /**
     * Loads both typefaces from assets on each call and applies them to the text views found in
     * initializeView.
     */
    private void fontStyle() {

        Typeface tfBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface tfRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSans-Regular.ttf");

        textViewGalleryActionBarSelect.setTypeface(tfRegular);
        textViewMyGallery.setTypeface(tfBold);
        textViewMyGalleryPopUp.setTypeface(tfBold);
        textViewAllPhotos.setTypeface(tfRegular);
        textviewSelectAlbum.setTypeface(tfRegular);
        textViewOverlayTitle.setTypeface(tfBold);
        textViewOverlaySubTitle.setTypeface(tfRegular);
        tvNewestFirst.setTypeface(tfRegular);
        tvOldestFirst.setTypeface(tfRegular);
        tvSortByDate.setTypeface(tfRegular);
        selectGalleryTextView.setTypeface(tfRegular);
    }


    /**
     * Finds every view and resets the screen state, so it must run before any other method that
     * touches these fields.
     */
    private void initializeView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Config the swipe-to-refresh.
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent));
        // Pull-to-refresh reloads the album named in the label; the spinner is stopped in
        // FetchPhotosAfterRefresh.onPostExecute.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }

        });

        // The cast requires the host to be MainActivity, otherwise a ClassCastException is thrown
        // here.
        homeActivity = ((MainActivity) getActivity());

        selectedAlbumName = getString(R.string.allPhotos);


        // Level 1 and three_grid_view false match the 2-column manager that setAdapter attaches
        // first.
        selectedGridLevel = 1;
        SharePreference.putBoolean(getActivity(), "three_grid_view", false);

        detector = new SimpleGestureFilter(getActivity(), this);


        textViewGalleryActionBarSelect = (TextView) view.findViewById(R.id.textViewGalleryActionBarSelect);
        textViewMyGallery = (TextView) view.findViewById(R.id.textViewMyGallery);
        textViewAllPhotos = (TextView) view.findViewById(R.id.textViewAllPhotos);
        textViewMyGalleryPopUp = (TextView) view.findViewById(R.id.textViewMyGalleryPopUp);
        textviewSelectAlbum = (TextView) view.findViewById(R.id.textviewSelectAlbum);

        textViewOverlayTitle = (TextView) view.findViewById(R.id.textViewOverlayTitle);
        textViewOverlaySubTitle = (TextView) view.findViewById(R.id.textViewOverlaySubTitle);
        tvNewestFirst = (TextView) view.findViewById(R.id.tvNewestFirst);
        tvOldestFirst = (TextView) view.findViewById(R.id.tvOldestFirst);
        tvSortByDate = (TextView) view.findViewById(R.id.tvSortByDate);
        selectGalleryTextView = (TextView) view.findViewById(R.id.selectGalleryTextView);

        layoutLevelGridView = (LinearLayout) view.findViewById(R.id.layoutLevelGridView);

        recyclerViewMainGalley = (RecyclerView) view.findViewById(R.id.recyclerViewMainGalley);
        // With no item animator, notifyDataSetChanged and refreshList redraw the grid without
        // change animations.
        recyclerViewMainGalley.setItemAnimator(null);
        listViewPhoneImageWithAlbum = (ListView) view.findViewById(R.id.listViewPhoneImageWithAlbum);
        relative_overlay = (RelativeLayout) view.findViewById(R.id.relative_overlay);
        relativeLayoutPopup = (RelativeLayout) view.findViewById(R.id.relativeLayoutPopup);
        linearLayoutMyGallery = (LinearLayout) view.findViewById(R.id.linearLayoutMyGallery);
        linearLayoutUpArrowView = (LinearLayout) view.findViewById(R.id.linearLayoutUpArrowView);
        linearLayoutPopup = (LinearLayout) view.findViewById(R.id.linearLayoutPopup);
        layoutPrintProgressOverlay = (LinearLayout) view.findViewById(R.id.layout_print_progress_overlay);
        layoutPrintProgress = (LinearLayout) view.findViewById(R.id.layout_print_progress);
        layoutSortByDate = (LinearLayout) view.findViewById(R.id.layoutSortByDate);
        layoutNewestFirst = (LinearLayout) view.findViewById(R.id.layoutNewestFirst);
        layoutOldestFirst = (LinearLayout) view.findViewById(R.id.layoutOldestFirst);
        tvNumPrintOverlay = (TextView) view.findViewById(R.id.textview_print_progress);

        linearLayoutSelect = (LinearLayout) view.findViewById(R.id.linearLayoutSelect);
        linearLayoutSetting = (LinearLayout) view.findViewById(R.id.linearLayoutSetting);
        mSlidingLayer = (SlidingLayer) view.findViewById(R.id.slidingLayer1);
        // Dragging is disabled, so the layer only moves through openLayer and closeLayer calls.
        mSlidingLayer.setSlidingEnabled(false);
        imageViewFirstLevelGridView = (ImageView) view.findViewById(R.id.imageViewFirstLevelGridView);
        imageViewSecondLevelGridView = (ImageView) view.findViewById(R.id.imageViewSecondLevelGridView);
        imageViewThirdLevelGridView = (ImageView) view.findViewById(R.id.imageViewThirdLevelGridView);
        imageViewConnection = (ImageView) view.findViewById(R.id.imageViewConnection);
        imageViewNewestFirst = (ImageView) view.findViewById(R.id.imageViewNewestFirst);
        imageViewOldestFirst = (ImageView) view.findViewById(R.id.imageViewOldestFirst);
    }

    /**
     * The label text is the album key: FetchPhotosAfterRefresh compares it with each image's
     * parent folder name.
     */
    private void refreshItems() {
        Log.d("REFRESSSS:", textViewAllPhotos.getText().toString());
        new FetchPhotosAfterRefresh(getActivity()).execute(textViewAllPhotos.getText().toString());
    }

    /**
     * Reloads the grid for one device album, given its folder name as params[0]; for the three
     * social album ids it skips the query and leaves the list untouched.
     */
    public class FetchPhotosAfterRefresh extends AsyncTask<String, Void, List<Gallery>> {
        private WeakReference<Context> mContextWeakReference;
        private boolean isSocialAlbum;

        public FetchPhotosAfterRefresh(Context context) {
            mContextWeakReference = new WeakReference<>(context);

        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Any exception, including a null selectedAlbum, is printed and returns null.
         */
        @Override
        protected List<Gallery> doInBackground(String... params) {
            List<Gallery> files;


            try {
                Context context = mContextWeakReference.get();
                // These three ids are the ones getFacebookAlbum, getInstagramAlbum and
                // getGoogleAlbum assign.
                if (selectedAlbum.getId() == 98765) {
                    isSocialAlbum = true;
                } else if (selectedAlbum.getId() == 54321) {
                    isSocialAlbum = true;
                } else if (selectedAlbum.getId() == 56789) {
                    isSocialAlbum = true;
                } else {
                    isSocialAlbum = false;
                    if (context != null) {
                        final String[] projection = {MediaStore.Images.Media.DATA};
                        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        String mOrderByClause = SharePreference.getBoolean(getActivity(), "OLDEST_FIRST")
                                ? "_id ASC" : "_id DESC";
                        Cursor cursor = context.getContentResolver().query(images, projection, null,
                                null, mOrderByClause);
                        if (cursor != null) {
                            try {
                                files = new ArrayList<>(cursor.getCount());
                                // Same staggered pattern as FetchPhotosTask, shared by matched
                                // rows and All Photos rows, so the fourth kept-or-filtered row
                                // gets true.
                                Boolean isStatus = false;
                                int i = 0;

                                while (cursor.moveToNext()) {
                                    if (cursor.getString(0) != null) {
                                        String filePath = "file://" + cursor.getString(0);
                                        boolean isOKToContinue = (filePath.contains("DCIM/ZIPImages/Frames") || filePath.contains("DCIM/ZIPImages/Stickers"));

                                        // Matches on the immediate parent folder name: for
                                        // ".../DCIM/Camera/a.jpg" the parent is "Camera", so that
                                        // image is kept when the label reads "Camera". A path with
                                        // no parent makes getParentFile return null, and the
                                        // exception ends the scan with null.
                                        if (new File(cursor.getString(0)).getParentFile().getName().equals(params[0])) {

                                            Gallery gallery = new Gallery();
                                            gallery.setFilePath("file://" + cursor.getString(0));
                                            gallery.setStaggeredStatus(isStatus);
                                            gallery.setImg_id(AppUtil.getUniqueId());

                                            i++;

                                            if (i == 3) {
                                                isStatus = true;
                                                i = 0;
                                            } else {
                                                isStatus = false;
                                            }
                                            if (!isOKToContinue) {
                                                files.add(gallery);
                                            } else {
                                                Log.d(TAG, "doInBackground: " + isOKToContinue + gallery);
                                            }
                                        } else {
                                            // Rows outside the album are added only for the exact
                                            // text "All Photos".
                                            if (params[0].equals("All Photos")) {
                                                Gallery gallery = new Gallery();
                                                gallery.setFilePath("file://" + cursor.getString(0));
                                                gallery.setStaggeredStatus(isStatus);
                                                gallery.setImg_id(AppUtil.getUniqueId());
                                                i++;
                                                if (i == 3) {
                                                    isStatus = true;
                                                    i = 0;
                                                } else {
                                                    isStatus = false;
                                                }
                                                if (isOKToContinue) {
                                                    Log.d(TAG, "doInBackground: " + isOKToContinue + gallery);
                                                } else {
                                                    files.add(gallery);
                                                }

                                            }
                                        }
                                    }
                                }
                                cursor.close();
                                // May return an empty list, which onPostExecute treats like null.
                                return files;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs only while the context survives; a non-empty result rebuilds the list with an
         * empty-path placeholder first.
         */
        @Override
        protected void onPostExecute(List<Gallery> files) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                if (files != null && files.size() > 0) {

                    galleryImagesArrayList.clear();
                    Gallery gallery = new Gallery();
                    gallery.setFilePath("");
                    gallery.setImg_id(String.valueOf(0));
                    galleryImagesArrayList.add(gallery);

                    // With IS_UI_DIRTY set and no print in progress, the print overlay is hidden
                    // and printed markers are cleared before the new photos are shown.
                    if (SharePreference.getBoolean(getActivity(), "IS_UI_DIRTY") &&
                            !BluetoothConnController.isPrinting) {
                        {
                            layoutPrintProgressOverlay.setVisibility(View.GONE);
                            adapter.resetPreviouslyPrintedParams();
                        }
                    }

                    galleryImagesArrayList.addAll(files);
                    adapter.notifyDataSetChanged();
                    try {
                        if (getActivity() != null) {
                            // Clearing IS_UI_DIRTY only after a successful reload keeps onResume
                            // and refreshDirtyUi retrying until one reload succeeds.
                            SharePreference.putBoolean(getActivity(), "IS_UI_DIRTY", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // For social albums the spinner is left running, since no MediaStore result
                    // applies to them.
                    if (!isSocialAlbum) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

        }
    }

    /**
     * Both callbacks pass the tapped position straight to the adapter, which keeps the per-item
     * selected state.
     */
    @Override
    public void handleClickOnThreeDot(int position) {
        adapter.setSelected(position);

    }

    @Override
    public void handleClickBack(int position) {
        adapter.setSelectedFalse(position);

    }

    /**
     * Index 0 is the placeholder and switches the host to page 1; any other index opens
     * ImageDetailActivity for that image.
     */
    @Override
    public void handleClickCamera(int position, Gallery gallery) {

        // elapsedRealtime is monotonic, so a changed wall clock cannot let a double tap through;
        // taps within 1000 ms of the last accepted one are dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        SharePreference.putBoolean(getActivity(), "IS_ONBOARDING_STARTED", true);
        SharePreference.putBoolean(getActivity(), "USER_ELEVATE", false);
        SharePreference.putBoolean(getActivity(), "IS_GUEST_USER_OFFLINE", false);
        if (position == 0) {
            ((MainActivity) getActivity()).setCurrentItem(1);
        } else {
            // The copy's position drops the placeholder offset: a tap at grid position 5 becomes
            // photo index 4.
            Gallery gallery1 = new Gallery();
            gallery1.setPosition(position - 1);
            gallery1.setFilePath(gallery.getFilePath());
            gallery1.setStaggeredStatus(gallery.getStaggeredStatus());
            gallery1.setImg_id(gallery.getImg_id());
            gallery1.setSelected(gallery.isSelected());
            gallery1.setFileName(gallery.getFileName());

            Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
            intent.putExtra("key", "imageString");
            intent.putExtra("image", gallery1);
            intent.putExtra("SELECTED_BUCKET_NAME", textViewAllPhotos.getText().toString());
            intent.putExtra("SOCIAL_MEDIA_ALBUM_NAME", socialMediaAlbumName);
            intent.putExtra("SOCIAL_MEDIA_ALBUM_ID", socialAlbumIdTosend);

            // Request code 101 has no case in onActivityResult, so the result of the detail screen
            // is ignored.
            startActivityForResult(intent, 101);
            getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        }

    }

    /**
     * Sends one-element lists, so SelectPrintAreaActivity gets the tapped image both as a path and
     * as a Gallery item, along with the current label and fbAlbumName.
     */
    @Override
    public void handlePrintClick(int position, Gallery gallery, String filePath) {
        ArrayList<Gallery> galleries = new ArrayList<>();
        ArrayList<String> ar = new ArrayList<>();
        galleries.add(gallery);

        ar.add(filePath);

        Intent intent = new Intent(getActivity(), SelectPrintAreaActivity.class);
        intent.putExtra("IMAGESLISTTOCROP", ar);
        intent.putExtra("SELECTED_IMAGE", galleries);
        intent.putExtra("SELECTED_BUCKET_NAME", textViewAllPhotos.getText().toString());
        intent.putExtra("SOCIAL_MEDIA_ALBUM_NAME", fbAlbumName);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * Reads the filepath field, so handleEditClick must store it first, as it does.
     */
    private void navigateToEditPhotoActivity() {
        Log.d("hhh", "tune edit par click keya hai");
        Intent intent = new Intent(getActivity(), DemoEditPhotoActivity.class);
        intent.putExtra("key", "imageString");
        intent.putExtra("image", filepath);
        intent.putExtra("SELECTED_BUCKET_NAME", textViewAllPhotos.getText().toString());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    @Override
    public void handleEditClick(int position, Gallery gallery, String filepath) {
        this.filepath = filepath;
        navigateToEditPhotoActivity();
    }

    /**
     * Routes every view click registered in registerEvent by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewConnection:
                Log.e(TAG, "onClick: Global.printerStatus = " + Global.printerStatus);
                // The result comes back to onActivityResult under REQ_CONN.
                Intent intent = new Intent(getActivity(), FindDeviceActivity.class);
                startActivityForResult(intent, REQ_CONN);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                }
                break;

            case R.id.linearLayoutMyGallery:
            case R.id.textViewMyGallery:
                // Opens the layer in phone-album mode, highlights the current grid level and
                // rebuilds the album list from MediaStore on each opening.
                textViewMyGalleryPopUp.setText(getString(R.string.myGallery));
                layoutLevelGridView.setVisibility(View.VISIBLE);
                selectGalleryTextView.setVisibility(View.VISIBLE);
                layoutSortByDate.setVisibility(View.VISIBLE);
                popupOpenStat = true;
                mSlidingLayer.openLayer(true);
                if (selectedGridLevel == 1) {
                    setFirstLevelGridDrawable();
                } else if (selectedGridLevel == 2) {
                    setSecondLevelGridDrawable();
                } else if (selectedGridLevel == 3) {
                    setThirdLevelGridDrawable();
                }
                try {
                    // A NullPointerException from the album scan is logged here; other exceptions
                    // are already caught inside getPhoneAlbums.
                    getPhoneAlbums(getActivity());
                } catch (NullPointerException ex) {
                    Log.e("MainGallerFrag", "" + ex);
                    ex.printStackTrace();
                }
                break;
            case R.id.linearLayoutSelect:
            case R.id.textViewGalleryActionBarSelect:
                handleMainSelect();

                break;
            case R.id.linearLayoutSetting:
                handleSetting();
                break;
            case R.id.layoutNewestFirst:

                handleNewestFirstClick();
                break;
            case R.id.layoutOldestFirst:
                handleOldestFirstClick();
                break;


            case R.id.linearLayoutUpArrowView:
                mSlidingLayer.closeLayer(true);
                break;
            // Tapping the first-run overlay hides it for good through showOverlay.
            case R.id.relative_overlay:
                showOverlay();
                break;

            // selectedGridLevel is set before the handler so the next layer opening highlights the
            // chosen level.
            case R.id.imageViewFirstLevelGridView:
                selectedGridLevel = 1;
                handleFirstLevelGridViewClick();
                break;
            case R.id.imageViewSecondLevelGridView:
                selectedGridLevel = 2;
                handleSecondLevelGridViewClick();
                break;
            case R.id.imageViewThirdLevelGridView:
                selectedGridLevel = 3;
                handleThirdLevelGridViewClick();
                break;

        }
    }

    /**
     * Acts only when switching away from newest-first: both preference flags are written and the
     * list is reversed in place instead of rescanned. Trace: [P, c, b, a] loses P, becomes [a, b,
     * c], then P goes back in front. The layer closes in every case.
     */
    private void handleOldestFirstClick() {
        if (!SharePreference.getBoolean(getActivity(), "OLDEST_FIRST")) {
            SharePreference.putBoolean(getActivity(), "NEWEST_FIRST", false);
            SharePreference.putBoolean(getActivity(), "OLDEST_FIRST", true);
            tvNewestFirst.setTextColor(getResources().getColor(R.color.textcolorLightGray));
            tvOldestFirst.setTextColor(getResources().getColor(R.color.colorWhite));
            imageViewOldestFirst.setImageResource(R.drawable.ic_up_marker_white);
            imageViewNewestFirst.setImageResource(R.drawable.ic_down_marker_gray);
            layoutNewestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date));
            layoutOldestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date_selected));
            // If the first item does not carry image id "0", nothing is reversed and the adapter
            // is only notified.
            if (!AppUtil.isCollectionEmpty(galleryImagesArrayList)) {
                Gallery gallery = galleryImagesArrayList.get(0);
                if(gallery.getImg_id().equalsIgnoreCase(String.valueOf(0))){
                    galleryImagesArrayList.remove(gallery);
                    Collections.reverse(galleryImagesArrayList);
                    galleryImagesArrayList.add(0,gallery);
                }
                adapter.notifyDataSetChanged();
            }
        }
        mSlidingLayer.closeLayer(true);
    }

    /**
     * Mirror of handleOldestFirstClick for switching back to newest-first, with the same in-place
     * reversal that keeps the placeholder at index 0.
     */
    private void handleNewestFirstClick() {
        if (SharePreference.getBoolean(getActivity(), "OLDEST_FIRST")) {
            SharePreference.putBoolean(getActivity(), "NEWEST_FIRST", true);
            SharePreference.putBoolean(getActivity(), "OLDEST_FIRST", false);
            tvNewestFirst.setTextColor(getResources().getColor(R.color.colorWhite));
            tvOldestFirst.setTextColor(getResources().getColor(R.color.textcolorLightGray));
            imageViewOldestFirst.setImageResource(R.drawable.ic_up_marker_gray);
            imageViewNewestFirst.setImageResource(R.drawable.ic_down_marker_white);
            layoutNewestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date_selected));
            layoutOldestFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_by_date));
            if (!AppUtil.isCollectionEmpty(galleryImagesArrayList)) {
                Gallery gallery = galleryImagesArrayList.get(0);
                if(gallery.getImg_id().equalsIgnoreCase(String.valueOf(0))){
                    galleryImagesArrayList.remove(gallery);
                    Collections.reverse(galleryImagesArrayList);
                    galleryImagesArrayList.add(0,gallery);
                }
                adapter.notifyDataSetChanged();
            }
        }

        mSlidingLayer.closeLayer(true);
    }

    /**
     * Opens settings with RC_SETTINGS_FOR_SOCIAL_MEDIA; onActivityResult has no case for that
     * code.
     */
    private void handleSetting() {
        startActivityForResult(new Intent(getActivity(), SettingsActivity.class), RC_SETTINGS_FOR_SOCIAL_MEDIA);
        getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * Each tap builds a new 2-column manager and a new adapter over the same
     * galleryImagesArrayList, then closes the layer.
     */
    private void handleFirstLevelGridViewClick() {
        mGridLayoutManager1 = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        recyclerViewMainGalley.setLayoutManager(mGridLayoutManager1);

        adapter = new MainGalleryAdapter(getActivity(), galleryImagesArrayList, this);
        recyclerViewMainGalley.setAdapter(adapter);

        // Storing the new instance keeps pinch's identity checks pointing at the manager that is
        // attached.
        mCurrentLayoutManager = mGridLayoutManager1;
        recyclerViewMainGalley.setLayoutManager(mCurrentLayoutManager);
        SharePreference.putBoolean(getActivity(), "three_grid_view", false);
        setFirstLevelGridDrawable();
        mSlidingLayer.closeLayer(true);
    }

    /**
     * Exactly one of the three icons gets its selected drawable; the two setters below follow the
     * same rule for levels 2 and 3.
     */
    private void setFirstLevelGridDrawable() {
        imageViewFirstLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_two_grid_selected));
        imageViewSecondLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_three_grid));
        imageViewThirdLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_three_grid_equal));
    }

    private void handleSecondLevelGridViewClick() {
        mGridLayoutManager2 = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
        recyclerViewMainGalley.setLayoutManager(mGridLayoutManager2);
        adapter = new MainGalleryAdapter(getActivity(), galleryImagesArrayList, this);
        recyclerViewMainGalley.setAdapter(adapter);
        mCurrentLayoutManager = mGridLayoutManager2;
        recyclerViewMainGalley.setLayoutManager(mCurrentLayoutManager);
        SharePreference.putBoolean(getActivity(), "three_grid_view", false);
        setSecondLevelGridDrawable();
        mSlidingLayer.closeLayer(true);
    }

    private void setSecondLevelGridDrawable() {
        imageViewFirstLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_two_grid));
        imageViewSecondLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_three_grid_selected));
        imageViewThirdLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_three_grid_equal));
    }

    /**
     * Level 3 is the only level that stores three_grid_view as true.
     */
    private void handleThirdLevelGridViewClick() {

        mGridLayoutManager3 = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        recyclerViewMainGalley.setLayoutManager(mGridLayoutManager3);
        adapter = new MainGalleryAdapter(getActivity(), galleryImagesArrayList, this);
        recyclerViewMainGalley.setAdapter(adapter);
        mCurrentLayoutManager = mGridLayoutManager3;
        recyclerViewMainGalley.setLayoutManager(mCurrentLayoutManager);
        SharePreference.putBoolean(getActivity(), "three_grid_view", true);
        setThirdLevelGridDrawable();
        mSlidingLayer.closeLayer(true);
    }

    private void setThirdLevelGridDrawable() {
        imageViewFirstLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_two_grid));
        imageViewSecondLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_three_grid));
        imageViewThirdLevelGridView.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_three_grid_equal_selected));
    }

    /**
     * Copies the grid for MainSelectActivity and starts it for CALL_REQUEST_SELECT_ACTIVITY. Any
     * exception is logged and no screen opens.
     */
    private void handleMainSelect() {

        try {
            selectedGalleryImagesArrayList.clear();
            int i = 0;
            boolean isStatus = false;
            // The placeholder is counted in the staggered pattern here: for [P, a, b, c, d] the
            // flags come out false, false, false, true, false, so after P is removed c is the
            // staggered item.
            for (Gallery list : galleryImagesArrayList) {
                Gallery gallery = new Gallery();
                gallery.setFilePath(list.getFilePath());
                gallery.setStaggeredStatus(isStatus);
                gallery.setImg_id(list.getImg_id());

                i++;

                if (i == 3) {
                    isStatus = true;
                    i = 0;
                } else {
                    isStatus = false;
                }
                selectedGalleryImagesArrayList.add(gallery);
            }
            // With an empty grid this throws IndexOutOfBoundsException, the catch logs it and no
            // screen opens.
            selectedGalleryImagesArrayList.remove(0);

            // The bundle carries the album label, the social album name and the social album id.
            Intent intent = new Intent(getActivity(), MainSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("BUCKET_NAME", textViewAllPhotos.getText().toString());
            bundle.putString("SOCIAL_MEDIA_ALBUM_NAME", socialMediaAlbumName);
            bundle.putLong("SOCIAL_MEDIA_ALBUM_ID", socialAlbumIdTosend);

            intent.putExtras(bundle);
            startActivityForResult(intent, CALL_REQUEST_SELECT_ACTIVITY);
            getActivity().overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        } catch (Exception e) {
            Log.e("ERROR : ", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    /**
     * Sets isGoogleLoginFromSetting only when the user name, sign-in account and album are all
     * stored; that flag then stops onResume from reloading.
     */
    private void checkOnlyGoogleSocialMediaLogin() {
        if (SharePreference.getdata(Objects.requireNonNull(getActivity()), "GOOGLE_USER_NAME") != null
                && SharePreference.getdata(getActivity(), "GOOGLE_SIGN_IN_ACCOUNT") != null
                && SharePreference.getdata(getActivity(), "GOOGLE_SIGN_IN_ACCOUNT_ALBUM") != null) {
            SharePreference.getdata(getActivity(), "GOOGLE_SIGN_IN_ACCOUNT_ALBUM");
            isGoogleLoginFromSetting = true;
        }
    }

    /**
     * Only direction code 1 from SimpleGestureFilter closes the layer.
     */
    @Override
    public void onSwipe(int direction) {
        if (direction == 1) {
            mSlidingLayer.closeLayer(true);
        }
    }


    @Override
    public void onDoubleTap() {
        mSlidingLayer.closeLayer(true);
    }

    @Override
    public void onSingleTap() {
        mSlidingLayer.closeLayer(true);
    }

    /**
     * Returning true consumes every touch on the two popup views so it never reaches the grid
     * behind them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.linearLayoutPopup:
                detector.onTouchEvent(event);
                break;
            case R.id.relativeLayoutPopup:
                // Call onTouchEvent of SimpleGestureFilter class
                detector.onTouchEvent(event);
                break;
        }
        return true;
    }

    /**
     * Called when a phone album row is tapped: shows that album's photos at once, then rescans it
     * by name.
     */
    @Override
    public void onListRowClick(PhoneAlbum phoneAlbum, String albumName, String imageCount) {

        if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        }
        // Cancels a running full scan so it cannot replace the chosen album's photos when it
        // finishes.
        if (fetchPhotoTask != null) {
            if (fetchPhotoTask.getStatus() == AsyncTask.Status.RUNNING &&
                    !fetchPhotoTask.isCancelled()) {
                fetchPhotoTask.cancel(true);
            }
        }
        // The count arrives as text, so only the exact string "0" counts as empty; the toast uses
        // the host activity as context.
        if (imageCount.equals(String.valueOf(0))) {
            Toast.makeText(homeActivity,getString(R.string.no_data_found),Toast.LENGTH_SHORT).show();
        } else {
            // fbAlbumName becomes null and the social id 0, so later intents carry no social album
            // for a device album.
            socialMediaAlbum = phoneAlbum;
            Global.isInstagramFolderFromDevice = false;
            fbAlbumName = null;
            selectedAlbum = phoneAlbum;
            selectedAlbumName = albumName;
            socialAlbumIdTosend = 0;
            // The Instagram folder flag is set by a case-insensitive name match and cleared for
            // every other album.
            if (albumName.equalsIgnoreCase("Instagram")) {
                Global.isInstagramFolderFromDevice = true;
            }

            textViewAllPhotos.setText(selectedAlbumName);
            // Builds placeholder plus album photos with the same every-third staggered pattern, so
            // the grid updates before the MediaStore rescan started by refreshItems replaces it.
            ArrayList<Gallery> galleries = new ArrayList<>();
            galleries.clear();
            Gallery gallery = new Gallery();
            gallery.setFilePath("C");
            gallery.setImg_id(String.valueOf(0));
            galleries.add(gallery);
            int i = 0;
            boolean isStatus = false;
            for (PhonePhoto file : phoneAlbum.getAlbumPhotos()) {
                Gallery gallery1 = new Gallery();
                gallery1.setFilePath(file.getPhotoUri());
                gallery1.setStaggeredStatus(isStatus);
                gallery1.setImg_id(AppUtil.getUniqueId());

                i++;
                if (i == 3) {
                    isStatus = true;
                    i = 0;
                } else {
                    isStatus = false;
                }

                galleries.add(gallery1);
            }
            adapter.refreshList(galleries);
            refreshItems();
        }
    }

    /**
     * Builds the social album adapter on the calling thread and posts the UI changes to the main
     * thread, where it dismisses the given dialog, swaps the list adapter and sets both popup
     * flags so back returns to the phone album list.
     */
    private void setFbAlbumAdapter(Vector<PhoneAlbum> fbAlbums, Dialog dialog) {
        FbGalleryImageAdapter adapter = new FbGalleryImageAdapter(getActivity(), fbAlbums, selectedSocialAlbumId, this.socialMediaAlbumName, this);

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                com.dorrevex.printerzips.controller.common.UIUtil.dismissDialog(dialog);
                listViewPhoneImageWithAlbum.setAdapter(adapter);
                popupOpenStat = true;
                fbAlbumPopupOpenStat = true;
                mSlidingLayer.openLayer(true);
            }
        });

    }

    /**
     * Connected updates the icon only; not-connected and error acknowledgement also run
     * refreshDirtyUi, and other message types are ignored.
     */
    @Override
    public void onMessageReceived(int messageType, byte[] buffer) {
        Log.d(TAG, "[ConnectToCameraActivity ] onMessageReceived: " + messageType);
        if (messageType == Constants.PRINTER_CONNECTED) {
            imageViewConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_connect));
        } else if (messageType == Constants.PRINTER_NOT_CONNECTED) {
            imageViewConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_connected));
            refreshDirtyUi();
        }else if (messageType == Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT) {

            refreshDirtyUi();
        }
    }

    /**
     * Does nothing unless IS_UI_DIRTY is set; the reload it starts clears that flag once it finds
     * photos.
     */
    public void refreshDirtyUi() {
        if (SharePreference.getBoolean(getActivity(), "IS_UI_DIRTY")) {
            layoutPrintProgressOverlay.setVisibility(View.GONE);
            adapter.resetPreviouslyPrintedParams();
            new FetchPhotosAfterRefresh(getActivity()).execute(textViewAllPhotos.getText().toString());

        }
    }

    /**
     * Unlike refreshDirtyUi, this reloads whether or not the UI is dirty and leaves the adapter's
     * printed markers as they are.
     */
    @Override
    public void onMessageBTDisconnected() {
        imageViewConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_connected));
        layoutPrintProgressOverlay.setVisibility(View.GONE);
        new FetchPhotosAfterRefresh(getActivity()).execute(textViewAllPhotos.getText().toString());
    }

    @Override
    public void onFbAlbumItemClick(long id, PhoneAlbum phoneAlbum, String name,
                                   String imageCount) {
        mSlidingLayer.closeLayer(true);
        // Empty is the text "0" followed immediately by the R.string.fb_photo text.
        if (imageCount.equals(String.valueOf(0) + getString(R.string.fb_photo))) {
            Toast.makeText(homeActivity,getString(R.string.no_data_found),Toast.LENGTH_SHORT).show();
        } else {
            socialMediaAlbumName = name;
            selectedSocialAlbumId = id;

            // mAlbumId feeds getMatchedAlbumId, so it is only updated while the selected album
            // name equals "Google" ignoring case.
            if (selectedAlbumName.equalsIgnoreCase("Google"))
                mAlbumId = id;
        }
    }

    /**
     * Builds the album list in two passes: an All Photos album with id 0 holding every non-GIF
     * image, then one album per bucket display name. The list is published to mPhoneAlbumList and
     * the adapter only when the second query returns rows; exceptions are logged and leave the old
     * list.
     */
    public void getPhoneAlbums(Context context) {
        try {
            Vector<PhoneAlbum> albumVector = new Vector<>();
            Vector albumNamesVector = new Vector();
            final String[] projection = {MediaStore.Images.Media.DATA};
            final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            boolean oldestFirstVar = SharePreference.getBoolean(getActivity(), "OLDEST_FIRST");
            String mOrderByClause = oldestFirstVar
                    ? "_id ASC" : "_id DESC";

            Cursor cursor = context.getContentResolver().query(images, projection, null,
                    null, mOrderByClause);

            // albumNamesVector mirrors the names in albumVector, so contains tells whether an
            // album already exists without scanning the albums.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final String ALBUM_NAME = getString(R.string.allPhotos);
                    final String PHOTO_URI = "file://" + cursor.getString(0);
                    PhonePhoto photo = new PhonePhoto();
                    photo.setAlbumName(getString(R.string.allPhotos));
                    photo.setPhotoUri(PHOTO_URI);
                    photo.setId(Integer.valueOf("0"));
                    if (photo.getPhotoUri().contains(".gif")) {
                        continue;
                    }

                    if (albumNamesVector.contains(ALBUM_NAME)) {
                        for (PhoneAlbum currentAlbum : albumVector) {
                            if (currentAlbum.getName() != null && currentAlbum.getName().equals(ALBUM_NAME)) {
                                currentAlbum.getAlbumPhotos().add(photo);
                                break;
                            }
                        }
                    } else {
                        PhoneAlbum newAlbum = new PhoneAlbum();
                        newAlbum.setId(photo.getId());
                        newAlbum.setName(ALBUM_NAME);
                        newAlbum.setCoverUri(photo.getPhotoUri());
                        newAlbum.getAlbumPhotos().add(photo);
                        newAlbum.setCount(newAlbum.getAlbumPhotos().size());
                        albumVector.add(newAlbum);
                        albumNamesVector.add(ALBUM_NAME);
                    }
                }
                cursor.close();
            }
            Collections.reverse(albumVector);
            Collections.reverse(albumNamesVector);

            // The second query adds the bucket name and _id, so photos can be grouped by folder
            // and given numeric ids.
            String[] projection1 = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID};
            final Uri imagesBucket = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String mOrderBy = oldestFirstVar
                    ? "_id ASC" : "_id DESC";

            Cursor cursor1 = context.getContentResolver().query(imagesBucket, projection1, null,
                    null, mOrderBy);

            // With no images at all, the album list and adapter are left unchanged.
            if (cursor1 != null && cursor1.getCount() > 0) {
                if (cursor1.moveToFirst()) {
                    int bucketNameColumn = cursor1.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int bucketdatacolumn = cursor1.getColumnIndex(MediaStore.Images.Media.DATA);
                    int idColumn = cursor1.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    String coverImageName = null;

                    do {
                        String manonameFolder = cursor1.getString(bucketdatacolumn);
                        // Rows without a path or with ".gif" in it are skipped; continue in a
                        // do-while still runs the moveToNext condition.
                        if (manonameFolder == null || manonameFolder.contains(".gif")) {
                            continue;
                        } else {
                            bucketName = cursor1.getString(bucketNameColumn);
                            // Rows with a null bucket name add no photo.
                            if (bucketName != null)
                                coverImageName = "file://" + cursor1.getString(bucketdatacolumn);
                            if (cursor1.getString(bucketdatacolumn) != null) {
                                String id = cursor1.getString(idColumn);

                                PhonePhoto photo = new PhonePhoto();
                                if (bucketName != null) {
                                    photo.setAlbumName(bucketName);
                                    photo.setPhotoUri(coverImageName);
                                    photo.setId(Integer.valueOf(id));

                                    // A new bucket becomes an album whose id is the _id of its
                                    // first row and whose cover is that row, so the cover follows
                                    // the current sort order; later rows are appended to the
                                    // existing album.
                                    if (albumNamesVector.contains(bucketName)) {
                                        for (PhoneAlbum currentAlbum : albumVector) {
                                            if (bucketName != null && currentAlbum.getName().equals(bucketName)) {
                                                currentAlbum.getAlbumPhotos().add(photo);
                                                break;
                                            }
                                        }
                                    } else {

                                        PhoneAlbum newAlbum = new PhoneAlbum();
                                        newAlbum.setId(photo.getId());
                                        newAlbum.setName(bucketName);
                                        newAlbum.setCoverUri(photo.getPhotoUri());
                                        newAlbum.getAlbumPhotos().add(photo);
                                        newAlbum.setCount(newAlbum.getAlbumPhotos().size());
                                        albumVector.add(newAlbum);
                                        albumNamesVector.add(bucketName);
                                    }
                                }
                            }
                        }
                    }
                    while (cursor1.moveToNext());
                }
                cursor1.close();
                // Cached for the back key, which rebuilds the phone list from it.
                mPhoneAlbumList.clear();
                mPhoneAlbumList.addAll(albumVector);
                setAlbumAdapter(albumVector);
            }
        } catch (Exception ex) {
            Log.e("MainGalleryFrag", "" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the id of the first album whose name equals selectedAlbumName ignoring case, or -1
     * when none does.
     */
    private long getIdOfSelectedAlbum(Vector<PhoneAlbum> phoneAlbum) {

        if (!selectedAlbumName.equals("Facebook") || !selectedAlbumName.equals("Instagram") || !selectedAlbumName.equals("Google")) {
            for (PhoneAlbum photoAlbum : phoneAlbum) {
                if (photoAlbum.getName().equalsIgnoreCase(selectedAlbumName)) {
                    Log.d("SELECTED ", " " + photoAlbum.getName());
                    return photoAlbum.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first album with id 0, the id getPhoneAlbums gives All Photos, or null if there
     * is none.
     */
    private PhoneAlbum getAllPhotosIdContainInList(Vector<PhoneAlbum> albumVector) {
        for (PhoneAlbum phoneAlbum : albumVector) {
            if (phoneAlbum.getId() == 0) {
                return phoneAlbum;
            }
        }
        return null;
    }

    /**
     * 56789 is the id that FetchPhotosAfterRefresh and checkForSocialAlbumSelection test to
     * recognise this album; the cover is a drawable rather than a photo URI.
     */
    private PhoneAlbum getGoogleAlbum() {
        PhoneAlbum googleAlbum = new PhoneAlbum();
        googleAlbum.setName("Google");
        googleAlbum.setId(56789);
        googleAlbum.setCoverUri(getResources().getDrawable(R.drawable.ic_google_photos));
        return googleAlbum;
    }


    /**
     * 98765 is the id FetchPhotosAfterRefresh tests to skip the MediaStore query for this album.
     */
    private PhoneAlbum getFacebookAlbum() {
        PhoneAlbum facebookAlbum = new PhoneAlbum();
        facebookAlbum.setName("Facebook");
        facebookAlbum.setId(98765);
        facebookAlbum.setCoverUri(getResources().getDrawable(R.drawable.ic_facebook));
        return facebookAlbum;
    }

    /**
     * 54321 is the id FetchPhotosAfterRefresh tests to skip the MediaStore query for this album.
     */
    private PhoneAlbum getInstagramAlbum() {
        PhoneAlbum instagramAlbum = new PhoneAlbum();
        instagramAlbum.setName("Instagram");
        instagramAlbum.setId(54321);
        instagramAlbum.setCoverUri(getResources().getDrawable(R.drawable.ic_insta));
        return instagramAlbum;
    }


    /**
     * Hides the first-run overlay and stores main_gallery_overlay, so handleOverlay keeps it
     * hidden when the view is created again.
     */
    private void showOverlay() {
        relative_overlay.setVisibility(View.GONE);
        SharePreference.putBoolean(getActivity(), "main_gallery_overlay", true);
    }

    /**
     * Shows the first-run overlay until main_gallery_overlay has been stored.
     */
    private void handleOverlay() {
        if (SharePreference.getBoolean(getActivity(), "main_gallery_overlay")) {
            relative_overlay.setVisibility(View.GONE);
        } else {
            relative_overlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps each entry of the album's feed in a PhotoEntry; returns null for a null album.
     */
    public List<PhotoEntry> getPhotos(String authToken, AlbumEntry albumToFetch) throws Exception {
        if (albumToFetch != null) {
            AlbumFeed feed = albumToFetch.getFeed();
            List<PhotoEntry> photos = new ArrayList<>();

            for (GphotoEntry photo : feed.getEntries()) {
                photos.add(new PhotoEntry(photo));
            }
            Log.d("Album {} has {} photos", albumToFetch.getName());
            return photos;
        }
        return null;
    }

    /**
     * Lets the host reload the current album, for example after a new capture, without waiting for
     * onResume.
     */
    public void refreshUiAfterImageCaptured() {
        new FetchPhotosAfterRefresh(getActivity()).execute(textViewAllPhotos.getText().toString());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pairs with the registration in onResume; unregistering a receiver that is not registered
     * throws, so the catch covers resumes that returned before registering.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(refreshPrintUIReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per install: removes the three DCIM/ZIPImages social folders from storage and from
     * the app cache, then sets IS_SOCIAL_MEDIA_FOLDER_DELETED.
     */
    private void deleteGarbageSocialMediaFolder() {
        try {
            if (!SharePreference.getBoolean(getActivity(), "IS_SOCIAL_MEDIA_FOLDER_DELETED")) {
                DeviceManager.deleteFileAndFolderFromInternalStorage("DCIM/ZIPImages/Facebook");
                DeviceManager.deleteFileAndFolderFromInternalStorage("DCIM/ZIPImages/Google");
                DeviceManager.deleteFileAndFolderFromInternalStorage("DCIM/ZIPImages/Instagram");

                DeviceManager.deleteFileAndFolderFromAppCache(getActivity(), "DCIM/ZIPImages/Facebook");
                DeviceManager.deleteFileAndFolderFromAppCache(getActivity(), "DCIM/ZIPImages/Google");
                DeviceManager.deleteFileAndFolderFromAppCache(getActivity(), "DCIM/ZIPImages/Instagram");
                SharePreference.putBoolean(getActivity(), "IS_SOCIAL_MEDIA_FOLDER_DELETED", true);
            }
        } catch (Exception ex) {
            // The flag is set even after a failure, so the cleanup is not attempted again.
            SharePreference.putBoolean(getActivity(), "IS_SOCIAL_MEDIA_FOLDER_DELETED", true);
        }
    }

    /**
     * Handles request code 121 only; a denial or an empty result array leads to one of the two
     * branches below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 121:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // When a rationale may still be shown, IS_CONTACT_MSG_NEED_CHANGE makes
                    // showPermissionAlertDialog pick the second message next time.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        SharePreference.putBoolean(getActivity(), "IS_CONTACT_MSG_NEED_CHANGE", true);
                    } else {
                        // Never ask again selected, or device policy prohibits the permission.
                        SharePreference.putBoolean(getActivity(), "IS_CONTACT_SETTING_DIALOG_SHOWN", true);
                        UIUtil.showCustomConfirmDialog(getActivity(), getString(R.string.account_permissionOne), getString(R.string.str_setting_title), getString(R.string.cancel), true, new OnPermissionRationaleClickListener());
                    }
                }
                break;
        }
    }

    /**
     * Both buttons share one listener, so callers tell them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), okListener).create();
        // Button colours are set in onShow because the dialog creates its buttons only when it is
        // shown, and getButton returns null before that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });
        alertDialog.show();
    }

    /**
     * Picks the second message once IS_CONTACT_MSG_NEED_CHANGE is set; the listener is empty, so
     * either button only closes the dialog.
     */
    private void showPermissionAlertDialog() {
        showDialogOK(SharePreference.getBoolean(getActivity(), "IS_CONTACT_MSG_NEED_CHANGE") ?
                        getString(R.string.account_permissionTwo) :
                        getString(R.string.account_permissionOne),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }
}
