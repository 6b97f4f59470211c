/*
 * Wraps an Android RadialGradient built once in the constructor with clamped edges, so points
 * beyond the radius keep the outermost color; getShader hands it out and applyMatrix sets its
 * local transform.
 */
package app.draw;

import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RadialShader extends ShaderBase {
  private RadialGradient shader;

  public RadialShader(float centerX, float centerY, float radius, int[] colors, float[] positions) {
    this.shader = new RadialGradient(centerX, centerY, radius, colors, positions, Shader.TileMode.CLAMP);
  }

  @Override
  public Shader getShader() {
    return this.shader != null ? this.shader : null;
  }

  public void applyMatrix(MatrixWrapper matrix) {
    this.shader.setLocalMatrix(matrix.getMatrix());
  }
}
