/*
 * Checks Matrix3.inverseMatrix on row-major 3x3 float arrays in three ways: a fit matrix against
 * its known inverse, a general matrix multiplied by its inverse on both sides, and a singular
 * matrix that must throw IllegalStateException.
 */
package com.dorrevex.printerzips.controller.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class Matrix3Test {

    /**
     * Row-major product: element (i, j) sums row i of a times column j of b, and r starts at zero
     * so += gathers the three terms.
     */
    private static float[] times(float[] a, float[] b) {
        float[] r = new float[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    r[i * 3 + j] += a[i * 3 + k] * b[k * 3 + j];
                }
            }
        }
        return r;
    }

    @Test
    public void inverseUndoesTheViewMatrix() {
        float[] identity = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        // a photo fitted into a view: scaled by a half and moved by (10, 20)
        float[] fit = {0.5f, 0, 10, 0, 0.5f, 20, 0, 0, 1};
        // Worked: the inverse scale is 1 / 0.5 = 2, and the offsets become -2 * 10 = -20 and -2 *
        // 20 = -40.
        assertArrayEquals(new float[]{2, 0, -20, 0, 2, -40, 0, 0, 1}, new Matrix3(fit).inverseMatrix().getValues(), 1e-5f);
        // rotation, skew and perspective together
        float[] general = {2, 1, 3, -1, 4, 0.5f, 0.01f, 0.02f, 1};
        // Both product orders must give the identity within 1e-5.
        assertArrayEquals(identity, times(general, new Matrix3(general).inverseMatrix().getValues()), 1e-5f);
        assertArrayEquals(identity, times(new Matrix3(general).inverseMatrix().getValues(), general), 1e-5f);
    }

    @Test
    public void aViewScaledToNothingHasNoInverse() {
        // Both diagonal scales are zero, so the determinant is zero and no inverse exists.
        assertThrows(IllegalStateException.class, () -> new Matrix3(new float[]{0, 0, 5, 0, 0, 5, 0, 0, 1}).inverseMatrix());
    }
}
