/*
 * Background task that draws onto a mutable copy of a bitmap. Subclasses supply the drawing in
 * handleImage, which receives a Matrix built from the inverse of the image view's matrix. They get
 * the finished bitmap in onPostResult on the main thread, or null after any failure.
 */
package com.dorrevex.printerzips.controller.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrevex.printerzips.controller.editor.Matrix3;

public abstract class StickerTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private Context mContext;
    private Matrix imageViewMatrix;

    public StickerTask(Context context, Matrix imageViewMatrix) {
        this.mContext = context;
        this.imageViewMatrix = imageViewMatrix;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap copiedBitmap = null;
        Canvas canvas;
        try {
            // Only bitmaps[0] is used; executing with no bitmap throws inside the try and yields
            // null. The copy is a mutable ARGB_8888 bitmap because a Canvas can draw only into a
            // mutable bitmap.
            copiedBitmap = Bitmap.createBitmap(bitmaps[0])
                    .copy(Bitmap.Config.ARGB_8888, true);

            canvas = new Canvas(copiedBitmap);

            float[] fs = new float[9];
            imageViewMatrix.getValues(fs);
            Matrix3 imageReverseMatrix = new Matrix3(fs)
                    .inverseMatrix();
            Matrix imageReverseRealMatrix = new Matrix();
            imageReverseRealMatrix.setValues(imageReverseMatrix.getValues());

            handleImage(canvas, imageReverseRealMatrix);
        } catch (Exception e) {
            Log.e("StickerTAsk", "" + e);
            return null;
        }

        return copiedBitmap;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        onPostResult(bitmap);
    }

    public abstract void handleImage(Canvas canvas, Matrix imageMatrix);

    public abstract void onPostResult(Bitmap bitmap);
}
