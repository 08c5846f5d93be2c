/*
 * Applies the app's asset fonts to a view tree. setGraphic_regularr_Font walks the tree depth
 * first. For each TextView it picks a face either from the view's tag, through setFontFromTag, or
 * from the graphic regular font, and keeps bold when the current typeface is bold. Each getter
 * asks FontCache for one asset path with the application context, so a font file is loaded once
 * per process after its first successful load.
 */
package com.dorrevex.printerzips.controller.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevex.printerzips.controller.application.PolaroidApplication;

public class FontUtils {

    public static void setGraphic_regularr_Font(Context context, View v) {
        // A group is only descended into, never styled itself; Buttons and EditTexts extend
        // TextView, so they are styled too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setGraphic_regularr_Font(context, ((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView tv = ((TextView) v);
            if(((TextView) v).getTypeface() == null) {
                // The tag must be a String; any other tag object makes the cast throw
                // ClassCastException.
                if (v.getTag() != null) {
                    setFontFromTag((String) v.getTag(), tv, false);
                } else {
                    ((TextView) v).setTypeface(GetGraphicRegular());
                }
            } else if(((TextView) v).getTypeface().isBold()) {
                if(v.getTag()!= null){
                    setFontFromTag((String)v.getTag(),tv,true);
                }else{
                    ((TextView) v).setTypeface(GetGraphicRegular(),Typeface.BOLD);
                }
            } else {
                if(v.getTag()!= null){
                    setFontFromTag((String) v.getTag(),tv,false);
                }else{
                    ((TextView) v).setTypeface(GetGraphicRegular());
                }
            }
        }

    }

    private static void setFontFromTag(String tag,TextView tv,boolean isBold){

        // Tag "1" selects Dense, "2" museo and "3" Open Sans; any other text falls to Avenir
        // Roman.
        switch (tag){
            case "1":
                if(isBold){
                    tv.setTypeface(GetDense_Regular(),Typeface.BOLD);
                }else{
                    tv.setTypeface(GetDense_Regular());
                }
                break;

            case "2":
                if(isBold){
                    tv.setTypeface(Getmuseo(),Typeface.BOLD);
                }else{
                    tv.setTypeface(Getmuseo());

                }

                break;

            case "3":
                if(isBold){
                    tv.setTypeface(getOpenSans_Regular(),Typeface.BOLD);
                }else{
                    tv.setTypeface(getOpenSans_Regular());

                }

                break;


            default:
                if(isBold){
                    tv.setTypeface(GetAvenirRoman(),Typeface.BOLD);
                }else{
                    tv.setTypeface(GetAvenirRoman());

                }
                break;
        }
    }

    /**
     * On a cache miss with PolaroidApplication.applicationContext still null, FontCache catches
     * the failure and this returns null.
     */
    public static Typeface getOpenSans_Regular() {
        return FontCache.getTypeface("font/OpenSans-Regular.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface Getmuseo() {
        return FontCache.getTypeface("font/museo_300_regular.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetHelvetica() {
        return FontCache.getTypeface("font/Helvetica.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetNexaLight() {
        return FontCache.getTypeface("font/nexalight.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetFFF_Tusj() {
        return FontCache.getTypeface("font/FFF_Tusj.ttf", PolaroidApplication.applicationContext);

    }

    public static Typeface Getblack_jack() {
        return FontCache.getTypeface("font/black_jack.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetCapture_it() {
        return FontCache.getTypeface("font/Capture_it.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetGoodDog() {
        return FontCache.getTypeface("font/GoodDog.otf",PolaroidApplication.applicationContext);
    }

    public static Typeface GetGraphicRegular() {
        return FontCache.getTypeface("font/graphic_regular.ttf",PolaroidApplication.applicationContext);
    }

    public static Typeface GetAvenirRoman() {
        return FontCache.getTypeface("font/Avenir_Roman.ttf",PolaroidApplication.applicationContext);
    }

    public static Typeface GetDense_Regular() {
        return FontCache.getTypeface("font/Dense_Regular.ttf",PolaroidApplication.applicationContext);
    }

}
