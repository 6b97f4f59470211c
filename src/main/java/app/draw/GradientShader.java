/*
 * Wraps one LinearGradient between two points, built with CLAMP tiling so colours past either end
 * repeat the edge colour; setTransform installs a MatrixWrapper's matrix as its local matrix.
 */
package app.draw;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientShader extends ShaderBase {
    private LinearGradient gradient;
    public GradientShader(float gradX0, float gradY0, float gradX1, float gradY1, int[] colors, float[] fractions) {
        gradient = new LinearGradient(gradX0, gradY0, gradX1, gradY1, colors,
                fractions, Shader.TileMode.CLAMP);
    }

    public void setTransform(MatrixWrapper mw) {
        gradient.setLocalMatrix(mw.getMatrix());
    }

    @Override
    public Shader getShader() {
        return gradient != null ? gradient: null;
    }
}
