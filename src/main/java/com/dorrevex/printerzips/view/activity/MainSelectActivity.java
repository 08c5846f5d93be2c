/*
 * Shows a two-column staggered grid of photos for one album, lets the user tick photos, and hands
 * the ticked ones to print preview, collage or the system share sheet. onCreate reads the album
 * extras, builds the views and adapter, then fills the shared galleryImagesArrayList either from a
 * cache folder (getFromSdcard) or from a MediaStore query in FetchPhotosTask. The adapter must
 * exist before either loader runs, because both call notifyDataSetChanged on it. Each selection
 * change, from a row tap or a checkbox callback, updates three selection lists together, and the
 * footer handlers read those lists.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.MainSelectedGalleryAdapter;
import com.dorrevex.printerzips.controller.common.UIUtil;
import com.dorrevex.printerzips.controller.dialog.ApplicationAlertDialog;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.NetworkUtils;
import com.dorrevex.printerzips.model.screen.Gallery;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainSelectActivity extends BaseActivity implements MainSelectedGalleryAdapter.StaggeredGridClickListener,
        View.OnClickListener, ApplicationAlertDialog.AlertDialogActionListener {

    /**
     * Static handle to the most recently created instance, assigned at the end of onCreate.
     */
    public static Activity clearBackStack;
    /**
     * Backing list handed to the adapter in setAdapter; loaders clear and refill this same
     * instance rather than replacing it, so the adapter keeps seeing it.
     */
    ArrayList<Gallery> galleryImagesArrayList = new ArrayList<Gallery>();
    File[] fileList;
    String bucketName, selectedFaceBookAlbumName = "";
    long socialMediaAlbumId = -1;
    private MainSelectedGalleryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView selectPhotoTextView, cancelText, shareTextView, collageTextView, printPreviewTextView;
    private LinearLayout linearLayoutSharePhotos, linearLayoutCreateCollage, linearLayoutPrintPreview, linearLayoutCancel;
    // RecyclerView
    private RecyclerView recyclerViewSelectGalley;
    private StaggeredGridLayoutManager mGridLayoutManager;
    /**
     * Selected items in tap order; its size drives the "N selected" text and the same items are
     * mirrored in selectedImagesPathArrayList1.
     */
    private ArrayList<Gallery> selectedImagesArrayList = new ArrayList<Gallery>();
    private ArrayList<String> selectedImagesPathArrayList = new ArrayList<String>();
    private ArrayList<Gallery> selectedImagesPathArrayList1 = new ArrayList<Gallery>();
    private int visibleItemCount = 0, totalItemCount = 0, pastVisibleItems = 0;
    private boolean  isLoading = false;
    private String googleAlbumUrl = "";
    private String googleAccessToken = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // Extras must be read first because the source choice below depends on bucketName and the
        // album id.
        initializeData();
        initializeView();
        fontStyle();
        // The adapter is created before loading, since getFromSdcard and FetchPhotosTask both
        // notify it.
        setAdapter();
        // With a non-empty album name, the bucket name plus the extra's id picks the source: a
        // Facebook cache subfolder, a network check only for Google, the Instagram cache folder,
        // or otherwise the MediaStore query.
        if (!AppUtil.isStringEmpty(selectedFaceBookAlbumName)) {
            if (bucketName!=null &&  bucketName.equalsIgnoreCase("Facebook") && socialMediaAlbumId == 98765) {
                getFromSdcard(bucketName+"/"+selectedFaceBookAlbumName);
            }else if(bucketName!=null &&  bucketName.equalsIgnoreCase("Google") && socialMediaAlbumId == 56789){
                // The Google case loads nothing here; without a connection the screen is closed
                // right away.
                if(!NetworkUtils.isInternetAvailable(this)){
                    Toast.makeText(this, "Check your network setting", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (bucketName!=null &&  bucketName.equalsIgnoreCase("Instagram") && socialMediaAlbumId == 54321) {
                getFromSdcard(bucketName);
            } else {
                FetchPhotosTask fetchPhotosTask = new FetchPhotosTask(getApplicationContext());
                fetchPhotosTask.execute();
            }
        } else {
            // Without an album name only the Instagram folder is read from cache; every other
            // bucket goes to the MediaStore query.
            if (bucketName!=null &&  bucketName.equalsIgnoreCase("Instagram") && socialMediaAlbumId == 54321) {
                getFromSdcard(bucketName);
            } else {
                FetchPhotosTask fetchPhotosTask = new FetchPhotosTask(getApplicationContext());
                fetchPhotosTask.execute();
            }
        }
        registerEvent();
        adapterClickListener();
        clearBackStack = this;
        Log.d("hhh", "Yea Activity call huvi hai.");
    }

    private void adapterClickListener() {
        // Row taps flip the row's checkbox and then apply the same selection bookkeeping as
        // handleCheckStatus.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                // The checkbox is toggled first, so the state read on the next lines is the new
                // one.
                cb.setChecked(!cb.isChecked());
                Gallery img_data = (Gallery) cb.getTag();
                boolean flag = cb.isChecked();
                img_data.setSelected(flag);
                if (flag) {
                    selectedImagesArrayList.add(img_data);
                    selectedImagesPathArrayList.add(img_data.getFilePath().replace("file://", ""));
                    selectedImagesPathArrayList1.add(img_data);
                } else {
                    selectedImagesArrayList.remove(img_data);
                    selectedImagesPathArrayList.remove(img_data.getFilePath().replace("file://", ""));
                    selectedImagesPathArrayList1.remove(img_data);
                }
                int selectedCount = selectedImagesArrayList.size();
                if (selectedCount == 0) {
                    selectPhotoTextView.setText(getResources().getString(R.string.noPhotoSelected));
                } else {
                    selectPhotoTextView.setText(selectedCount + " " + getResources().getString(R.string.selectPhotos));
                }
            }
        });
    }

    /**
     * Lists the files of a cache folder and turns each into a grid item, replacing the gallery
     * only if at least one file was found.
     */
    public void getFromSdcard(String socialMediaPackageName) {
        File file;
        // Facebook albums live under ZIPImages/<bucket>/<album>; other names are looked up under
        // DCIM/ZIPImages/<name>.
        if (socialMediaPackageName.contains("Facebook")) {
            file = new File(getExternalCacheDir(), "/ZIPImages/" + socialMediaPackageName);
        } else {
            file = new File(getExternalCacheDir(), "DCIM/ZIPImages/" + socialMediaPackageName);
        }
        Log.d("TAG", "getFromSdcard: " + file.getAbsolutePath());
        ArrayList<Gallery> tempGalleryImagesArrayListItem = new ArrayList<>();
        boolean isStaggered = false;
        int staggeredItemCount = 0;
        int j = 0;
        if (file.isDirectory()) {
            fileList = file.listFiles();
            // listFiles can return null, which is treated as an empty folder.
            int limit = fileList != null ? fileList.length : 0;
            for (int i = 0; i < limit; i++) {
                // Subfolders are skipped and advance neither the position counter j nor the
                // staggered counter.
                if (fileList[i].isFile()) {
                    Gallery item = new Gallery();
                    item.setFilePath("file://" + fileList[i].getAbsolutePath());
                    item.setStaggeredStatus(isStaggered);
                    item.setImg_id(AppUtil.getUniqueId());
                    item.setPosition(j);
                    // The flag is set for the item after each third one: items 1 to 3 get false,
                    // item 4 gets true, items 5 and 6 false, item 7 true, and so on.
                    if (++staggeredItemCount == 3) {
                        isStaggered = true;
                        staggeredItemCount = 0;
                    } else {
                        isStaggered = false;
                    }
                    tempGalleryImagesArrayListItem.add(item);
                    j++;
                }
            }
            // An empty folder leaves whatever was already in the gallery untouched.
            if (!AppUtil.isCollectionEmpty(tempGalleryImagesArrayListItem)) {
                galleryImagesArrayList.clear();
                // The two reversals stack: when both conditions hold the list ends up in its
                // original listFiles order.
                if(file.toString().contains("/DCIM/ZIPImages/Instagram") && Global.isInstagramFolderFromDevice){
                    Collections.reverse(tempGalleryImagesArrayListItem);
                }
                if (SharePreference.getBoolean(this, "OLDEST_FIRST")) {
                    Collections.reverse(tempGalleryImagesArrayListItem);
                }
                galleryImagesArrayList.addAll(tempGalleryImagesArrayListItem);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /*
     * FetchPhotosTask fetches the images from the device gallery
     * and then sets them to the adapter.
     * */
    public class FetchPhotosTask extends AsyncTask<Void, Void, List<Gallery>> {


        /**
         * Holds the application context passed from onCreate weakly; if it is gone the task
         * returns null and onPostExecute does nothing.
         */
        private WeakReference<Context> mContextWeakReference;
        private Dialog dialog;

        public FetchPhotosTask(Context context) {
            mContextWeakReference = new WeakReference<Context>(context);
        }

        /**
         * <p>Runs on the UI thread before {@link #doInBackground}.</p>
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is dismissed in onPostExecute, but only when the
            // context is still reachable.
            dialog = UIUtil.showProgressDialogWithText(MainSelectActivity.this);
        }


        /**
         * <p>Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.</p>
         * <p>
         * This will normally run on a background thread. But to better
         * support testing frameworks, it is recommended that this also tolerates
         * direct execution on the foreground thread, as part of the {@link #execute} call.</p>
         * <p>
         * <p>This method can call {@link #publishProgress} to publish updates
         * on the UI thread.</p>
         *
         * @param voids The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected List<Gallery> doInBackground(Void... voids) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                // Only the file path column is requested; rows are read by index 0.
                String[] projection = new String[]{
                        MediaStore.Images.Media.DATA
                };
                Cursor cursor = null;
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String sorting;
                // Sorting by the media row id ascending or descending follows the same
                // OLDEST_FIRST preference that getFromSdcard uses to reverse its list.
                if (SharePreference.getBoolean(MainSelectActivity.this, "OLDEST_FIRST")) {
                    sorting = MediaStore.Images.Media._ID + " ASC";
                } else {
                    sorting = MediaStore.Images.Media._ID + " DESC";
                }
                cursor = context.getContentResolver().query(uri, projection, null,
                        null, sorting);
                if (cursor != null) {
                    List<Gallery> pictureList = new ArrayList<Gallery>(cursor.getCount());
                    boolean isStaggered = false;
                    int staggeredItemCount = 0;
                    int j = 0;
                    // "All photos" items keep their own position counter
                    int allPhotosPosition = 0;
                    // Any exception while handling one row is logged and that row skipped; the
                    // loop continues with the next row.
                    while (cursor.moveToNext()) {
                        try {
                            String temp = "file://" + cursor.getString(0);
                            boolean isExclude = false;
                            // Rows under the app's Frames and Stickers folders are dropped from
                            // both branches below.
                            if (temp.contains("DCIM/ZIPImages/Frames") ||
                                    temp.contains("DCIM/ZIPImages/Stickers")){
                                isExclude = true;
                            }
                            // A row is in the album when its folder's name is the bucket name. A
                            // row taken here is numbered with j. The all-photos branch is reached
                            // only for rows outside that folder.
                            if (new File(cursor.getString(0)).getParentFile().getName().equals(bucketName)) {
                                Gallery item = new Gallery();
                                item.setFilePath("file://" + cursor.getString(0));
                                item.setStaggeredStatus(isStaggered);
                                item.setImg_id(AppUtil.getUniqueId());
                                item.setPosition(j);
                                // The staggered counter is advanced before the exclusion check, so
                                // an excluded row still shifts the staggered pattern even though
                                // it takes no position.
                                if (++staggeredItemCount == 3) {
                                    isStaggered = true;
                                    staggeredItemCount = 0;
                                } else {
                                    isStaggered = false;
                                }
                                if(isExclude){
                                    Log.d("TAG", "doInBackground: "+isExclude);
                                    continue;
                                }else {
                                    pictureList.add(item);
                                    j++;
                                }
                            } else if (bucketName.equals(getString(R.string.allPhotos))) {
                                Gallery item = new Gallery();
                                item.setFilePath("file://" + cursor.getString(0));
                                item.setStaggeredStatus(isStaggered);
                                item.setImg_id(AppUtil.getUniqueId());
                                item.setPosition(allPhotosPosition);
                                if (++staggeredItemCount == 3) {
                                    isStaggered = true;
                                    staggeredItemCount = 0;
                                } else {
                                    isStaggered = false;
                                }
                                if(isExclude){
                                    Log.d("TAG", "doInBackground: "+isExclude);
                                    continue;
                                }else {
                                    pictureList.add(item);
                                    allPhotosPosition++;
                                }
                            }


                        } catch (Exception e) {
                            Log.e("MainSelectActivity", "" + e);
                            e.printStackTrace();

                        }
                    }
                    // The cursor is closed only after all rows have been read; a null cursor or
                    // lost context yields null instead of a list.
                    cursor.close();
                    return pictureList;
                }
            }
            return null;
        }


        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param gallery The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(List<Gallery> gallery) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                // A null or empty result keeps the current gallery contents.
                if (gallery != null && gallery.size() > 0) {
                    galleryImagesArrayList.clear();
                    galleryImagesArrayList.addAll(gallery);
                    adapter.notifyDataSetChanged();
                }
                UIUtil.dismissDialog(dialog);
            }
        }
    }

    @Override
    public void handleCheckStatus(CheckBox cb) {
        // Called with the checkbox already in its new state, so unlike the row-tap listener it
        // does not toggle it.
        Gallery img_data = (Gallery) cb.getTag();
        boolean flag = cb.isChecked();
        img_data.setSelected(flag);
        if (flag) {
            selectedImagesArrayList.add(img_data);
            selectedImagesPathArrayList.add(img_data.getFilePath().replace("file://", ""));
            selectedImagesPathArrayList1.add(img_data);
        } else {
            selectedImagesArrayList.remove(img_data);
            selectedImagesPathArrayList.remove(img_data.getFilePath().replace("file://", ""));
            selectedImagesPathArrayList1.remove(img_data);
        }

        // Zero selected shows the "no photo selected" string; otherwise the count is prefixed,
        // e.g. "3 " followed by the select-photos string.
        int selectedCount = selectedImagesArrayList.size();
        if (selectedCount == 0) {
            selectPhotoTextView.setText(getResources().getString(R.string.noPhotoSelected));
        } else {
            selectPhotoTextView.setText(selectedCount + " " + getResources().getString(R.string.selectPhotos));
        }
    }


    private void registerEvent() {
        linearLayoutSharePhotos.setOnClickListener(this);
        linearLayoutCreateCollage.setOnClickListener(this);
        linearLayoutPrintPreview.setOnClickListener(this);
        linearLayoutCancel.setOnClickListener(this);
    }

    private void setAdapter() {
        recyclerViewSelectGalley.setHasFixedSize(true);
        // Two columns, scrolling vertically; item staggered flags from the loaders are read by the
        // adapter.
        mGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewSelectGalley.setLayoutManager(mGridLayoutManager);
        adapter = new MainSelectedGalleryAdapter(MainSelectActivity.this, galleryImagesArrayList, MainSelectActivity.this);
        recyclerViewSelectGalley.setAdapter(adapter);
    }

    private void initializeData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bucketName = extras.getString("BUCKET_NAME");
            selectedFaceBookAlbumName = extras.getString("SOCIAL_MEDIA_ALBUM_NAME");
            // getLong returns 0 when the key is absent, so the id then matches none of the values
            // compared in onCreate.
            socialMediaAlbumId = extras.getLong("SOCIAL_MEDIA_ALBUM_ID");
        }
    }

    private void fontStyle() {
        // The bold face is loaded but only the regular face is applied below.
        Typeface tfBold = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface tfRegular = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSans-Regular.ttf");
        selectPhotoTextView.setTypeface(tfRegular);
        cancelText.setTypeface(tfRegular);
        shareTextView.setTypeface(tfRegular);
        collageTextView.setTypeface(tfRegular);
        printPreviewTextView.setTypeface(tfRegular);
    }

    private void initializeView() {
        selectPhotoTextView = (TextView) findViewById(R.id.selectPhotoTextView);
        cancelText = (TextView) findViewById(R.id.cancelText);
        shareTextView = (TextView) findViewById(R.id.shareTextView);
        collageTextView = (TextView) findViewById(R.id.collageTextView);
        printPreviewTextView = (TextView) findViewById(R.id.printPreviewTextView);
        linearLayoutSharePhotos = (LinearLayout) findViewById(R.id.linearLayoutSharePhotos);
        linearLayoutCreateCollage = (LinearLayout) findViewById(R.id.linearLayoutCreateCollage);
        linearLayoutPrintPreview = (LinearLayout) findViewById(R.id.linearLayoutPrintPreview);
        linearLayoutCancel = (LinearLayout) findViewById(R.id.linearLayoutCancel);
        recyclerViewSelectGalley = (RecyclerView) findViewById(R.id.recyclerViewSelectGalley);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutCancel:
                handleCancel();
                break;
            case R.id.linearLayoutCreateCollage:
                handleCreateCollage();
                break;
            case R.id.linearLayoutPrintPreview:
                handlePrintPreview();
                break;
            case R.id.linearLayoutSharePhotos:
                handleSharePhotos();
                break;
        }
    }

    /**
     * Opens the crop screen with 1 to 10 selected photos; the count is checked before the bucket,
     * so a Google bucket with a valid count does nothing.
     */
    private void handlePrintPreview() {
        if (selectedImagesPathArrayList.size() > 0) {
            if (selectedImagesPathArrayList.size() < 11) {
                if(bucketName==null || !bucketName.equalsIgnoreCase("Google")){
                    Intent intent = new Intent(getBaseContext(), SelectPrintAreaActivity.class);
                    intent.putExtra("IMAGESLISTTOCROP", selectedImagesPathArrayList);
                    intent.putExtra("SELECTED_IMAGE", selectedImagesArrayList);
                    intent.putExtra("SELECTED_BUCKET_NAME", bucketName);
                    // The flag is passed as a string value that equals its own key.
                    intent.putExtra("isFromMultiSelect", "isFromMultiSelect");
                    startActivity(intent);
                }
            } else {
                showAlertDialog(true, getString(R.string.alert_not_more_than_ten_image), null, null, 0);
            }
        } else {
            showAlertDialog(true, getString(R.string.alert_more_than_zerro_image), null, null, 0);
        }

    }


    /**
     * Opens the collage layout screen for 1 to 4 photos; for a Google bucket the tap is ignored
     * before the count is checked.
     */
    private void handleCreateCollage() {
        if (!AppUtil.isCollectionEmpty(selectedImagesPathArrayList)) {
            if(bucketName==null || !bucketName.equalsIgnoreCase("Google")){

                if (selectedImagesPathArrayList.size() < 5) {
                    Intent intent = new Intent(getApplicationContext(), CollageLayoutActivity.class);
                    Bundle data = new Bundle();
                    intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST", selectedImagesPathArrayList);
                    // Sends both the stripped path list and the selected Gallery objects, along
                    // with the album extras so the collage screen knows the source.
                    intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST1", selectedImagesPathArrayList1);
                    intent.putExtra("SELECTED_BUCKET_NAME", bucketName);
                    intent.putExtra("SOCIAL_MEDIA_ALBUM_NAME", selectedFaceBookAlbumName);
                    intent.putExtra("SOCIAL_MEDIA_ALBUM_ID", socialMediaAlbumId);
                    intent.putExtras(data);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_cross_collage_selected_image_limit), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            showAlertDialog(true, getString(R.string.alert_more_than_zerro_image), null, null, 0);
        }
    }

    /**
     * Shares all selected photos in one multi-item send intent, with read permission granted to
     * the receiving app.
     */
    private void handleSharePhotos() {
        if (selectedImagesPathArrayList.size() > 0) {
            if(bucketName==null || !bucketName.equalsIgnoreCase("Google")){
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                // A content: URI holding a stream of data associated with the Intent, used to supply the data being sent.
                ArrayList<Uri> imageArrayList = new ArrayList<>();
                try {
                    for (String path : selectedImagesPathArrayList) {
                        File photoLink = new File(path);
                        // Below API 24 a plain file URI is used; from 24 on, the URI is built
                        // through the app's FileProvider authority.
                        Uri fileUri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(photoLink) : FileProvider.getUriForFile(this,
                                "com.dorrevex.printerzips.provider",
                                new File(photoLink.getAbsolutePath()));
                        imageArrayList.add(fileUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageArrayList);
                startActivity(shareIntent);

            }

        } else {
            showAlertDialog(true, getString(R.string.alert_more_than_zerro_image), null, null, 0);
        }
    }

    private void handleCancel() {

        // RESULT_OK is set before finish so the caller receives it; the transition call after
        // finish sets the exit animation.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    void showAlertDialog(boolean cancelable, String message, String leftActionBtn,
                         String rightActionBtn, int btnShowFlag) {
        new ApplicationAlertDialog();
        // The dialog is shown with a null title; the three trailing arguments set the button
        // labels and which buttons appear.
        ApplicationAlertDialog.getInstance(MainSelectActivity.this,
                cancelable, message, null, leftActionBtn, rightActionBtn, btnShowFlag)
                .show(getFragmentManager(), "dialog");
    }

    /**
     * Renumbers the given items in place to positions 0..n-1 in list order and returns them in a
     * new list.
     */
    private ArrayList<Gallery> setImgPositionsAgain(ArrayList<Gallery> tempGalleryImagesArrayList) {
        ArrayList<Gallery> newArrayListWithPos = new ArrayList<>();
        int i = 0;
        for (Gallery g1 : tempGalleryImagesArrayList) {
            g1.setPosition(i);
            newArrayListWithPos.add(g1);
            i++;
        }
        return newArrayListWithPos;
    }

    @Override
    public void onOkButtonClick(int callType) {

    }
}
