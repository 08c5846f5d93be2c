package com.dorrevex.printerzips.controller.editor;

/**
 * A 3x3 matrix in the row-major order of android.graphics.Matrix.getValues, used to turn the photo
 * view's matrix around so that what is drawn over the view can be drawn onto the photo itself.
 */
public class Matrix3 {

    private final float[] values;

    public Matrix3(float[] values) {
        this.values = values.clone();
    }

    public float[] getValues() {
        return values.clone();
    }

    /**
     * The inverse through the adjugate over the determinant. A singular matrix (a view scaled to
     * nothing) has no inverse, and asking for one throws IllegalStateException.
     */
    public Matrix3 inverseMatrix() {
        float a = values[0], b = values[1], c = values[2];
        float d = values[3], e = values[4], f = values[5];
        float g = values[6], h = values[7], i = values[8];

        float c00 = e * i - f * h;
        float c01 = f * g - d * i;
        float c02 = d * h - e * g;
        float det = a * c00 + b * c01 + c * c02;
        if (det == 0f) {
            throw new IllegalStateException("matrix has no inverse");
        }
        float[] inverse = {
                c00 / det, (c * h - b * i) / det, (b * f - c * e) / det,
                c01 / det, (a * i - c * g) / det, (c * d - a * f) / det,
                c02 / det, (b * g - a * h) / det, (a * e - b * d) / det
        };
        return new Matrix3(inverse);
    }
}
