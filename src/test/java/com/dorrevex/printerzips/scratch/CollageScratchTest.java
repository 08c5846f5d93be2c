package com.dorrevex.printerzips.scratch;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.view.activity.*;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.host.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollageScratchTest {
    void idle() throws Exception {
        for (int i = 0; i < 20; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }
    @Test
    public void explore() throws Exception {
        if (System.getProperty("collage.scratch") == null) return;
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Gallery> gl = new ArrayList<>();
        for (String c : new String[]{"red", "green", "blue", "yellow"}) {
            File f = new File(dir, c + ".png");
            Files.copy(new File("src/test/resources/collage/" + c + ".png").toPath(), f.toPath());
            System.out.println("scan " + media.scan(f));
        }
        Gallery g = new Gallery(); g.setFilePath(new File(dir, "red.png").getAbsolutePath()); g.setPosition(0);
        paths.add(g.getFilePath()); gl.add(g);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CollageLayoutActivity.class);
        i.putExtra("SELECT_IMAGE_FILE_PATH_LIST", paths);
        i.putExtra("SELECT_IMAGE_FILE_PATH_LIST1", gl);
        i.putExtra("SELECTED_BUCKET_NAME", "All Photos");
        Activity a = Robolectric.buildActivity(CollageLayoutActivity.class, i).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.recyclerViewCollageFrame);
        System.out.println("layouts " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("next " + next);
        PhotoboothGallaryActivity p = Robolectric.buildActivity(PhotoboothGallaryActivity.class, next).setup().get();
        idle();
        RecyclerView grid = p.findViewById(R.id.grid_gallary_photobooth);
        System.out.println("grid " + grid.getAdapter().getItemCount() + " pos " + p.positionList + " counter " + p.counter + " num " + p.numPhoto + " repl " + p.isReplacementEnable);
        for (int n : new int[]{5, 6, 5, 4}) {
            grid.scrollToPosition(n); idle();
            grid.findViewHolderForAdapterPosition(n).itemView.performClick(); idle();
            System.out.println("tap " + n + " pos " + p.positionList + " counter " + p.counter + " repl " + p.isReplacementEnable + " tag " + p.positionTag + " toast " + ShadowToast.getTextOfLatestToast());
        }
        p.findViewById(R.id.imageViewSlot3).performClick(); idle();
        grid.findViewHolderForAdapterPosition(5).itemView.performClick(); idle();
        System.out.println("slot3+blue pos " + p.positionList + " counter " + p.counter + " repl " + p.isReplacementEnable + " tag " + p.positionTag);
        p.findViewById(R.id.btn_next_photobooth).performClick(); idle();
        Intent edit = Shadows.shadowOf(p).getNextStartedActivity();
        System.out.println("edit " + edit + " " + (edit == null ? "" : edit.getExtras()));
        if (edit != null) {
            PhotoboothEditActivity e = Robolectric.buildActivity(PhotoboothEditActivity.class, edit).setup().get();
            idle();
            e.findViewById(R.id.buttonSave).performClick(); idle();
            System.out.println("save -> " + Shadows.shadowOf(e).getNextStartedActivity() + " toast " + ShadowToast.getTextOfLatestToast());
            e.findViewById(R.id.buttonPrint).performClick(); idle();
            Intent pr = Shadows.shadowOf(e).getNextStartedActivity();
            System.out.println("print -> " + pr + " " + pr.getExtras());
            android.graphics.Bitmap bm = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) e.findViewById(R.id.imageViewCollage)).getDrawable()).getBitmap();
            System.out.println("desc " + Shadows.shadowOf(bm).getDescription());
            System.out.println("collage " + bm.getWidth() + "x" + bm.getHeight() + " " + Integer.toHexString(bm.getPixel(600, 300)) + " " + Integer.toHexString(bm.getPixel(600, 900)) + " " + Integer.toHexString(bm.getPixel(600, 1500)));
            for (File f : new File(Environment.getExternalStorageDirectory(), "DCIM/ZIPImages").listFiles()) System.out.println("saved " + f + " " + f.length());
        }
        RecyclerView strip = p.findViewById(R.id.recyclerViewCollageFrame);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick(); idle();
        System.out.println("switched pos " + p.positionList + " counter " + p.counter + " num " + p.numPhoto + " frag " + p.getSupportFragmentManager().getFragments());
    }
}
