/*
 * Holds one Android Matrix. rotate, scale, skew and translate post-concatenate, so each applies
 * after what the matrix already does; preConcat applies the other matrix first.
 */
package app.draw;

import android.graphics.Matrix;

public class MatrixWrapper {
    public MatrixWrapper() {
        matrix = new Matrix();
    }
    
    /**
     * Shares the other wrapper's Matrix instead of copying it, so later changes through either
     * wrapper affect both.
     */
    public MatrixWrapper(MatrixWrapper mw) {
        matrix = mw.getMatrix();
    }


    public Matrix getMatrix() {
        return matrix;
    }

    Matrix matrix;

    public void rotate(float degrees) {
        this.matrix.postRotate(degrees);
    }

    public void scale(float sx, float sy) {
        this.matrix.postScale(sx, sy);
    }

    public void skew(float kx, float ky) {
        this.matrix.postSkew(kx, ky);
    }

    public void translate(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
    }

    public void preConcat(MatrixWrapper other) {
        this.matrix.preConcat(other.getMatrix());
    }

    public void setValues(float[] matrix) {
        this.matrix.setValues(matrix);
    }

    public MatrixWrapper(Matrix m) {
        matrix = m;
    }

}
