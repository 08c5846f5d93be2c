/*
 * Lets the user pick a collage frame, fill its photo slots from a photo grid, and then hands the
 * chosen paths to PhotoboothEditActivity. onCreate reads the frame index and any photos already
 * chosen from the intent, shows the matching frame fragment, and builds the frame strip and the
 * photo grid. It then loads photos either from the media store or from a folder under the external
 * cache. imageList backs the grid adapter, and each load adds four empty-path placeholders before
 * the photos when the frame needs two to four photos, so positionList, which holds one imageList
 * index per slot as a string, counts real photos from 4. Next and replace-back open the editor
 * only when counter equals numPhoto and every slot's image has a non-empty path; a pinch switches
 * the grid between a four-column and a two-column staggered layout.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.CreateCollageFrameAdapter;
import com.dorrevex.printerzips.controller.adapter.PhotoboothGallaryAdapter;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.UIUtil;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.model.screen.collage.CollageFrame;
import com.dorrevex.printerzips.model.screen.collage.Images;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment1;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment2;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment3;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment4;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment5;
import com.dorrevex.printerzips.view.fragment.PhotoboothFragment6;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoboothGallaryActivity extends BaseActivity implements View.OnClickListener, CreateCollageFrameAdapter.CollageFrameClickListener {

    /**
     * Album folder name used to filter media store rows; it is static, so every instance shares
     * it, and each initializeData overwrites it. When it equals the allPhotos string, every row
     * passes the filter.
     */
    public static String bucketName = "";
    PhotoboothGallaryAdapter gallaryAdapter;
    RecyclerView gridViewGallary;
    public Button btnNext;
    public boolean isReplacementEnable = false;
    /**
     * Index of the chosen collage frame, first from the intent and later from the frame strip; it
     * picks the fragment, the collage_layout_num entry and the KEY_SELECTED_FRAME result.
     */
    public int position_selected;
    /**
     * Whichever of the two grid managers is attached; pinch compares it by reference to decide
     * which way to switch.
     */
    private RecyclerView.LayoutManager mCurrentLayoutManager;
    private GridLayoutManager mGridLayoutManager, mGridLayoutManager1;
    private StaggeredGridLayoutManager mGridLayoutManager2;
    private ScaleGestureDetector mScaleGestureDetector;

    public int positionTag = -1;

    /**
     * One entry per frame slot: the index into imageList, as a decimal string, of the photo in
     * that slot. Indexes 0 to 3 are placeholders with an empty path, so a slot still pointing
     * there counts as unfilled when Next is pressed.
     */
    public ArrayList<String> positionList = new ArrayList<>();
    /**
     * Integer entries filled alongside positionList by the placeholder and reset methods; the
     * reset methods store 0 to n-1 here even when positionList holds other indexes.
     */
    public ArrayList<Integer> counterList = new ArrayList<>();
    /**
     * Frame fragments, one per frame index 0 to 5; inflatPhotoboothReview assigns the one for the
     * chosen frame, and inflatPictureReview and selectedTab call into it.
     */
    private PhotoboothFragment1 photoboothFragment1;
    private PhotoboothFragment2 photoboothFragment2;
    private PhotoboothFragment3 photoboothFragment3;
    private PhotoboothFragment4 photoboothFragment4;
    private PhotoboothFragment5 photoboothFragment5;
    private PhotoboothFragment6 photoboothFragment6;

    /**
     * Number of photo slots in the chosen frame, read from collage_layout_num; only the values 2,
     * 3 and 4 lead to placeholders and grid items here.
     */
    public int numPhoto = 0;
    /**
     * Count of slots treated as assigned; Next and replace-back only proceed when it equals
     * numPhoto.
     */
    public int counter = 0;
    /**
     * Backing list handed to the grid adapter; it is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing it after notifyDataSetChanged.
     */
    public ArrayList<Images> imageList = new ArrayList<>();

    public ArrayList<String> tagList = new ArrayList<String>(Arrays.asList("-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1"));
    /**
     * Paths gathered from positionList when Next or replace-back is pressed, sent to the editor as
     * imgList.
     */
    ArrayList<String> selectedImageList = new ArrayList<>();
    ArrayList<Gallery> galleryImages = new ArrayList<>();
    ArrayList<String> imgList = new ArrayList<>();
    /**
     * Photos already chosen, from the SELECT_IMAGE_FILE_PATH_LIST1 extra; it may be null or
     * shorter than numPhoto, and each lookup into it sits in a try block that falls back to a
     * default.
     */
    public ArrayList<Gallery> selectedGalleryImagesArrayList1;
    /**
     * Paths from the SELECT_IMAGE_FILE_PATH_LIST extra, passed on to the frame fragment and to the
     * editor.
     */
    ArrayList<String> selectedGalleryImagesArrayList = new ArrayList<>();

    View mainView;
    private LinearLayout linearLayoutBack, linearLayoutNext, linearLayoutReplaceBack,linearLayoutCollageFrame;
    private TextView textViewTitle;
    private RecyclerView recyclerViewCollageFrame;
    private CreateCollageFrameAdapter adapterCollageLayout;
    private ArrayList<CollageFrame> imageItems;
    /**
     * Counts grid items 1, 2, 3 and resets on the third, so every third photo added gets
     * staggeredStatus true; it is not reset between loads, so the cycle carries over.
     */
    int staggeredStatusFlag = 0;
    boolean staggeredStatus = false;
    int count = 0;
    /**
     * Static reference to the latest instance, set at the end of onCreate.
     */
    public static Activity clearBackStack;
    /**
     * When this static album name is non-empty, getPhotosByBucketName always loads from the media
     * store.
     */
    public static String selectedSocialMediaAlbumName;
    private ArrayList<String> livePhotoboothList = new ArrayList<>();
    private String TAG = "PhotoboothGallary";
    private boolean flag = true;
    private boolean isLivePhotobooth;
    private int numLIvePhotobooth = 0;
    private int MY_REQUEST_CODE = 8922;

    private File fileList[];
    private boolean isFirstLoad = true;
    private long socialMediaAlbumId=-1L;
    @Override
    public void onBackPressed() {

        // Reuses the launching intent to return the frame index as KEY_SELECTED_FRAME, so the
        // caller learns which frame was chosen here.
        Intent i = getIntent();
        Bundle b = new Bundle();
        b.putInt("KEY_SELECTED_FRAME", position_selected);
        i.putExtras(b);
        setResult(RESULT_OK, i);
        // The result is set before finish, since the result is delivered as the activity finishes.
        finish();
        super.onBackPressed();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onDestroy() {
        // Empties the lists shared by the adapter and the slot logic; imageList is also the
        // adapter's own list.
        super.onDestroy();
        imageList.clear();
        positionList.clear();
        selectedImageList.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainView = getLayoutInflater().inflate(R.layout.photobooth_gallary, null);
        setContentView(mainView);

        // These calls run in a fixed order. initializeData sets position_selected and bucketName,
        // which initializeView reads, and initializeView finds textViewTitle before fontStyle
        // styles it. setAdapter creates gallaryAdapter before getPhotosByBucketName notifies it,
        // and setCollageLayoutViewAdapter creates adapterCollageLayout before its listener is
        // attached.
        initializeData();
        initializeView();
        fontStyle();
        setAdapter();
        getPhotosByBucketName();
        // Stores true under HIDE_COLLAGE_RESIZER; onResume writes it again each time the screen
        // returns.
        SharePreference.putBoolean(PhotoboothGallaryActivity.this, "HIDE_COLLAGE_RESIZER", true);
        pinch();
        setCollageLayoutViewAdapter();
        collageLayoutViewAdapterClickListener();

        clearBackStack = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharePreference.putBoolean(PhotoboothGallaryActivity.this, "HIDE_COLLAGE_RESIZER", true);
    }

    /**
     * Chooses the photo source. A non-empty social album name, or any bucket other than the one
     * tested below, goes through getImgsAsyn and the media store. Only the bucket name tested
     * below, ignoring case, together with socialMediaAlbumId equal to the number it is compared
     * with, reads files through getFromSdcard.
     */
    private void getPhotosByBucketName() {
        Log.d(TAG, "getPhotosByBucketName: "+selectedSocialMediaAlbumName);
        if(!AppUtil.isStringEmpty(selectedSocialMediaAlbumName)){
            new getImgsAsyn().execute();
        }else {
            //check condition for get image from sdcard or content provider
            if (bucketName.equalsIgnoreCase("Instagram") && socialMediaAlbumId == 54321)
                getFromSdcard(bucketName);
            else
                new getImgsAsyn().execute();
        }
    }

    /**
     * Fills imageList from an already built Gallery list instead of a query: four placeholders
     * first, then one Images per gallery entry when numPhoto is 2, 3 or 4, and none otherwise. It
     * clears neither imageList nor positionList, so entries from an earlier load stay unless the
     * caller clears them.
     */
    private void setFbAlbumAdapter(List<Gallery> allGalleryList) {
        // The placeholders take the staggered flag left from the previous item, not a fresh one.
        setDummyGridItemForInitialiseViewNew(staggeredStatus);
        for (Gallery gallery : allGalleryList) {
            // Every third entry is staggered: counting from 0, entries one and two get false, and
            // entry three gets true and resets the count.
            staggeredStatusFlag = staggeredStatusFlag + 1;
            if (staggeredStatusFlag == 3) {
                staggeredStatus = true;
                staggeredStatusFlag = 0;
            } else {
                staggeredStatus = false;
            }

            String filePath = gallery.getFilePath();
            if (numPhoto == 2) {
                try {
                    if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else {
                        imageList.add(new Images(filePath, false, true, 0, false, staggeredStatus));
                    }
                } catch (Exception e) {
                    imageList.add(new Images(filePath, false, true, 0, false, staggeredStatus));
                }
            }
            if (numPhoto == 3) {
                try {
                    if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(2).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else {
                        imageList.add(new Images(filePath, false, true, 0, false, staggeredStatus));
                    }
                } catch (Exception e) {
                    imageList.add(new Images(filePath, false, true, 0, false, staggeredStatus));
                }
            }
            if (numPhoto == 4) {
                try {
                    if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(2).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(3).getFilePath().replace("file://", "").equals(filePath)) {
                        imageList.add(new Images(filePath, true, true, 0, false, staggeredStatus));
                    } else {
                        imageList.add(new Images(filePath, false, true, 0, false, staggeredStatus));
                    }
                } catch (Exception e) {
                    imageList.add(new Images(filePath, false, true, 0, false, staggeredStatus));
                }
            }
            // Posts one adapter refresh per entry.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gallaryAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only the bold face is applied, to the title.
     */
    private void fontStyle() {
        Typeface font_bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        textViewTitle.setTypeface(font_bold);
    }

    /**
     * On a frame tap, the listener highlights the frame, shows its fragment, drops every slot and
     * selection, resets counter, reads the new frame's slot count and reloads photos. numPhoto
     * must be updated before getPhotosByBucketName, because the placeholder count and the marking
     * of brought-in photos depend on it.
     */
    private void collageLayoutViewAdapterClickListener() {
        adapterCollageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position != -1) {
                    try {
                        adapterCollageLayout.setSelectedPosition(position);
                        position_selected = position;
                        inflatPhotoboothReview(position_selected);
                        positionList.clear();
                        selectedImageList.clear();
                        gallaryAdapter.clear();
                        // Discards the frame strip's pooled item views, so rows are rebuilt when
                        // notifyDataSetChanged runs.
                        recyclerViewCollageFrame.getRecycledViewPool().clear();
                        adapterCollageLayout.notifyDataSetChanged();
                        // counter goes to 0 here; setDummyGridItemForInitialiseViewNew sets it
                        // back to numPhoto during the load when numPhoto is 2, 3 or 4.
                        counter = 0;


                        // Example: choosing frame index 2 reads the third entry of
                        // collage_layout_num as the new slot count.
                        numPhoto = getResources().getIntArray(R.array.collage_layout_num)[position_selected];
                        getPhotosByBucketName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A one-row horizontal grid lists the frames; the current frame is highlighted from
     * position_selected, which initializeData has already set.
     */
    private void setCollageLayoutViewAdapter() {
        try {
            mGridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
            recyclerViewCollageFrame.setLayoutManager(mGridLayoutManager);
            // getData runs first and fills imageItems, which the adapter receives.
            adapterCollageLayout = new CreateCollageFrameAdapter(this, getData(), this);
            recyclerViewCollageFrame.setAdapter(adapterCollageLayout);
            adapterCollageLayout.setSelectedPosition(position_selected);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one CollageFrame per entry of the collage_layout_new typed array, with its index as
     * position, unselected, and its drawable id, or -1 when the entry is not a resource. The
     * TypedArray is recycled after the loop, as the platform requires, and each call replaces
     * imageItems with the new list.
     */
    private ArrayList<CollageFrame> getData() {
        imageItems = new ArrayList<>();
        TypedArray imgs = getResources().obtainTypedArray(R.array.collage_layout_new);
        for (int i = 0; i < imgs.length(); i++) {
            CollageFrame imageItem = new CollageFrame();
            imageItem.setPosition(i);
            imageItem.setSelectStatus(false);
            imageItem.setImageResId(imgs.getResourceId(i, -1));
            imageItems.add(imageItem);
        }
        imgs.recycle();
        return imageItems;
    }

    /**
     * Prepares both grid layouts once and starts with the four-column grid; pinch only swaps
     * between these two instances. The adapter receives imageList itself, which is why loads
     * change that list in place. Any exception here is swallowed without logging.
     */
    private void setAdapter() {
        try {
            gridViewGallary.setHasFixedSize(true);
            mGridLayoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mGridLayoutManager1 = new GridLayoutManager(this, 4);
            mCurrentLayoutManager = mGridLayoutManager1;
            gridViewGallary.setLayoutManager(mCurrentLayoutManager);
            Log.d(TAG, "setAdapter: " + new Gson().toJson(imageList));
            gallaryAdapter = new PhotoboothGallaryAdapter(getApplicationContext(), imageList, this);
            gridViewGallary.setAdapter(gallaryAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the launch extras. The three_grid_view_collage preference starts false here;
     * setDummyGridItemForInitialiseViewNew and pinch change it later.
     */
    private void initializeData() {

        SharePreference.putBoolean(getApplicationContext(), "three_grid_view_collage", false);

        // For a live session, the image list and its size come from the imgList extra.
        if (getIntent().getBooleanExtra("isLivePhotobooth", false)) {
            isLivePhotobooth = true;
            livePhotoboothList = getIntent().getStringArrayListExtra("imgList");
            numLIvePhotobooth = livePhotoboothList.size();
        }

        selectedGalleryImagesArrayList = (ArrayList<String>) getIntent().getSerializableExtra("SELECT_IMAGE_FILE_PATH_LIST");
        selectedGalleryImagesArrayList1 = (ArrayList<Gallery>) getIntent().getSerializableExtra("SELECT_IMAGE_FILE_PATH_LIST1");
        // initializeView indexes collage_layout_num and picks the fragment with this value, so the
        // launch extra carries a frame index.
        position_selected = getIntent().getIntExtra("position_selected", -1);
        // An empty or missing bucket extra falls back to the all-photos label, which makes
        // getAllImages accept every row.
        if (!AppUtil.isStringEmpty(getIntent().getStringExtra("SELECTED_BUCKET_NAME")))
            bucketName = getIntent().getStringExtra("SELECTED_BUCKET_NAME");
        else
            bucketName = getResources().getString(R.string.allPhotos);
    }

    /**
     * Finds the views and then, using position_selected from initializeData, shows the frame
     * fragment and reads numPhoto.
     */
    private void initializeView() {
        gridViewGallary = (RecyclerView) findViewById(R.id.grid_gallary_photobooth);
        recyclerViewCollageFrame = (RecyclerView) findViewById(R.id.recyclerViewCollageFrame);
        linearLayoutBack = (LinearLayout) findViewById(R.id.linearLayoutBack);
        linearLayoutCollageFrame = (LinearLayout) findViewById(R.id.linearLayoutCollageFrame);
        linearLayoutReplaceBack = (LinearLayout) findViewById(R.id.linearLayoutReplaceBack);
        linearLayoutNext = (LinearLayout) findViewById(R.id.linearLayoutNext);
        linearLayoutNext.setVisibility(View.VISIBLE);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        inflatPhotoboothReview(position_selected);

        numPhoto = getResources().getIntArray(R.array.collage_layout_num)[position_selected];

        btnNext = (Button) findViewById(R.id.btn_next_photobooth);
        btnNext.setOnClickListener(this);

        linearLayoutBack.setOnClickListener(this);
        linearLayoutReplaceBack.setOnClickListener(this);
    }

    /**
     * A pinch switches layouts only when the fingers are more than 200 pixels apart and more than
     * 200 ms have passed since the previous handled scale event.
     */
    private void pinch() {
        mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                if (detector.getCurrentSpan() > 200 && detector.getTimeDelta() > 200) {
                    // Fingers closing by more than 1 pixel return to the four-column grid and
                    // store true; fingers spreading by more than 1 pixel move to the two-column
                    // staggered grid and store false. Example: spans of 350 then 340 give -10, so
                    // a staggered grid becomes the four-column one.
                    if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1) {
                        if (mCurrentLayoutManager == mGridLayoutManager2) {
                            mCurrentLayoutManager = mGridLayoutManager1;
                            gridViewGallary.setLayoutManager(mCurrentLayoutManager);
                            SharePreference.putBoolean(getApplicationContext(), "three_grid_view_collage", true);
                            // Returning true marks the event as handled, so the detector measures
                            // the next change from this span; returning false lets the movement
                            // keep accumulating.
                            return true;
                        }
                    } else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1) {
                        if (mCurrentLayoutManager == mGridLayoutManager1) {
                            mCurrentLayoutManager = mGridLayoutManager2;
                            gridViewGallary.setLayoutManager(mCurrentLayoutManager);
                            SharePreference.putBoolean(getApplicationContext(), "three_grid_view_collage", false);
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

        // The detector sees every touch, and false is returned so the RecyclerView still scrolls
        // and handles taps.
        gridViewGallary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Replace-back turns the slots into paths only when every slot is assigned, that is,
            // when counter equals numPhoto. Each positionList entry is an index into imageList.
            // Example: numPhoto 2 with positionList 9 and 14 sends the paths of imageList items 9
            // and 14. A slot still at 0 to 3 reads a placeholder's empty path and shows the
            // fill-all-frames toast instead.
            case R.id.linearLayoutReplaceBack:
                selectedImageList.clear();
                if (counter == numPhoto) {
                    boolean isEmpty = false;
                    for (int i = 0; i < numPhoto; i++) {
                        // Integer.parseInt turns each stored string back into an index; an entry
                        // that is not a number throws here.
                        selectedImageList.add(imageList.get(Integer.parseInt(positionList.get(i))).getImage_url());
                        if (imageList.get(Integer.parseInt(positionList.get(i))).getImage_url().equals("")) {
                            isEmpty = true;
                        }
                    }
                    if (!isEmpty) {
                        Bundle b = new Bundle();
                        b.putStringArrayList("imgList", selectedImageList);
                        b.putInt("position", position_selected);
                        Intent intent = new Intent(PhotoboothGallaryActivity.this, PhotoboothEditActivity.class);
                        intent.putExtras(b);
                        intent.putExtra("isForReplacement", true);
                        // The editor is started for a result with isForReplacement set; this
                        // branch sends only the paths and the frame index.
                        startActivityForResult(intent, Constants.REPLACEMENT_ID);
                    } else {
                        Toast.makeText(PhotoboothGallaryActivity.this, R.string.fill_all_frame_image, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PhotoboothGallaryActivity.this, R.string.fill_all_frame_image, Toast.LENGTH_LONG).show();
                }
                break;
            // Next runs the same checks, but the editor also receives the bucket name and both
            // brought-in lists. Parse and index errors are caught and printed.
            case R.id.btn_next_photobooth:
                try {
                    selectedImageList.clear();
                    if (counter == numPhoto) {
                        boolean isEmpty = false;
                        for (int i = 0; i < numPhoto; i++) {
                            selectedImageList.add(imageList.get(Integer.parseInt(positionList.get(i))).getImage_url());
                            if (imageList.get(Integer.parseInt(positionList.get(i))).getImage_url().equals("")) {
                                isEmpty = true;
                            }
                        }
                        if (!isEmpty) {
                            Bundle b = new Bundle();
                            b.putStringArrayList("imgList", selectedImageList);
                            b.putInt("position", position_selected);
                            b.putString("SELECTED_BUCKET_NAME", bucketName);
                            b.putStringArrayList("SELECT_IMAGE_FILE_PATH_LIST", selectedGalleryImagesArrayList);
                            b.putSerializable("SELECT_IMAGE_FILE_PATH_LIST1", selectedGalleryImagesArrayList1);
                            Intent intent = new Intent(PhotoboothGallaryActivity.this, PhotoboothEditActivity.class);
                            intent.putExtras(b);
                            intent.putExtra("isForReplacement", true);
                            startActivityForResult(intent, Constants.REPLACEMENT_ID);
                        } else {
                            Toast.makeText(PhotoboothGallaryActivity.this, R.string.fill_all_frame_image, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PhotoboothGallaryActivity.this, R.string.fill_all_frame_image, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linearLayoutBack:
                // The back button returns the frame index as KEY_SELECTED_FRAME, like
                // onBackPressed, but without the garbage collection calls.
                Intent intent = getIntent();
                Bundle b = new Bundle();
                b.putInt("KEY_SELECTED_FRAME", position_selected);
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();
                break;


        }

    }

    /**
     * Runs on the UI thread (the AsyncTask's onPostExecute), as imageList is the grid adapter's
     * list.
     */
    private void getAllImages() {
        // Rebuilds imageList from scratch: it is cleared, then given placeholders, then the
        // matching media store rows.
        imageList.clear();
        Uri images;
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        Cursor cursor;
        int column_index_data;

        images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The OLDEST_FIRST preference sorts by row id ascending; otherwise the newest ids come
        // first.
        String sorting = SharePreference.getBoolean(PhotoboothGallaryActivity.this, "OLDEST_FIRST") ? MediaStore.MediaColumns._ID + " ASC" : MediaStore.MediaColumns._ID + " DESC";

        cursor = getContentResolver().query(images, projection, null, null, sorting);
        flag = true;
        // Placeholders and slot entries are added before any row, so the first photo lands at
        // index 4 when numPhoto is 2, 3 or 4. positionList is appended to, not cleared, here; the
        // frame click listener clears it before reloading.
        setDummyGridItemForInitialiseViewNew(staggeredStatus);
        if (cursor != null && (cursor).moveToFirst()) {

            // DATA is the only projected column, so this index is 0, the same column the null
            // check below reads.
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            do {

                // Column 0 is the DATA path, the only column in the projection. A row matches when
                // its folder's name is the bucket name, or when the bucket is the "all photos"
                // label, which matches every row.
                if (cursor.getString(0) != null && bucketName != null) {
                    // Only the immediate parent folder's name is compared, so photos in subfolders
                    // of a bucket folder do not match it.
                    if (new File(cursor.getString(0)).getParentFile().getName().equals(bucketName))
                        getBucketImages(cursor, column_index_data);
                    else if (bucketName.equals(getResources().getString(R.string.allPhotos)))
                        getBucketImages(cursor, column_index_data);
                }

            } while ((cursor).moveToNext());
            cursor.close();
            // Gallery.position counts another list, under other filters: the slots of the photos
            // brought in take where their paths are in this one.
            for (int i = 0; selectedGalleryImagesArrayList1 != null && i < selectedGalleryImagesArrayList1.size() && i < positionList.size(); i++) {
                // Example: if the first brought-in path is found at index 11, slot 0 becomes 11.
                // With duplicate paths the last index found wins, and a path that is not found
                // keeps its getPosition()+4 value.
                for (int j = 4; j < imageList.size(); j++) {
                    if (imageList.get(j).getImage_url().equals(selectedGalleryImagesArrayList1.get(i).getFilePath().replace("file://", "")))
                        positionList.set(i, "" + j);
                }
            }
            // Already on the UI thread here, so runOnUiThread runs the refresh at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gallaryAdapter.notifyDataSetChanged();
                }
            });
        } else if (cursor != null) {
            // With no rows, the cursor is only closed; the placeholders stay in imageList, and no
            // refresh is posted from here.
            cursor.close();
        }

    }

    /**
     * Adds four empty-path placeholders and numPhoto slot entries, and marks all slots as assigned
     * by setting counter to numPhoto. For any other numPhoto it only writes the preference.
     */
    private void setDummyGridItemForInitialiseViewNew(boolean staggeredStatus) {

        SharePreference.putBoolean(getApplicationContext(), "three_grid_view_collage", true);

        if (numPhoto == 2) {
            // There are four placeholders for every frame size, so all offsets below and the remap
            // loop in getAllImages use 4.
            for (int i = 0; i < 4; i++)
                imageList.add(new Images("", false, true, 0, false, staggeredStatus));
            counter = numPhoto;

            try {
                // Each slot starts at the brought-in photo's getPosition() plus 4. Java adds left
                // to right, so a position of 5 gives 5 + 4 = 9 and then the string 9, not 54. If
                // the list is null or too short, the slot falls back to its own number, which
                // points at a placeholder and reads as unfilled.
                positionList.add(selectedGalleryImagesArrayList1.get(0).getPosition()+4 + "");
            } catch (Exception e) {
                positionList.add("0");
            }
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(1).getPosition() + 4 + "");
            } catch (Exception e) {
                positionList.add("1");
            }

            try {
                // counterList gets the same integers, with the same fallbacks.
                counterList.add((selectedGalleryImagesArrayList1.get(0).getPosition() + 4));
            } catch (Exception e) {
                counterList.add(0);
            }
            try {
                counterList.add((selectedGalleryImagesArrayList1.get(1).getPosition() + 4));
            } catch (Exception e) {
                counterList.add(1);
            }
        }
        // Three-slot frames follow the same steps, with one more entry in each list.
        if (numPhoto == 3) {
            for (int i = 0; i < 4; i++)
                imageList.add(new Images("", false, true, 0, false, staggeredStatus));
            counter = numPhoto;
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(0).getPosition() + 4 + "");
            } catch (Exception e) {
                positionList.add("0");
            }
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(1).getPosition() + 4 + "");
            } catch (Exception e) {
                positionList.add("1");
            }
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(2).getPosition()+4 + "");
            } catch (Exception e) {
                positionList.add("2");
            }
            try {
                counterList.add((selectedGalleryImagesArrayList1.get(0).getPosition()+4));
            } catch (Exception e) {
                counterList.add(0);
            }
            try {
                counterList.add((selectedGalleryImagesArrayList1.get(1).getPosition()+4));
            } catch (Exception e) {
                counterList.add(1);
            }
            try {
                counterList.add((selectedGalleryImagesArrayList1.get(2).getPosition()+4));
            } catch (Exception e) {
                counterList.add(2);
            }
        }
        // Four-slot frames follow the same steps, with four entries in each list.
        if (numPhoto == 4) {
            for (int i = 0; i < 4; i++)
                imageList.add(new Images("", false, true, 0, false, staggeredStatus));
            counter = numPhoto;
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(0).getPosition()+4 + "");
            } catch (Exception e) {
                positionList.add("0");
            }
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(1).getPosition()+4 + "");
            } catch (Exception e) {
                positionList.add("1");

            }
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(2).getPosition()+4 + "");
            } catch (Exception e) {
                positionList.add("2");
            }
            try {
                positionList.add(selectedGalleryImagesArrayList1.get(3).getPosition()+4 + "");

            } catch (Exception e) {
                positionList.add("3");
            }

            try {
                counterList.add((selectedGalleryImagesArrayList1.get(0).getPosition()+4));

            } catch (Exception e) {
                counterList.add(0);
            }
            try {
                counterList.add((selectedGalleryImagesArrayList1.get(1).getPosition()+4));

            } catch (Exception e) {
                counterList.add(1);
            }
            try {
                counterList.add((selectedGalleryImagesArrayList1.get(2).getPosition()+4));
            } catch (Exception e) {
                counterList.add(2);
            }
            try {
                counterList.add((selectedGalleryImagesArrayList1.get(3).getPosition()+4));
            } catch (Exception e) {
                counterList.add(3);
            }
        }

    }

    /**
     * Adds the cursor's current row to imageList, marked when it is one of the brought-in photos;
     * nothing is added unless numPhoto is 2, 3 or 4.
     */
    private void getBucketImages(Cursor cursor, int column_index_data) {
        // Uses the same every-third staggered cycle as the other loaders and shares
        // staggeredStatusFlag with them.
        staggeredStatusFlag = staggeredStatusFlag + 1;
        if (staggeredStatusFlag == 3) {
            staggeredStatus = true;
            staggeredStatusFlag = 0;
        } else {
            staggeredStatus = false;
        }
        // For any non-null path this test is true; getAllImages filters out null paths before
        // calling.
        if (cursor.getString(column_index_data).contains("https") || cursor.getString(column_index_data) != null) {

            if (numPhoto == 2) {
                try {
                    if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                    } else {
                        imageList.add(new Images(cursor.getString(column_index_data), false, true, 0, false, staggeredStatus));
                    }
                } catch (Exception e) {
                    imageList.add(new Images(cursor.getString(column_index_data), false, true, 0, false, staggeredStatus));
                }
            }
            if (numPhoto == 3) {
                try {
                    if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                    } else if (selectedGalleryImagesArrayList1.get(2).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                    } else {
                        imageList.add(new Images(cursor.getString(column_index_data), false, true, 0, false, staggeredStatus));
                    }
                } catch (Exception e) {
                    imageList.add(new Images(cursor.getString(column_index_data), false, true, 0, false, staggeredStatus));
                }
            }
            if (numPhoto == 4) {
                try {
                    if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                        Log.v("count1", "count:-" + count + "-" + selectedGalleryImagesArrayList1.get(0).getPosition());
                    } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                        Log.v("count2", "count:-" + count + "-" + selectedGalleryImagesArrayList1.get(1).getPosition());
                    } else if (selectedGalleryImagesArrayList1.get(2).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                        Log.v("count3", "count:-" + count + "-" + selectedGalleryImagesArrayList1.get(2).getPosition());
                    } else if (selectedGalleryImagesArrayList1.get(3).getFilePath().replace("file://", "").equals(cursor.getString(column_index_data))) {
                        imageList.add(new Images(cursor.getString(column_index_data), true, true, 0, false, staggeredStatus));
                        Log.v("count4", "count:-" + count + "-" + selectedGalleryImagesArrayList1.get(3).getPosition());
                    } else {
                        imageList.add(new Images(cursor.getString(column_index_data), false, true, 0, false, staggeredStatus));
                    }
                } catch (Exception e) {
                    imageList.add(new Images(cursor.getString(column_index_data), false, true, 0, false, staggeredStatus));
                }
            }
        }
    }

    /**
     * Loads from a folder under the app's external cache directory instead of the media store. It
     * adds placeholders but neither clears imageList nor remaps positionList, so slots keep their
     * getPosition()+4 values.
     */
    public void getFromSdcard(String albumName) {
        setDummyGridItemForInitialiseViewNew(staggeredStatus);
        File file;
        // The two album names tested here, compared ignoring case, live under DCIM/ZIPImages; any
        // other name lives under ZIPImages.
        if (albumName.equalsIgnoreCase("Instagram") || albumName.equalsIgnoreCase("Google")) {
            file = new File(getExternalCacheDir(), "DCIM/ZIPImages/" + albumName);
        } else {
            file = new File(getExternalCacheDir(), "ZIPImages/" + albumName);
        }
        // A missing folder leaves only the placeholders. listFiles guarantees no order, so the
        // grid order follows whatever the file system returns.
        if (file.isDirectory()) {
            fileList = file.listFiles();

            for (int i = 0; i < fileList.length; i++) {

                // Subfolders are skipped and do not advance the staggered cycle.
                if (fileList[i].isFile()) {
                    boolean isStaggered;
                    // Uses a local flag instead of the staggeredStatus field, so the field keeps
                    // its earlier value.
                    staggeredStatusFlag = staggeredStatusFlag + 1;
                    if (staggeredStatusFlag == 3) {
                        staggeredStatusFlag = 0;
                        isStaggered = true;
                    } else {
                        isStaggered = false;
                    }
                    String filePath = fileList[i].getAbsolutePath();
                    if (numPhoto == 2) {
                        try {
                            if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else {
                                imageList.add(new Images(filePath, false, true, 0, false, isStaggered));
                            }
                        } catch (Exception e) {
                            imageList.add(new Images(filePath, false, true, 0, false, isStaggered));
                        }
                    }
                    if (numPhoto == 3) {
                        try {
                            if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else if (selectedGalleryImagesArrayList1.get(2).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else {
                                imageList.add(new Images(filePath, false, true, 0, false, isStaggered));
                            }
                        } catch (Exception e) {
                            imageList.add(new Images(filePath, false, true, 0, false, isStaggered));
                        }
                    }
                    if (numPhoto == 4) {
                        try {
                            if (selectedGalleryImagesArrayList1.get(0).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else if (selectedGalleryImagesArrayList1.get(1).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else if (selectedGalleryImagesArrayList1.get(2).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else if (selectedGalleryImagesArrayList1.get(3).getFilePath().replace("file://", "").equals(filePath)) {
                                imageList.add(new Images(filePath, true, true, 0, false, isStaggered));
                            } else {
                                imageList.add(new Images(filePath, false, true, 0, false, isStaggered));
                            }
                        } catch (Exception e) {
                            imageList.add(new Images(filePath, false, true, 0, false, isStaggered));
                        }
                    }
                    // Posts one refresh per file.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gallaryAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

    }

    /**
     * Shows a progress dialog, then loads the media store photos into the grid's list on the UI
     * thread.
     */
    class getImgsAsyn extends AsyncTask<String, String, String> {

        /**
         * Progress dialog shown before the load and dismissed after it.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UIUtil.showProgressDialog(PhotoboothGallaryActivity.this, false);
        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getAllImages();
            try {
                // Removes any scroll listener from the grid before the dialog closes.
                gridViewGallary.setOnScrollListener(null);
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached, for example after the activity is gone; that case is printed instead
                // of crashing.
                try {
                    if (PhotoboothGallaryActivity.this != null) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the slot entries by counting on from the current counter. Each of the numPhoto
     * steps adds one to counter and stores the value it had before the increment. Example: counter
     * 0 and numPhoto 3 give positions 0, 1, 2 and leave counter at 3; counter 2 would give 2, 3, 4
     * and end at 5.
     */
    public void ResetAdapterDataValues() {
        positionList.clear();
        counterList.clear();

        for (int i = 0; i < numPhoto; i++) {
            counter = counter + 1;
            positionList.add((counter - 1) + "");
            counterList.add(counter - 1);
            // The posted refresh logs counter when it runs, which may be after further iterations.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "runOnUi: "+(counter - 1));
                    gallaryAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Points every slot at placeholders 0 to numPhoto-1 and sets counter to numPhoto, so Next
     * shows the toast until each slot is changed. For a numPhoto other than 2, 3 or 4, both lists
     * end up empty and counter is left as it was.
     */
    public void ResetAdapterDataValues1() {
        positionList.clear();
        counterList.clear();
        if (numPhoto == 2) {
            counter = numPhoto;
            positionList.add("0");
            positionList.add("1");

            counterList.add(0);
            counterList.add(1);
        }
        if (numPhoto == 3) {
            counter = numPhoto;
            positionList.add("0");
            positionList.add("1");
            positionList.add("2");

            counterList.add(0);
            counterList.add(1);
            counterList.add(2);
        }
        if (numPhoto == 4) {
            counter = numPhoto;
            positionList.add("0");
            positionList.add("1");
            positionList.add("2");
            positionList.add("3");

            counterList.add(0);
            counterList.add(1);
            counterList.add(2);
            counterList.add(3);
        }
    }

    /**
     * Each overload takes effect only when its argument count equals numPhoto; otherwise both
     * lists are left empty. positionList takes the given indexes, while counterList gets 0 to n-1.
     */
    public void ResetAdapterDataValuesAfterRemoveImages(String pos1, String pos2) {
        positionList.clear();
        counterList.clear();
        if (numPhoto == 2) {
            counter = numPhoto;
            positionList.add(pos1);
            positionList.add(pos2);

            counterList.add(0);
            counterList.add(1);
        }

    }

    /**
     * Three-slot version, active only when numPhoto is 3.
     */
    public void ResetAdapterDataValuesAfterRemoveImages(String pos1, String pos2, String pos3) {
        positionList.clear();
        counterList.clear();

        if (numPhoto == 3) {
            counter = numPhoto;
            positionList.add(pos1);
            positionList.add(pos2);
            positionList.add(pos3);

            counterList.add(0);
            counterList.add(1);
            counterList.add(2);

        }

    }

    /**
     * Four-slot version, active only when numPhoto is 4.
     */
    public void ResetAdapterDataValuesAfterRemoveImages(String pos1, String pos2, String pos3, String pos4) {
        positionList.clear();
        counterList.clear();

        if (numPhoto == 4) {
            counter = numPhoto;
            positionList.add(pos1);
            positionList.add(pos2);
            positionList.add(pos3);
            positionList.add(pos4);

            counterList.add(0);
            counterList.add(1);
            counterList.add(2);
            counterList.add(3);

        }

    }

    /**
     * Creates the fragment for frame index 0 to 5, keeps it in its field and passes
     * SELECT_IMAGE_FILE_PATH_LIST as its argument; other indexes do nothing. The field is assigned
     * even when ReplaceFragment does not commit the new fragment.
     */
    public void inflatPhotoboothReview(int position) {
        Bundle b = new Bundle();
        b.putStringArrayList("SELECT_IMAGE_FILE_PATH_LIST", selectedGalleryImagesArrayList);
        switch (position) {
            case 0:
                ReplaceFragment(this, photoboothFragment1 = new PhotoboothFragment1(), b,
                        "PhotoboothFragment1");
                break;
            case 1:
                ReplaceFragment(this, photoboothFragment2 = new PhotoboothFragment2(), b,
                        "PhotoboothFragment2");
                break;
            case 2:
                ReplaceFragment(this, photoboothFragment3 = new PhotoboothFragment3(), b,
                        "PhotoboothFragment3");
                break;
            case 3:
                ReplaceFragment(this, photoboothFragment4 = new PhotoboothFragment4(), b,
                        "PhotoboothFragment4");
                break;
            case 4:
                ReplaceFragment(this, photoboothFragment5 = new PhotoboothFragment5(), b,
                        "PhotoboothFragment5");
                break;
            case 5:
                ReplaceFragment(this, photoboothFragment6 = new PhotoboothFragment6(), b,
                        "PhotoboothFragment6");
                break;
        }
    }

    /**
     * Forwards a slot's preview picture to the fragment of position_selected, not of position. It
     * relies on inflatPhotoboothReview having filled that frame's field first, and it does nothing
     * for an index outside 0 to 5.
     */
    public void inflatPictureReview(int position, String drawablePath, boolean isDrawableSet, boolean isReset) {
        switch (position_selected) {
            case 0:
                photoboothFragment1.setReviewPic(position, drawablePath, isDrawableSet, isReset);

                break;
            case 1:
                photoboothFragment2.setReviewPic(position, drawablePath, isDrawableSet, isReset);
                break;

            case 2:
                photoboothFragment3.setReviewPic(position, drawablePath, isDrawableSet, isReset);
                break;
            case 3:
                photoboothFragment4.setReviewPic(position, drawablePath, isDrawableSet, isReset);
                break;
            case 4:
                photoboothFragment5.setReviewPic(position, drawablePath, isDrawableSet, isReset);
                break;
            case 5:
                photoboothFragment6.setReviewPic(position, drawablePath, isDrawableSet, isReset);
                break;
        }
    }

    /**
     * Forwards the selected slot to the current frame's fragment, with the same precondition as
     * inflatPictureReview.
     */
    public void selectedTab(int position) {
        switch (position_selected) {
            case 0:
                photoboothFragment1.setSelectedTab(position);

                break;
            case 1:
                photoboothFragment2.setSelectedTab(position);
                break;

            case 2:
                photoboothFragment3.setSelectedTab(position);
                break;
            case 3:
                photoboothFragment4.setSelectedTab(position);
                break;
            case 4:
                photoboothFragment5.setSelectedTab(position);
                break;
            case 5:
                photoboothFragment6.setSelectedTab(position);
                break;
        }
    }

    /**
     * Hides the soft keyboard, then adds the fragment to fl_container_photobooth_gallary, tagged
     * with its class name, but only when R.id.content_container holds no fragment; otherwise
     * nothing is committed, whether or not the classes match. Arguments are set only on the
     * committed path. The keyboard code uses the passed activity, while the fragment manager is
     * this activity's own.
     */
    public void ReplaceFragment(Activity activity, Fragment fragment, Bundle argument,
                                String fragTag) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        FragmentManager fragManager = getSupportFragmentManager();

        if (fragManager.findFragmentById(R.id.content_container) != null
                && fragManager.findFragmentById(R.id.content_container).getClass().getName() == fragment
                .getClass().getName()) {
            // same fragment already shown
        } else {
            if (fragManager.findFragmentById(R.id.content_container) == null) {
                fragment.setArguments(argument);
                FragmentTransaction ft = fragManager.beginTransaction();
                ft.replace(R.id.fl_container_photobooth_gallary, fragment,
                        fragment.getClass().getName());

                // commit schedules the change; the fragment is attached when the manager runs its
                // pending transactions, not before this call returns.
                ft.commit();
            }
        }
    }

}
