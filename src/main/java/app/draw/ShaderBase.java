/*
 * Base for shader wrappers; getShader returns null here, and RadialShader overrides it with its
 * gradient.
 */
package app.draw;

import android.graphics.Shader;

public class ShaderBase {
  static {
    Shader.TileMode clamp = Shader.TileMode.CLAMP;
    Shader.TileMode mirror = Shader.TileMode.MIRROR;
    Shader.TileMode repeat = Shader.TileMode.REPEAT;
  }

  public ShaderBase() {
    new Shader();
  }

  public Shader getShader() {
    return null;
  }
}
