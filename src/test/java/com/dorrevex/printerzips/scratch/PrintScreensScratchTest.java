package com.dorrevex.printerzips.scratch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.Gallery;
import com.dorrevex.printerzips.view.activity.PrintPreviewActivity;
import com.dorrevex.printerzips.view.activity.SelectPrintAreaActivity;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrintScreensScratchTest {
    private static void idle(long ms) throws Exception {
        for (int i = 0; i < ms / 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    @Test
    public void explore() throws Exception {
        if (System.getProperty("print.screens") == null) return;
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Gallery g = new Gallery();
        g.setFilePath("/tmp/printimg/land.png");
        g.setImg_id("11");
        ArrayList<Gallery> list = new ArrayList<>();
        list.add(g);
        ArrayList<String> paths = new ArrayList<>();
        paths.add("/tmp/printimg/land.png");
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectPrintAreaActivity.class);
        i.putExtra("IMAGESLISTTOCROP", paths);
        i.putExtra("SELECTED_IMAGE", list);
        SelectPrintAreaActivity a = Robolectric.buildActivity(SelectPrintAreaActivity.class, i).setup().get();
        idle(2000);
        ImageView iv = a.findViewById(R.id.cropping_image);
        com.bumptech.glide.Glide.with(a).load(new File("/tmp/printimg/land.png")).listener(new com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            public boolean onException(Exception e, File m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean f) { System.out.println("GLIDE EXC " + e); if (e != null) e.printStackTrace(System.out); return false; }
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable r, File m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean a1, boolean b1) { System.out.println("GLIDE OK " + r); return false; }
        }).into(iv);
        idle(2000);
        System.out.println("drawable " + iv.getDrawable() + " size " + iv.getWidth() + "x" + iv.getHeight());
        a.findViewById(R.id.image_horizontal).performClick();
        idle(500);
        a.findViewById(R.id.button_next).performClick();
        idle(500);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("next " + next);
        System.out.println("list " + PrintPreviewActivity.arrayList.size() + " bmp " +
                (PrintPreviewActivity.arrayList.isEmpty() ? null : PrintPreviewActivity.arrayList.get(0).getImagebitmap()));
        Bitmap b = PrintPreviewActivity.arrayList.get(0).getImagebitmap();
        System.out.println("crop " + b.getWidth() + "x" + b.getHeight() + " px " + Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
        PrintPreviewActivity p = Robolectric.buildActivity(PrintPreviewActivity.class, next).setup().get();
        idle(2000);
        ViewPager vp = p.findViewById(R.id.viewpager_images);
        System.out.println("pager " + vp.getAdapter() + " children " + vp.getChildCount());
        p.findViewById(R.id.textViewAddCopy).performClick();
        p.findViewById(R.id.buttonTimeStampOn).performClick();
        idle(1000);
        System.out.println("copies " + ((android.widget.TextView) p.findViewById(R.id.text_noOfcopies)).getText()
                + " ts " + PrintPreviewActivity.arrayList.get(0).getTimeStamp());
        View page = vp.getChildAt(0);
        System.out.println("ts view " + ((android.widget.TextView) page.findViewById(R.id.tvTimeStampLandScape)).getText()
                + " vis " + page.findViewById(R.id.tvTimeStampLandScape).getVisibility()
                + " shadow " + page.findViewById(R.id.linearMultipleCopyShadow).getVisibility());
        p.findViewById(R.id.adjustColorButton).performClick();
        Intent adj = Shadows.shadowOf(p).getNextStartedActivity();
        System.out.println("adjust " + adj);
        org.robolectric.android.controller.ActivityController<com.dorrevex.printerzips.view.activity.AdjustColorsActivity> ac = Robolectric.buildActivity(com.dorrevex.printerzips.view.activity.AdjustColorsActivity.class, adj).setup();
        com.dorrevex.printerzips.view.activity.AdjustColorsActivity aa = ac.get();
        idle(200);
        Bitmap before = PrintPreviewActivity.arrayList.get(0).getImagebitmap();
        ((android.widget.SeekBar) aa.findViewById(R.id.darkAndLightSeekbar)).setProgress(64);
        ImageView civ = aa.findViewById(R.id.colorFilterImageView);
        System.out.println("adjusted shown " + ((BitmapDrawable) civ.getDrawable()).getBitmap());
        aa.findViewById(R.id.saveColorFilterButton).performClick();
        System.out.println("finishing " + aa.isFinishing() + " result " + Shadows.shadowOf(aa).getResultCode() + " " + Shadows.shadowOf(aa).getResultIntent());
        Bitmap after = PrintPreviewActivity.arrayList.get(0).getImagebitmap();
        System.out.println("page bmp changed " + (before != after) + " applied " + PrintPreviewActivity.arrayList.get(0).isColorFilterApplied());
        Shadows.shadowOf(p).receiveResult(adj, Shadows.shadowOf(aa).getResultCode(), Shadows.shadowOf(aa).getResultIntent());
        idle(500);
        System.out.println("page now " + ((BitmapDrawable) ((ImageView) vp.getChildAt(0).findViewById(R.id.imageViewCrop)).getDrawable()).getBitmap() + " after " + after);
    }
}
