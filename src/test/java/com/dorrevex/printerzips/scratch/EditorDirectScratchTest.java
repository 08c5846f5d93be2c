package com.dorrevex.printerzips.scratch;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.GetterSetter.*;
import com.dorrevex.printerzips.controller.Manager.*;
import com.dorrevex.printerzips.controller.database.Database;
import com.dorrevex.printerzips.controller.manager.CachingManager;
import com.dorrevex.printerzips.view.activity.DemoEditPhotoActivity;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorDirectScratchTest {
    static void idle() { for (int i = 0; i < 5; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(20);} catch (Exception e) {} } }

    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? safe(v) : "-";
        System.out.println(ind + id + " " + v.getClass().getSimpleName() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; } }

    @Test
    public void explore() throws Exception {
        if (System.getProperty("editor.scratch") == null) return;
        Application app = RuntimeEnvironment.getApplication();
        CachingManager.saveAppContext(app);
        Database.initializeInstance(app);
        File dir = app.getExternalFilesDir(null);
        File photo = new File(dir, "photo.png");
        Files.copy(Paths.get("src/test/resources/editor/photo.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File stickerFile = new File(dir, "st.png");
        Files.copy(Paths.get("stubs/server/data/stickers/1_Birthday/11_Cake.png"), stickerFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File frameFile = new File(dir, "fr.png");
        Files.copy(Paths.get("stubs/server/data/frames/1_Classic/101_White.png"), frameFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

        ModelStickerEvents ev = new ModelStickerEvents(); ev.setName("Birthday");
        ArrayList<ModelSticker> sts = new ArrayList<>();
        for (int i = 0; i < 2; i++) { ModelSticker s = new ModelSticker(); s.setId(11 + i); s.setEvent_id(1); s.setName("S" + i); s.setThumbnail("http://zipapp.example/t" + i); s.setImage("http://zipapp.example/i" + i); s.setIs_active(1); sts.add(s); }
        ev.setStickers(sts);
        new StickerDbManager().addStickerItems(Arrays.asList(ev));
        new StickerDbManager().updateStickerItem(stickerFile.getAbsolutePath(), 11);
        ModelFrameEvents fe = new ModelFrameEvents(); fe.setName("Classic");
        ArrayList<ModelFrame> frs = new ArrayList<>();
        for (int i = 0; i < 2; i++) { ModelFrame f = new ModelFrame(); f.setId(101 + i); f.setEvent_id(1); f.setName("F" + i); f.setThumbnail("http://zipapp.example/ft" + i); f.setImage("http://zipapp.example/fi" + i); f.setIs_active(1); frs.add(f); }
        fe.setFrames(frs);
        new FrameDbManager().addFrameItems(Arrays.asList(fe));
        new FrameDbManager().updateFrameItem(frameFile.getAbsolutePath(), 101);

        Intent intent = new Intent(app, DemoEditPhotoActivity.class).putExtra("key", "imageString").putExtra("image", "file://" + photo.getAbsolutePath());
        ActivityController<DemoEditPhotoActivity> c = Robolectric.buildActivity(DemoEditPhotoActivity.class, intent).setup();
        DemoEditPhotoActivity a = c.get();
        idle();
        dump(a.findViewById(R.id.photoFrameLayout), "");
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) a.findViewById(R.id.editPhotoImageView)).getDrawable()).getBitmap();
        System.out.println("shown " + shown.getWidth() + "x" + shown.getHeight() + " px " + Integer.toHexString(shown.getPixel(5, 5)));
        RecyclerView filters = a.findViewById(R.id.filterRecyclerView);
        System.out.println("filters " + filters.getAdapter().getItemCount() + " children " + filters.getChildCount());
        filters.findViewHolderForAdapterPosition(1).itemView.performClick(); idle();
        shown = ((BitmapDrawable) ((android.widget.ImageView) a.findViewById(R.id.editPhotoImageView)).getDrawable()).getBitmap();
        System.out.println("after filter px " + Integer.toHexString(shown.getPixel(5, 5)));

        a.findViewById(R.id.frameOptionLinearLayout).performClick(); idle();
        RecyclerView frames = a.findViewById(R.id.frameRecyclerView);
        System.out.println("frames " + frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(1).itemView.performClick(); idle();
        dump(a.findViewById(R.id.photoFrameLayout), "F ");

        a.findViewById(R.id.stickerOptionLinearLayout).performClick(); idle();
        RecyclerView st = a.findViewById(R.id.stickerRecyclerView);
        System.out.println("stickers " + st.getAdapter().getItemCount());
        st.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerImageView).performClick(); idle();
        st.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlDownload).performClick(); idle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " service " + Shadows.shadowOf(app).getNextStartedService());

        a.findViewById(R.id.textOptionLinearLayout).performClick(); idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " showing " + (d != null && d.isShowing()));
        if (d != null) {
            dump(d.getWindow().getDecorView(), "D ");
            ((TextView) d.findViewById(R.id.editText)).setText("Hello");
            RecyclerView colors = d.findViewById(R.id.colorRecyclerView);
            idle();
            colors.findViewHolderForAdapterPosition(2).itemView.performClick(); idle();
            d.findViewById(R.id.saveTextButton).performClick(); idle();
        }
        a.findViewById(R.id.paintOptionLinearLayout).performClick(); idle();
        dump(a.findViewById(R.id.photoFrameLayout), "T ");
        a.findViewById(R.id.doneEditTextView).performClick(); idle();
        android.app.Dialog sd = ShadowDialog.getLatestDialog();
        System.out.println("save dialog " + sd);
        sd.findViewById(R.id.saveAndPrintEditingButton).performClick();
        for (int i = 0; i < 20; i++) idle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("next activity " + Shadows.shadowOf(a).getNextStartedActivity());
    }
}
