/*
 * Loads the photo named by the intent, decodes it at a reduced size and lets the user build edits
 * over it inside one FrameLayout: a colour-matrix filter replaces the shown bitmap, a frame sits
 * in an overlay view sized to where the photo is drawn, stickers and texts are added as draggable
 * child views, and paint goes to a drawing view. Taps on the option bar switch the visible strip
 * and whether the drawing view takes touches. Frames and sticker folders are read from their
 * database managers when their option is first opened, and downloads go to a started service whose
 * results come back through a receiver registered in onCreate and unregistered in onDestroy. On
 * save or print, a StickerTask draws the frame and layers over the edited bitmap, and the result
 * is written as a JPEG and passed to SelectPrintAreaActivity.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrame;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrameEvents;
import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.GetterSetter.ModelStickerEvents;
import com.dorrevex.printerzips.controller.Manager.FrameDbManager;
import com.dorrevex.printerzips.controller.Manager.StickerDbManager;
import com.dorrevex.printerzips.controller.adapter.ColorsHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.adapter.FiltersEditingOptionHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.adapter.FramesEditingOptionHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.adapter.PaintStrokesHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.adapter.StickerByFolderHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.adapter.StickersFolderEditingOptionHorizontalRecyclerAdapter;
import com.dorrevex.printerzips.controller.async.StickerTask;
import com.dorrevex.printerzips.controller.callback.FingerLiftListener;
import com.dorrevex.printerzips.controller.dialog.SaveEditAndPrintDialog;
import com.dorrevex.printerzips.controller.editor.DrawingView;
import com.dorrevex.printerzips.controller.editor.TextEditorDialogFragment;
import com.dorrevex.printerzips.controller.manager.Assetmanager;
import com.dorrevex.printerzips.controller.service.DownloadStickerService;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.model.screen.edit.Colors;
import com.dorrevex.printerzips.model.screen.edit.EditingOptions;
import com.dorrevex.printerzips.model.screen.edit.Filters;
import com.dorrevex.printerzips.model.screen.edit.PaintStrokes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The photo editor. It opens the photo given as "image" (a path, possibly with file://) and edits
 * it with filters, a frame, movable stickers and texts, and paint strokes. Done, or back after an
 * edit, offers to save the result to the gallery and print it, to print it only, or to leave
 * without it.
 */
public class DemoEditPhotoActivity extends BaseActivity implements View.OnClickListener,
        TextEditorDialogFragment.OnTextLayerCallback,
        FiltersEditingOptionHorizontalRecyclerAdapter.OnFilterClickListener,
        FramesEditingOptionHorizontalRecyclerAdapter.OnFrameClickListener,
        FramesEditingOptionHorizontalRecyclerAdapter.FrameDownloadClickListener,
        StickersFolderEditingOptionHorizontalRecyclerAdapter.OnStickerFolderClickListener,
        StickerByFolderHorizontalRecyclerAdapter.OnStickerByFolderClickListener,
        StickerByFolderHorizontalRecyclerAdapter.stickerDownloadClickListener,
        PaintStrokesHorizontalRecyclerAdapter.OnPaintStrokesClickListener,
        ColorsHorizontalRecyclerAdapter.OnColorClickListener,
        SaveEditAndPrintDialog.onSaveAndPrintDialogClickListener,
        FingerLiftListener {

    private static final String TAG = "DemoEditPhotoActivity";
    /**
     * The photo is decoded down to this longest side, which is well above what the printer prints.
     */
    private static final int MAX_PHOTO_SIDE = 2048;
    /**
     * Longest side, in pixels, of the thumbnails shown in the filter and frame strips; previewOf
     * scales so the longer side equals this, e.g. 1500x1000 becomes 160x107.
     */
    private static final int PREVIEW_SIDE = 160;
    /**
     * Indices into optionLayouts, optionImageViews, optionTextViews and editingOptionsList, so
     * their order must match the arrays built in initializeViews and the names in
     * setEditingOptions.
     */
    private static final int OPTION_FILTER = 0, OPTION_FRAME = 1, OPTION_STICKER = 2, OPTION_TEXT = 3, OPTION_PAINT = 4;

    /**
     * Colour matrices of the filter strip, in android.graphics.ColorMatrix order; null keeps the
     * photo as it is.
     */
    private static final float[][] FILTER_MATRICES = {
            null,
            {0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0},
            {1.1f, 0, 0, 0, 20,
                    0, 1.05f, 0, 0, 10,
                    0, 0, 0.85f, 0, 0,
                    0, 0, 0, 1, 0},
            {0.85f, 0, 0, 0, 0,
                    0, 1.0f, 0, 0, 5,
                    0, 0, 1.15f, 0, 25,
                    0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0}
    };

    /**
     * Widths in dp, turned into pixels in setPaintStrokes by the screen density; at density 2.0
     * they give 8, 20 and 40 pixels.
     */
    private static final float[] PAINT_STROKE_WIDTHS_DP = {4, 10, 20};
    /**
     * setPaintStrokes loops over this array's length and reads the width array at the same index,
     * so both arrays need the same length.
     */
    private static final int[] PAINT_STROKE_IMAGES = {
            R.drawable.ic_paint_stroke_small, R.drawable.ic_paint_stroke_medium, R.drawable.ic_paint_stroke_large
    };

    /**
     * Holds the photo, the frame overlay, the movable layers and the paint view; child order is
     * drawing order both on screen and in renderEditedPhoto.
     */
    private FrameLayout photoFrameLayout;
    private ImageView photoImageView;
    private ImageView frameOverlayImageView;
    private DrawingView paintDrawingView;
    /**
     * Each of these strips gets a horizontal LinearLayoutManager in initializeViews.
     */
    private RecyclerView filterRecyclerView, frameRecyclerView, stickerFolderRecyclerView, stickerRecyclerView,
            paintStrokesRecyclerView, paintColorsRecyclerView;
    private LinearLayout stickerLinearLayout, paintLinearLayout;
    /**
     * These three arrays are indexed by the OPTION_ constants.
     */
    private LinearLayout[] optionLayouts;
    private ImageView[] optionImageViews;
    private TextView[] optionTextViews;
    /**
     * Filled once in setEditingOptions; its size drives the loops of showEditingOption.
     */
    private final ArrayList<EditingOptions> editingOptionsList = new ArrayList<>();

    /**
     * Only passed on unchanged to SelectPrintAreaActivity.
     */
    private String selectedBucketName;
    /**
     * Never changed after decoding; every filter is applied to this bitmap, not to the last
     * result, so filters do not stack.
     */
    private Bitmap originalBitmap;
    /**
     * The bitmap the photo view shows: the same object as originalBitmap until a filter is picked,
     * then a filtered copy; its size is the size of the rendered output.
     */
    private Bitmap editedBitmap;
    /**
     * Null while no frame is chosen; row 0 of the frame strip sets it back to null.
     */
    private Bitmap frameBitmap;
    /**
     * Set by any filter, frame, layer, text or stroke; only onBackPressed reads it, to decide
     * whether to ask before leaving.
     */
    private boolean isPhotoEdited;
    /**
     * onCreate can finish before it registers the receiver, and unregistering a receiver that was
     * never registered throws, so onDestroy checks this first.
     */
    private boolean isDownloadReceiverRegistered;
    /**
     * The text view being edited by the open dialog, or null when the dialog makes a new text;
     * textChanged reads and clears it.
     */
    private TextView editingTextView;

    private final ArrayList<Filters> filtersList = new ArrayList<>();
    /**
     * Row 0 is the "no frame" entry added by setFrames; the frames of the catalogue follow it.
     */
    private final ArrayList<ModelFrame> framesList = new ArrayList<>();
    /**
     * Only folders that hold at least one sticker are added.
     */
    private final ArrayList<ModelStickerEvents> stickerFoldersList = new ArrayList<>();
    private final ArrayList<PaintStrokes> paintStrokesList = new ArrayList<>();
    /**
     * Null until the frame option is first opened, which is why the filter callback and the
     * receiver check it.
     */
    private FramesEditingOptionHorizontalRecyclerAdapter framesAdapter;
    private StickerByFolderHorizontalRecyclerAdapter stickerByFolderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_edit_photo);
        // Views must be bound before registerEvents, which sets listeners on them.
        initializeViews();
        registerEvents();

        // Both callers send "key"="imageString" with the path as a String, gallery photos with a
        // file:// prefix.
        String imagePath = getIntent().getStringExtra("image");
        selectedBucketName = getIntent().getStringExtra("SELECTED_BUCKET_NAME");
        if (imagePath != null) {
            originalBitmap = decodePhoto(imagePath.replace("file://", ""));
        }
        // Covers both a missing extra and a file that cannot be decoded.
        if (originalBitmap == null) {
            Toast.makeText(this, R.string.str_edit_photo_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        editedBitmap = originalBitmap;
        photoImageView.setImageBitmap(editedBitmap);

        // setEditingOptions must fill the list before showEditingOption loops over it, and
        // setFilters must set the filter adapter before setFrames can read its position.
        setEditingOptions();
        setFilters();
        setPaintStrokes();
        showEditingOption(OPTION_FILTER);
        // Registered only after the early return, so a failed decode never registers;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(this, downloadCompleteReceiver,
                new IntentFilter(DownloadStickerService.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_NOT_EXPORTED);
        isDownloadReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        if (isDownloadReceiverRegistered) {
            unregisterReceiver(downloadCompleteReceiver);
        }
        super.onDestroy();
    }

    private void initializeViews() {
        photoFrameLayout = findViewById(R.id.photoFrameLayout);
        photoImageView = findViewById(R.id.editPhotoImageView);
        frameOverlayImageView = findViewById(R.id.frameOverlayImageView);
        paintDrawingView = findViewById(R.id.paintDrawingView);
        filterRecyclerView = findViewById(R.id.filterRecyclerView);
        frameRecyclerView = findViewById(R.id.frameRecyclerView);
        stickerLinearLayout = findViewById(R.id.stickerLinearLayout);
        stickerFolderRecyclerView = findViewById(R.id.stickerFolderRecyclerView);
        stickerRecyclerView = findViewById(R.id.stickerRecyclerView);
        paintLinearLayout = findViewById(R.id.paintLinearLayout);
        paintStrokesRecyclerView = findViewById(R.id.paintStrokesRecyclerView);
        paintColorsRecyclerView = findViewById(R.id.paintColorsRecyclerView);
        optionLayouts = new LinearLayout[]{findViewById(R.id.filterOptionLinearLayout), findViewById(R.id.frameOptionLinearLayout),
                findViewById(R.id.stickerOptionLinearLayout), findViewById(R.id.textOptionLinearLayout), findViewById(R.id.paintOptionLinearLayout)};
        optionImageViews = new ImageView[]{findViewById(R.id.filterOptionImageView), findViewById(R.id.frameOptionImageView),
                findViewById(R.id.stickerOptionImageView), findViewById(R.id.textOptionImageView), findViewById(R.id.paintOptionImageView)};
        optionTextViews = new TextView[]{findViewById(R.id.filterOptionTextView), findViewById(R.id.frameOptionTextView),
                findViewById(R.id.stickerOptionTextView), findViewById(R.id.textOptionTextView), findViewById(R.id.paintOptionTextView)};
        for (RecyclerView recyclerView : new RecyclerView[]{filterRecyclerView, frameRecyclerView, stickerFolderRecyclerView,
                stickerRecyclerView, paintStrokesRecyclerView, paintColorsRecyclerView}) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    private void registerEvents() {
        findViewById(R.id.backEditImageView).setOnClickListener(this);
        findViewById(R.id.doneEditTextView).setOnClickListener(this);
        for (LinearLayout optionLayout : optionLayouts) {
            optionLayout.setOnClickListener(this);
        }
        paintDrawingView.setFingerLiftListener(this);
        // The frame overlay follows the photo's place in the view whenever the layout changes.
        photoImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Posted so the overlay's layout params change after the current layout pass
                // instead of inside it.
                frameOverlayImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        placeFrameOverlay();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.backEditImageView:
                onBackPressed();
                break;
            case R.id.doneEditTextView:
                new SaveEditAndPrintDialog(this, this).show();
                break;
            case R.id.filterOptionLinearLayout:
                showEditingOption(OPTION_FILTER);
                break;
            case R.id.frameOptionLinearLayout:
                showEditingOption(OPTION_FRAME);
                break;
            case R.id.stickerOptionLinearLayout:
                showEditingOption(OPTION_STICKER);
                break;
            case R.id.textOptionLinearLayout:
                showEditingOption(OPTION_TEXT);
                // The text option both marks its tab and opens the dialog for a new text, since
                // null means no existing text view.
                showTextEditor(null);
                break;
            case R.id.paintOptionLinearLayout:
                showEditingOption(OPTION_PAINT);
                break;
        }
    }

    /**
     * Back without any edit just leaves; after an edit it asks what to do with it.
     */
    @Override
    public void onBackPressed() {
        if (isPhotoEdited) {
            new SaveEditAndPrintDialog(this, this).show();
        } else {
            super.onBackPressed();
        }
    }

    private void setEditingOptions() {
        // This order must match the OPTION_ constants and the view arrays, since both are read by
        // index.
        int[] names = {R.string.str_edit_filter, R.string.str_edit_frame, R.string.str_edit_sticker, R.string.str_edit_text, R.string.str_edit_paint};
        for (int name : names) {
            EditingOptions editingOptions = new EditingOptions();
            editingOptions.setEditingOptionName(getString(name));
            editingOptions.setEditingOptionSelectedImageId(R.drawable.ic_edit_option_selected);
            editingOptions.setEditingOptionRejectedImageId(R.drawable.ic_edit_option_unselected);
            editingOptionsList.add(editingOptions);
        }
        // Reads optionTextViews at every list index, so there must be a text view for each of the
        // five options.
        for (int i = 0; i < editingOptionsList.size(); i++) {
            optionTextViews[i].setText(editingOptionsList.get(i).getEditingOptionName());
        }
    }

    /**
     * Marks the chosen option in the bar and shows its strip. Paint strokes are taken only while
     * the paint option is open, so stickers and texts can be moved otherwise.
     */
    private void showEditingOption(int option) {
        for (int i = 0; i < editingOptionsList.size(); i++) {
            EditingOptions editingOptions = editingOptionsList.get(i);
            optionImageViews[i].setImageResource(i == option ? editingOptions.getEditingOptionSelectedImageId()
                    : editingOptions.getEditingOptionRejectedImageId());
        }
        // The catalogue may still be on its way when the editor opens: until it has frames or
        // stickers, each opening of the option reads it again.
        if (option == OPTION_FRAME && framesList.size() <= 1) {
            setFrames();
        }
        if (option == OPTION_STICKER && stickerFoldersList.isEmpty()) {
            setStickerFolders();
        }
        filterRecyclerView.setVisibility(option == OPTION_FILTER ? View.VISIBLE : View.GONE);
        frameRecyclerView.setVisibility(option == OPTION_FRAME ? View.VISIBLE : View.GONE);
        stickerLinearLayout.setVisibility(option == OPTION_STICKER ? View.VISIBLE : View.GONE);
        paintLinearLayout.setVisibility(option == OPTION_PAINT ? View.VISIBLE : View.GONE);
        // Off for every other option, so touches reach the stickers and texts beneath.
        paintDrawingView.setDrawingEnabled(option == OPTION_PAINT);
    }

    private Bitmap decodePhoto(String path) {
        // The first pass reads only the dimensions, without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Dimensions that are not positive mean the file could not be read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // The sample size doubles until both sides fit: for 6000x4000, 2 gives 3000 (too big) and
        // 4 gives 1500x1000, which is decoded.
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > MAX_PHOTO_SIDE || bounds.outHeight / sampleSize > MAX_PHOTO_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // May still return null, which onCreate treats as a missing photo.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy of the bitmap with the colour matrix applied to every pixel, clamped to 0..255.
     */
    private static Bitmap applyColorMatrix(Bitmap source, float[] m) {
        // Copied even when the matrix is null, so callers always get a new mutable bitmap that
        // does not share pixels with the source.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (m == null) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // One int per pixel; a 2048x2048 photo needs about 16 MB for this array.
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Unpacks ARGB; the unsigned shift keeps alpha in 0..255 instead of spreading the sign
            // bit.
            int a = pixels[i] >>> 24, r = (pixels[i] >> 16) & 0xFF, g = (pixels[i] >> 8) & 0xFF, b = pixels[i] & 0xFF;
            // Each output channel is one row of the matrix dotted with (r, g, b, a, 1); for the
            // inverting row with r = 200 this gives -200 + 255 = 55.
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            // Packs the clamped channels back into one ARGB int.
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(float value) {
        // Values inside the range are truncated toward zero, so 254.9 becomes 254.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    private Bitmap previewOf(Bitmap bitmap) {
        // Uses the longer side so the preview fits a PREVIEW_SIDE square; Math.max keeps a very
        // thin image at least one pixel wide or high.
        float scale = (float) PREVIEW_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private void setFilters() {
        // One shared thumbnail; each filter gets its own filtered copy of it.
        Bitmap preview = previewOf(originalBitmap);
        for (float[] matrix : FILTER_MATRICES) {
            Filters filters = new Filters();
            filters.setColorMatrix(matrix);
            filters.setFilterImagePreview(applyColorMatrix(preview, matrix));
            filtersList.add(filters);
        }
        filterRecyclerView.setAdapter(new FiltersEditingOptionHorizontalRecyclerAdapter(filtersList, this, this));
    }

    @Override
    public void onFilterItemClick(int position, boolean isFilterIsClicked) {
        // Applied to the original photo, so switching from one filter to another replaces the
        // first rather than adding to it.
        editedBitmap = applyColorMatrix(originalBitmap, filtersList.get(position).getColorMatrix());
        photoImageView.setImageBitmap(editedBitmap);
        // The frame strip previews the photo as it now looks.
        for (ModelFrame frame : framesList) {
            // Frame thumbnails take the chosen filter's preview, so the frame strip matches the
            // photo.
            frame.setMainEditedBitmap(filtersList.get(position).getFilterImagePreview());
        }
        if (framesAdapter != null) {
            framesAdapter.notifyDataSetChanged();
        }
        isPhotoEdited = true;
    }

    /**
     * Row 0 is "no frame": it has no id and an empty path, so the adapter neither decodes it nor
     * offers a download for it. The frames of every folder follow.
     */
    private void setFrames() {
        // Starts the frame thumbnails from the filter currently chosen in the filter adapter.
        Bitmap preview = filtersList.get(((FiltersEditingOptionHorizontalRecyclerAdapter) filterRecyclerView.getAdapter()).globalPosition)
                .getFilterImagePreview();
        // Cleared because this runs again each time the option opens while only the "no frame" row
        // exists.
        framesList.clear();
        ModelFrame noFrame = new ModelFrame();
        noFrame.setDownloadedImagePath("");
        framesList.add(noFrame);
        // A database error is logged and leaves only the "no frame" row.
        try {
            for (ModelFrameEvents frameEvents : new FrameDbManager().getAllFrames(true)) {
                framesList.addAll(frameEvents.getFrames());
            }
        } catch (Exception e) {
            Log.e(TAG, "setFrames: " + e);
        }
        for (ModelFrame frame : framesList) {
            frame.setMainEditedBitmap(preview);
        }
        framesAdapter = new FramesEditingOptionHorizontalRecyclerAdapter(framesList, this, this, this);
        frameRecyclerView.setAdapter(framesAdapter);
    }

    @Override
    public void onFrameItemClick(int position, Bitmap bitmap) {
        // A frame not yet downloaded has no bitmap; its download button takes the tap instead.
        if (position != 0 && bitmap == null) {
            return;
        }
        // Row 0 clears the frame even though the adapter may pass it a bitmap.
        frameBitmap = position == 0 ? null : bitmap;
        frameOverlayImageView.setImageBitmap(frameBitmap);
        frameOverlayImageView.setVisibility(frameBitmap == null ? View.GONE : View.VISIBLE);
        // Called directly because showing the overlay does not change the photo view's layout.
        placeFrameOverlay();
        isPhotoEdited = true;
    }

    /**
     * Lays the frame over the part of the view where the photo is drawn.
     */
    private void placeFrameOverlay() {
        // Nothing to place before a photo is decoded.
        if (editedBitmap == null) {
            return;
        }
        // Mapping the bitmap's bounds through the image matrix gives where the photo lies in the
        // view: with scale 0.72 and a shift of 180 down, a 1500x1000 photo becomes 1080x720 at top
        // 180.
        RectF photoRect = new RectF(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
        photoImageView.getImageMatrix().mapRect(photoRect);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameOverlayImageView.getLayoutParams();
        int width = Math.round(photoRect.width()), height = Math.round(photoRect.height());
        int left = Math.round(photoRect.left), top = Math.round(photoRect.top);
        // Params are set only when something changed, so a repeated call does not request a new
        // layout.
        if (params.width != width || params.height != height || params.leftMargin != left || params.topMargin != top) {
            params.width = width;
            params.height = height;
            params.leftMargin = left;
            params.topMargin = top;
            frameOverlayImageView.setLayoutParams(params);
        }
    }

    @Override
    public void onFrameDownloadIconClick(int position, ModelFrame frame) {
        // Frames share the sticker download service; the type tells the receiver which strip to
        // update.
        startDownload(DownloadStickerService.TYPE_FRAME, frame.getId(), position);
    }

    @Override
    public void onNetworkNotAvailable() {
        Toast.makeText(this, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
    }

    /**
     * The folders come from the catalogue in the database; the first one opens at once.
     */
    private void setStickerFolders() {
        try {
            // A database error is logged and leaves the folder list empty, so the next opening of
            // the option tries again.
            for (ModelStickerEvents stickerEvents : new StickerDbManager().getStickersData(true)) {
                if (!stickerEvents.getStickers().isEmpty()) {
                    stickerFoldersList.add(stickerEvents);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setStickerFolders: " + e);
        }
        stickerFolderRecyclerView.setAdapter(new StickersFolderEditingOptionHorizontalRecyclerAdapter(stickerFoldersList, this, this));
        // The first folder's stickers are shown at once, as if it were tapped.
        if (!stickerFoldersList.isEmpty()) {
            onStickerFolderItemClick(stickerFoldersList.get(0), false);
        }
    }

    @Override
    public void onStickerFolderItemClick(ModelStickerEvents item, boolean isSelected) {
        // A new adapter for each folder; the receiver always updates the one most recently set.
        stickerByFolderAdapter = new StickerByFolderHorizontalRecyclerAdapter(item.getStickers(), this, this, this);
        stickerRecyclerView.setAdapter(stickerByFolderAdapter);
    }

    @Override
    public void onStickerByFolderItemClick(int position, boolean isSelected, Bitmap bitmap) {
        ImageView stickerImageView = new ImageView(this);
        stickerImageView.setImageBitmap(bitmap);
        // A third of the container's width, with height keeping the sticker's aspect: a 300x150
        // sticker in a 1080-wide container becomes 360x180; Math.max avoids dividing by zero.
        int width = photoFrameLayout.getWidth() / 3;
        int height = width * bitmap.getHeight() / Math.max(1, bitmap.getWidth());
        addMovableLayer(stickerImageView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    @Override
    public void onDownloadIconClick(int position, ModelSticker sticker) {
        startDownload(DownloadStickerService.TYPE_STICKER, sticker.getId(), position);
    }

    private void startDownload(String type, int id, int position) {
        // POSITION is sent along so the result can be matched back to its row in the strip.
        Intent intent = new Intent(this, DownloadStickerService.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("ID", id);
        intent.putExtra("POSITION", position);
        startService(intent);
    }

    /**
     * A downloaded frame or sticker shows in its strip. A sticker keeps its file even when another
     * folder is open by now; the open strip is refreshed only if it is the sticker's folder. A
     * failed download (no path) reloads the strip, so the item offers its download again.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null PATH marks a failed download; POSITION defaults to -1 when absent.
            String path = intent.getStringExtra("PATH");
            int position = intent.getIntExtra("POSITION", -1);
            // Frames return early, so the sticker handling below runs only for other types.
            if (DownloadStickerService.TYPE_FRAME.equals(intent.getStringExtra("TYPE"))) {
                if (framesAdapter != null && path == null) {
                    framesAdapter.reloadAdapter(position);
                } else if (framesAdapter != null && position >= 0 && position < framesList.size()) {
                    framesAdapter.notifyData(position, path);
                }
                return;
            }
            // Matches by id across every folder, so a sticker keeps its file even when its folder
            // is not the one shown.
            int id = intent.getIntExtra("ID", -1);
            for (ModelStickerEvents stickerEvents : stickerFoldersList) {
                for (ModelSticker sticker : stickerEvents.getStickers()) {
                    if (sticker.getId() == id) {
                        sticker.setDownloadedImagePath(path);
                        sticker.setDownLoadStatus(0);
                    }
                }
            }
            // A failure reloads the row; a success updates it only when a sticker adapter exists.
            if (stickerByFolderAdapter != null && path == null) {
                stickerByFolderAdapter.reloadAdapter(position);
            } else if (stickerByFolderAdapter != null && position >= 0) {
                stickerByFolderAdapter.notifyData(position, path, intent.getIntExtra("EVENT_ID", -1));
            }
        }
    };

    /**
     * Opens the text dialog: empty for a new text, or with the text, colour and font of the text
     * tapped on the photo.
     */
    private void showTextEditor(TextView textView) {
        // Remembered so textChanged knows whether to update this view or make a new one.
        editingTextView = textView;
        TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.getInstance(
                textView == null ? "" : textView.getText().toString());
        if (textView != null) {
            textEditorDialogFragment.setSelectedTextColor(textView.getCurrentTextColor());
            // textChanged stores the font name in the view's tag, so it can be read back here.
            textEditorDialogFragment.setFontStringName((String) textView.getTag());
        }
        // Uses the framework fragment manager, not the support one.
        textEditorDialogFragment.show(getFragmentManager(), TextEditorDialogFragment.class.getSimpleName());
    }

    @Override
    public void textChanged(int position, String inputText, int colorCode, Typeface typeface, int fontPosition, String fontStringName) {
        TextView textView = editingTextView;
        // Cleared before anything else, so the next dialog result starts from a clean state even
        // when this one is empty.
        editingTextView = null;
        // The dialog reports text of spaces only as an empty string; that adds or changes nothing.
        if (inputText.isEmpty()) {
            return;
        }
        // No remembered view means the dialog was opened for a new text.
        if (textView == null) {
            textView = new TextView(this);
            // New texts start at 30sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            // A tap on the text reopens the editor with its values; MoveLayerTouchListener turns a
            // touch without movement into this click.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTextEditor((TextView) v);
                }
            });
            addMovableLayer(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        textView.setText(inputText);
        // -1 (no colour picked) is white, the dialog's own text colour.
        textView.setTextColor(colorCode);
        textView.setTypeface(typeface);
        // The tag holds the font name that showTextEditor passes back to the dialog.
        textView.setTag(fontStringName);
        isPhotoEdited = true;
    }

    private void setPaintStrokes() {
        // Converts the dp widths to pixels for this screen.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < PAINT_STROKE_IMAGES.length; i++) {
            paintStrokesList.add(new PaintStrokes(PAINT_STROKE_IMAGES[i], PAINT_STROKE_WIDTHS_DP[i] * density));
        }
        paintStrokesRecyclerView.setAdapter(new PaintStrokesHorizontalRecyclerAdapter(paintStrokesList, this, this));
        // The first stroke is the default until one is tapped.
        paintDrawingView.setStrokeWidth(paintStrokesList.get(0).getStrokeWidth());

        ArrayList<Colors> colorsList = new ArrayList<>();
        // Each colour from Assetmanager becomes a row of the colour strip.
        for (int color : Assetmanager.getColors(this)) {
            Colors colors = new Colors();
            colors.setColorCode(color);
            colors.setColorselectedImageId(R.drawable.ic_colors_circle_placeholder);
            colorsList.add(colors);
        }
        paintColorsRecyclerView.setAdapter(new ColorsHorizontalRecyclerAdapter(colorsList, this, this));
        // The first colour is the default; this needs at least one colour.
        paintDrawingView.setStrokeColor(colorsList.get(0).getColorCode());
    }

    @Override
    public void onPaintStrokesItemClick(int position) {
        paintDrawingView.setStrokeWidth(paintStrokesList.get(position).getStrokeWidth());
    }

    @Override
    public void onColorItemClick(int position, int colorCode) {
        paintDrawingView.setStrokeColor(colorCode);
    }

    /**
     * A stroke drawn, or a sticker or text moved, is an edit.
     */
    @Override
    public void onFingerLifter(String touch) {
        Log.d(TAG, "onFingerLifter: " + touch);
        isPhotoEdited = true;
    }

    private void addMovableLayer(View layer, FrameLayout.LayoutParams params) {
        // Each layer gets its own listener, since the listener keeps per-drag state.
        layer.setOnTouchListener(new MoveLayerTouchListener());
        // Below the paint layer, which lets touches fall through to it while Paint is not open.
        photoFrameLayout.addView(layer, photoFrameLayout.indexOfChild(paintDrawingView), params);
        // Adding a sticker or text counts as an edit even before it is moved.
        isPhotoEdited = true;
    }

    /**
     * Drags a sticker or text over the photo. A touch that does not move is a tap.
     */
    private class MoveLayerTouchListener implements View.OnTouchListener {
        /**
         * Raw coordinates are in screen space, so moving the view does not shift the reference the
         * deltas are taken from.
         */
        private float downX, downY, startX, startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getTranslationX();
                    startY = v.getTranslationY();
                    moved = false;
                    // Returning true on down is needed to receive the following move and up
                    // events.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                    // Movement counts only past the touch slop: with a slop of 24 px, a 10 px drag
                    // leaves the view still, while a 30 px drag moves it the full 30 px.
                    if (Math.abs(dx) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()
                            || Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        moved = true;
                    }
                    if (moved) {
                        // Translation is set from the start position plus the total delta, not
                        // added per event, so rounding does not build up.
                        v.setTranslationX(startX + dx);
                        v.setTranslationY(startY + dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        onFingerLifter(v instanceof TextView ? "text" : "sticker");
                    } else {
                        // A touch without movement is passed on as a click, which opens the editor
                        // for texts.
                        v.performClick();
                    }
                    return true;
                default:
                    // Other actions, such as cancel, are not handled and leave the view where it
                    // is.
                    return false;
            }
        }
    }

    @Override
    public void onCancelDialogEditingButtonClick(Dialog dialog) {
        // Leaves without writing anything.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onPrintOnlyEditingButtonClick(Dialog dialog) {
        dialog.dismiss();
        // Printing only writes to the temp image instead of the gallery.
        renderEditedPhoto(false);
    }

    @Override
    public void onSaveAndPrintEditingButtonClick(Dialog dialog) {
        dialog.dismiss();
        renderEditedPhoto(true);
    }

    /**
     * Draws the frame over the whole photo, then each layer over the photo view (stickers, texts,
     * paint, in their order on screen) through the inverse of the photo view's matrix, so the
     * result keeps the photo's own size.
     */
    private void renderEditedPhoto(final boolean saveToGallery) {
        // Copied into finals for the anonymous task, so the values are fixed when rendering
        // starts.
        final Bitmap frame = frameBitmap;
        final int width = editedBitmap.getWidth(), height = editedBitmap.getHeight();
        // A copy of the matrix, so a later layout change cannot alter the one the task uses.
        new StickerTask(this, new Matrix(photoImageView.getImageMatrix())) {
            @Override
            public void handleImage(Canvas canvas, Matrix imageMatrix) {
                if (frame != null) {
                    // The frame is stretched over the whole photo, whatever its own aspect.
                    canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), null);
                }
                // From here on, layer positions in view coordinates are drawn through the matrix
                // the task passes in.
                canvas.concat(imageMatrix);
                for (int i = 0; i < photoFrameLayout.getChildCount(); i++) {
                    View layer = photoFrameLayout.getChildAt(i);
                    // The photo is the bitmap the task is executed with and the frame is drawn
                    // above, so both views are skipped.
                    if (layer == photoImageView || layer == frameOverlayImageView) {
                        continue;
                    }
                    canvas.save();
                    // getX and getY include the drag translation, so moved layers land where they
                    // were left.
                    canvas.translate(layer.getX(), layer.getY());
                    layer.draw(canvas);
                    canvas.restore();
                }
            }

            @Override
            public void onPostResult(Bitmap bitmap) {
                // The result is written and handed on once the task delivers it.
                writeEditedPhoto(bitmap, saveToGallery);
            }
        }.execute(editedBitmap);
    }

    /**
     * Saving writes a new photo into the app's gallery folder; printing only writes the app's temp
     * image. Either file then goes to the print area screen, as a photo printed from the gallery.
     */
    private void writeEditedPhoto(Bitmap bitmap, boolean saveToGallery) {
        File file = null;
        // A null result skips writing and ends in the failure toast.
        if (bitmap != null) {
            try {
                file = saveToGallery ? Global.getOutputMediaFile(this, Constants.IMAGE) : Global.getTempMediaFile(Constants.IMAGE);
                // Makes sure the folder exists before the stream opens.
                file.getParentFile().mkdirs();
                OutputStream outputStream = new FileOutputStream(file);
                // JPEG at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "writeEditedPhoto: " + e);
                // Set to null so a failure partway through is reported instead of passing on a
                // broken file.
                file = null;
            }
        }
        if (file == null) {
            Toast.makeText(this, R.string.str_edit_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The print area screen gets the path list and a one-item Gallery list, as for a photo
        // picked from the gallery.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        Gallery gallery = new Gallery();
        gallery.setFilePath(file.getAbsolutePath());
        // A fresh id, since this file has no media store id.
        gallery.setImg_id(AppUtil.getUniqueId());
        ArrayList<Gallery> galleries = new ArrayList<>();
        galleries.add(gallery);

        Intent intent = new Intent(this, SelectPrintAreaActivity.class);
        intent.putExtra("IMAGESLISTTOCROP", paths);
        intent.putExtra("SELECTED_IMAGE", galleries);
        intent.putExtra("SELECTED_BUCKET_NAME", selectedBucketName);
        startActivity(intent);
    }
}
