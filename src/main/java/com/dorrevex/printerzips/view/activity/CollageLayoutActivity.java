/*
 * Lets the user pick a collage layout for images chosen on an earlier screen. It reads the image
 * paths, gallery items and album details from the launching intent. It then fills a three-column
 * grid with frames built from a typed-array resource and preselects frames based on how many
 * images arrived. Tapping a frame passes the same data, plus the tapped position, to the
 * photobooth gallery screen, which is started for a result. onCreate exposes the running instance
 * through the static clearBackStack field.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.CollageFrameAdapter;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.model.screen.collage.CollageFrame;

import java.util.ArrayList;

public class CollageLayoutActivity extends BaseActivity implements CollageFrameAdapter.CollageFrameClickListener, View.OnClickListener {
    public static Activity clearBackStack;
    CollageFrameAdapter staggeredAdapter;
    ArrayList<CollageFrame> imageItems = new ArrayList<>();
    private RecyclerView recyclerViewCollageFrame;
    private GridLayoutManager mGridLayoutManager;
    private LinearLayout linearLayoutBack;
    private ArrayList<String> selectedImageFilePathList = new ArrayList<>();
    private String selectedFaceBookAlbumName = "";
    private long socialMediaAlbumId = -1;
    private String selctedBucketName;
    private TextView textViewTitle, textViewSelectLayout;
    private ArrayList<Gallery> selectedImageFilePathList1 = new ArrayList<>();

    /**
     * initializeData must run before the size checks below, and setAdapter before them too,
     * because they read the list and call into the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_frame);
        initializeData();
        initializeView();
        fontStyle();
        registerEvent();
        setAdapter();
        adapterClick();
        clearBackStack = this;
        // Preselect the frames that fit the number of chosen images
        if (selectedImageFilePathList.size() == 1) {
            staggeredAdapter.setSelectedPosition(-2);
        } else if ((selectedImageFilePathList.size() < 3) && (selectedImageFilePathList.size() > 1)) {
            staggeredAdapter.setSelectedPosition(0);
        } else if (selectedImageFilePathList.size() == 3) {
            staggeredAdapter.setPosition(1, 2, 4, 5);
        } else if (selectedImageFilePathList.size() == 4) {
            staggeredAdapter.setPosition4(2, 5, true);
        }
    }

    private void setAdapter() {
        staggeredAdapter = new CollageFrameAdapter(CollageLayoutActivity.this, getData(), CollageLayoutActivity.this);
        recyclerViewCollageFrame.setAdapter(staggeredAdapter);
    }

    /**
     * Forwards all the data received in initializeData unchanged and adds the tapped index as
     * position_selected. The result comes back under Constants.SELECTED_FRAME_ID.
     */
    private void adapterClick() {
        staggeredAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getApplicationContext(), PhotoboothGallaryActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST", selectedImageFilePathList);
                intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST1", selectedImageFilePathList1);
                intent.putExtras(bundle);
                intent.putExtra("isLivePhotobooth", false);
                intent.putExtra("position_selected", position);
                intent.putExtra("SELECTED_BUCKET_NAME", selctedBucketName);
                intent.putExtra("SOCIAL_MEDIA_ALBUM_NAME", selectedFaceBookAlbumName);
                intent.putExtra("SOCIAL_MEDIA_ALBUM_ID", socialMediaAlbumId);
                startActivityForResult(intent, Constants.SELECTED_FRAME_ID);
                overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            }
        });
    }

    private void registerEvent() {
        linearLayoutBack.setOnClickListener(this);
    }

    private void fontStyle() {
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        textViewTitle.setTypeface(typefaceBold);
        textViewSelectLayout.setTypeface(typefaceRegular);

    }

    private void initializeView() {
        recyclerViewCollageFrame = (RecyclerView) findViewById(R.id.recyclerViewCollageFrame);
        // The grid shows three frames per row.
        mGridLayoutManager = new GridLayoutManager(this, 3);
        recyclerViewCollageFrame.setLayoutManager(mGridLayoutManager);
        linearLayoutBack = (LinearLayout) findViewById(R.id.linearLayoutBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewSelectLayout = (TextView) findViewById(R.id.textViewSelectLayout);
    }

    /**
     * Any exception is only printed. Fields assigned before the failure keep their new values and
     * the rest keep their initial ones (empty lists, empty name, id -1). If the album id key is
     * missing, Bundle.getLong returns 0 rather than -1.
     */
    private void initializeData() {
        try {
            Bundle bundle = getIntent().getExtras();
            selectedImageFilePathList = (ArrayList<String>) bundle.getSerializable("SELECT_IMAGE_FILE_PATH_LIST");
            selectedImageFilePathList1 = (ArrayList<Gallery>) bundle.getSerializable("SELECT_IMAGE_FILE_PATH_LIST1");
            selctedBucketName = bundle.getString("SELECTED_BUCKET_NAME");
            selectedFaceBookAlbumName = bundle.getString("SOCIAL_MEDIA_ALBUM_NAME");
            socialMediaAlbumId = bundle.getLong("SOCIAL_MEDIA_ALBUM_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds imageItems from scratch, making one unselected frame per array entry, with its
     * position equal to its index. If an entry is not a resource reference, its image id is -1.
     */
    private ArrayList<CollageFrame> getData() {
        imageItems = new ArrayList<>();
        TypedArray ar = getResources().obtainTypedArray(R.array.collage_layout_new);
        for (int i = 0; i < ar.length(); i++) {
            CollageFrame imageItem = new CollageFrame();
            imageItem.setPosition(i);
            imageItem.setSelectStatus(false);
            imageItem.setImageResId(ar.getResourceId(i, -1));
            imageItems.add(imageItem);
        }
        // Recycling returns the TypedArray to the system once every id has been copied out.
        ar.recycle();
        return imageItems;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Uses the backward slide animations, the reverse of those used when opening the
            // gallery screen.
            case R.id.linearLayoutBack:
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.SELECTED_FRAME_ID) {
        }
    }
}
