/*
 * Boots the app to the photo editor through DemoEditPhotoActivityTest.bootToEditor and judges the
 * option strips by the visibility of views inside their rows. One test taps rows in the filter,
 * paint stroke, paint colour, frame and sticker strips and checks that only the tapped row shows
 * its marker. Another deletes a downloaded frame's file and checks that the row offers download
 * again and the stored path is cleared. The last sends a download-complete broadcast for a sticker
 * of another folder and checks that the row changes only once that folder opens.
 */
package com.dorrevex.printerzips.controller.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrame;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrameEvents;
import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.GetterSetter.ModelStickerEvents;
import com.dorrevex.printerzips.controller.Manager.FrameDbManager;
import com.dorrevex.printerzips.controller.Manager.StickerDbManager;
import com.dorrevex.printerzips.controller.service.DownloadStickerService;
import com.dorrevex.printerzips.view.activity.DemoEditPhotoActivity;
import com.dorrevex.printerzips.view.activity.DemoEditPhotoActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.host.Phone;

/**
 * The rules of the editor's option strips: which row is marked as chosen, and what a row offers
 * while its image is not (or no longer) on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingOptionStripsTest {

    private Phone phone;

    private RecyclerView strip(int id) {
        // Looks the strip up in whichever activity is current, so call it again after the screen
        // changes.
        return phone.current().findViewById(id);
    }

    private int visible(RecyclerView strip, int row, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so row must
        // be on screen.
        return strip.findViewHolderForAdapterPosition(row).itemView.findViewById(id).getVisibility();
    }

    /** Rows on the screen whose marker shows. */
    private String marked(RecyclerView strip, int markerId) {
        // Only attached children are scanned, so rows off screen never count. Positions are
        // concatenated, so marked rows 1 and 3 give "13" and no marked row gives "".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            if (row.findViewById(markerId).getVisibility() == View.VISIBLE) {
                rows.append(strip.getChildAdapterPosition(row));
            }
        }
        return rows.toString();
    }

    @Test
    public void onlyTheTappedRowIsMarked() {
        phone = DemoEditPhotoActivityTest.bootToEditor();
        RecyclerView filters = strip(R.id.filterRecyclerView);
        assertEquals("0", marked(filters, R.id.selectedFilterRelativeLayout));
        // Tapping row 3 must move the marker off row 0, not add a second one.
        phone.exec("item filterRecyclerView 3");
        assertEquals("3", marked(filters, R.id.selectedFilterRelativeLayout));

        phone.exec("tap paintOptionLinearLayout");
        phone.exec("item paintStrokesRecyclerView 1");
        phone.exec("item paintColorsRecyclerView 4");
        assertEquals("1", marked(strip(R.id.paintStrokesRecyclerView), R.id.selectedColorImageView));
        assertEquals("4", marked(strip(R.id.paintColorsRecyclerView), R.id.selectedColorImageView));

        phone.exec("tap frameOptionLinearLayout");
        // "no frame" is the frame until another is chosen
        assertEquals("0", marked(strip(R.id.frameRecyclerView), R.id.selectedframeRelativeLayout));

        // no sticker is marked before one is chosen, and one not downloaded can't be chosen
        phone.exec("tap stickerOptionLinearLayout");
        RecyclerView stickers = strip(R.id.stickerRecyclerView);
        // Before its download, tapping the sticker marks nothing, and photoFrameLayout keeps its 3
        // children. After rlDownload and a wait, the same tap marks row 0 and adds a fourth child.
        phone.exec("tap stickerImageView");
        assertEquals("", marked(stickers, R.id.selectedStickerRelativeLayout));
        ViewGroup photoFrame = phone.current().findViewById(R.id.photoFrameLayout);
        assertEquals(3, photoFrame.getChildCount());
        phone.exec("tap rlDownload");
        phone.exec("wait 1000");
        phone.exec("tap stickerImageView");
        assertEquals("0", marked(stickers, R.id.selectedStickerRelativeLayout));
        assertEquals(4, photoFrame.getChildCount());
    }

    @Test
    public void aFrameWhoseFileIsGoneIsOfferedForDownloadAgain() throws Exception {
        phone = DemoEditPhotoActivityTest.bootToEditor();
        phone.exec("tap frameOptionLinearLayout");
        phone.exec("tap rlDownload");
        phone.exec("wait 1000");
        // After the download, row 1 hides its download button; row 0 is the no-frame row.
        assertEquals(View.GONE, visible(strip(R.id.frameRecyclerView), 1, R.id.rlDownload));
        ModelFrame frame = null;
        // Keeps the last frame with a non-blank downloaded path.
        for (ModelFrameEvents events : new FrameDbManager().getAllFrames(true)) {
            for (ModelFrame f : events.getFrames()) {
                if (f.getDownloadedImagePath() != null && !f.getDownloadedImagePath().trim().isEmpty()) {
                    frame = f;
                }
            }
        }
        // delete returns false if the file was not there, which fails the test.
        assertTrue(new File(frame.getDownloadedImagePath()).delete());

        // Leaving and reopening the editor rebuilds the strip. There the missing file brings back
        // the download button and blanks the stored path.
        phone.exec("back");
        phone.exec("tap linearlayout_edit_photo");
        phone.exec("tap frameOptionLinearLayout");
        assertEquals(View.VISIBLE, visible(strip(R.id.frameRecyclerView), 1, R.id.rlDownload));
        String path = new FrameDbManager().getImageFilePathByStickerId(frame.getId());
        assertTrue(path == null || path.trim().isEmpty());
    }

    @Test
    public void aStickerDownloadedForAnotherFolderShowsWhenThatFolderOpens() throws Exception {
        phone = DemoEditPhotoActivityTest.bootToEditor();
        phone.exec("tap stickerOptionLinearLayout");
        // The first sticker of folder 1 while folder 0 stays open in the strip.
        ModelStickerEvents other = new StickerDbManager().getStickersData(true).get(1);
        ModelSticker sticker = other.getStickers().get(0);
        File image = new File(phone.current().getCacheDir(), "sticker.png");
        // The broadcast reports this cached copy as the downloaded file.
        Files.copy(new File("stubs/server/data/stickers/1_Birthday/11_Cake.png").toPath(), image.toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // the service reports the download while folder 0 is open
        Intent done = new Intent(DownloadStickerService.ACTION_DOWNLOAD_COMPLETE).setPackage(phone.current().getPackageName())
                .putExtra("TYPE", DownloadStickerService.TYPE_STICKER).putExtra("ID", (int) sticker.getId())
                .putExtra("EVENT_ID", sticker.getEvent_id()).putExtra("PATH", image.getPath()).putExtra("POSITION", 0);
        // The extras name a sticker of folder 1 with POSITION 0. Row 0 of the open folder 0 must
        // keep its download button.
        phone.current().sendBroadcast(done);
        phone.exec("wait 100");
        assertEquals(View.VISIBLE, visible(strip(R.id.stickerRecyclerView), 0, R.id.rlDownload));

        // Opening folder 1 shows that sticker's row 0 without a download button. The editor is
        // still the current activity after handling the broadcast.
        phone.exec("item stickerFolderRecyclerView 1");
        assertEquals(View.GONE, visible(strip(R.id.stickerRecyclerView), 0, R.id.rlDownload));
        assertTrue(phone.current() instanceof DemoEditPhotoActivity);
    }
}
