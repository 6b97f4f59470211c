/*
 * Draws screen-space location symbols over the map with OpenGL, all from one textured unit square:
 * a heading arrow, a north indicator, a position marker, a pen icon and a target circle. On the
 * first `update`, the shader, vertex buffer and textures are created, and the layer is marked
 * ready. Later `update` calls smooth the heading toward the value set by `setHeading`. Each
 * `render` call then sets a fresh model-view-projection matrix for every enabled symbol, binds its
 * texture and draws the square as a four-vertex strip. The setters only toggle flags and the
 * target, which `render` reads on its next frame.
 */
package app.map4;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.util.BackgroundStyle;
import app.util.Logger2;
import app.core.IconLoader;
import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.backend.GLAdapter;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.map.Map;
import org.oscim.renderer.GLMatrix;
import org.oscim.renderer.GLShader;
import org.oscim.renderer.GLState;
import org.oscim.renderer.GLUtils;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.LayerRenderer;
import app.ui.BitmapImage;

public class LocationArrowLayer extends LayerRenderer {

  /**
   * These are the standard OpenGL enum values for the texture, filtering, buffer, type and
   * primitive constants used below.
   */
  private static final int GL_TEXTURE_2D = 3553;
  private static final int GL_TEXTURE_MIN_FILTER = 10241;
  private static final int GL_TEXTURE_MAG_FILTER = 10240;
  private static final int GL_LINEAR = 9729;
  private static final int GL_ARRAY_BUFFER = 34962;
  private static final int GL_FLOAT = 5126;
  private static final int GL_TRIANGLE_STRIP = 5;

  private FloatBuffer vertexBuffer;
  private boolean initialized;

  private int vertexAttrib;
  private int program;

  private boolean showArrow;
  private boolean showNorth;
  private boolean showMarker;
  private boolean showPen;
  private boolean blink;
  private boolean showTarget;
  private int mvpUniform;

  private GeoPoint target;
  private int northTexture, arrowTexture, locationTexture, penTexture, circleTexture;
  private int crossTexture;
  /**
   * `heading` and `northAngle` are the smoothed angles actually drawn. `headingTurns` and
   * `northTurns` are the targets they move toward, and they may lie outside 0–360 so the shortest
   * rotation can be followed.
   */
  private float heading = 0, northAngle = 0;
  private float headingTurns = 0, northTurns = 0;

  /*
   * Unit square, drawn as a triangle strip
   * (0.5,0.5)
   *      1----3
   *      |    |
   *      |    |
   *      0----2
   * (-0.5,-0.5)
   */
  private final float vertices[] = new float[]{
      -0.5f, -0.5f, -0f, -0.5f, 0.5f, -0f, 0.5f, -0.5f, -0f, 0.5f, 0.5f, -0f};

  private final MapPosition scratchPoint = new MapPosition();

  public LocationArrowLayer(Map map) {
    this.target = null;

    // By default only the position marker is shown; the arrow, north indicator, blinking, pen and
    // target are off.
    setModes(true, false, false, false);
    setRotating(false);
    setShowTarget(false);
  }

  /**
   * Compiles the program and uploads all textures; it must run on the GL thread, which is why
   * `update` calls it lazily. The vertex shader shifts the square's −0.5…0.5 coordinates by 0.5 to
   * get texture coordinates 0…1.
   */
  private boolean setupShader() {
    String vertexShader = "precision mediump float;" +
        "attribute vec3 vertex;" +
        "uniform mat4 u_mvp;" +
        "varying vec2 tex_c;" +
        "void main(){" +
        "   gl_Position = u_mvp * vec4(vertex.xyz, 1.0);" +
        "   tex_c = vertex.xy + vec2(0.5,0.5);" +
        "}";

    String fragmentShader = "precision mediump float;" +
        "uniform sampler2D tex;" +
        "varying vec2 tex_c;" +
        "void main() {" +
        "   gl_FragColor = texture2D(tex, tex_c.xy);" +
        "}";

    int shader = GLShader.createProgram(vertexShader, fragmentShader);
    if (shader == 0) {
      Logger2.write("!!!Error compiling shader!!!");
      return false;
    }

    vertexAttrib = GLAdapter.gl.getAttribLocation(shader, "vertex");
    mvpUniform = GLAdapter.gl.getUniformLocation(shader, "u_mvp");
    program = shader;

    // Four bytes per float, in native byte order, as GL needs for client-side vertex data.
    vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();

    arrowTexture = loadPngTexture("dir_arrow.png");
    crossTexture = loadPngTexture("dir_cross.png");
    circleTexture = loadPngTexture("kringel.png");

    locationTexture = uploadTexture(MapSymbols.dotImage);
    northTexture = uploadTexture(MapSymbols.shadowImage);

    penTexture = loadSvgTexture("pen.svg");
    return true;
  }

  private int loadSvgTexture(String name) {
    final BitmapImage bm = IconLoader.loadIconFor(IconLoader.defaults.tileCentered, BackgroundStyle.WHITE, name);
    return uploadTexture(bm);
  }

  private int loadPngTexture(String name) {
    final BitmapImage bm = IconLoader.getIconOptional(name, true);
    return uploadTexture(bm);
  }

  /**
   * The texture must be bound before its filters are set and the bitmap is uploaded, because both
   * act on the currently bound 2D texture.
   */
  private int uploadTexture(BitmapImage bm) {
    AndroidBitmap paSource = new AndroidBitmap(bm.mBitmap);

    int tex = GLUtils.glGenTextures(1)[0];
    GLState.bindTex2D(tex);
    GLAdapter.gl.texParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
    GLAdapter.gl.texParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

    paSource.uploadToTexture(false);

    return tex;
  }

  @Override
  public void render(GLViewport glViewport) {
    GLState.useProgram(program);
    GLState.blend(true);

    // Unbinding the array buffer makes `vertexAttribPointer` read straight from the client-side
    // `vertexBuffer`, with three floats (12 bytes) per vertex.
    GLAdapter.gl.bindBuffer(GL_ARRAY_BUFFER, 0);
    GLAdapter.gl.vertexAttribPointer(vertexAttrib, 3, GL_FLOAT, false, 3 * 4, vertexBuffer);
    GLState.enableVertexArrays(vertexAttrib, -1);

    // The symbol size grows with the viewport. For example, 1080×1920 gives sc = 3000 / 30 = 100.
    float sc = (glViewport.getWidth() + glViewport.getHeight()) / 30f;
    float ac = glViewport.getWidth() / glViewport.getHeight();

    if (showArrow) {

      // With `multiplyLhs`, each later matrix applies after the earlier ones: scale to 1.5·sc,
      // move up by sc, rotate by heading + 180 degrees about the screen axis, then the view
      // projection.
      glViewport.mvp.setScale(sc * 1.5f, sc * 1.5f, 100);
      GLMatrix mm = new GLMatrix();
      mm.setIdentity();
      mm.setTranslation(0, sc, 0);
      glViewport.mvp.multiplyLhs(mm);

      mm.setIdentity();
      mm.setRotation(heading + 180, 0, 0, 1);
      glViewport.mvp.multiplyLhs(mm);

      glViewport.mvp.multiplyLhs(glViewport.viewproj);
      glViewport.mvp.setAsUniform(mvpUniform);

      GLState.bindTex2D(arrowTexture);
      GLAdapter.gl.drawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    if (showNorth) {
      glViewport.mvp.setScale(sc * 2f, sc * 2f, 100);
      GLMatrix mm = new GLMatrix();
      mm.setIdentity();
      mm.setTranslation(0, sc, 0);
      glViewport.mvp.multiplyLhs(mm);

      mm.setIdentity();
      // The north indicator rotates the opposite way from the arrow, 180 − northAngle, so it
      // counters the map angle rather than following it.
      mm.setRotation(180 - northAngle, 0, 0, 1);
      glViewport.mvp.multiplyLhs(mm);

      glViewport.mvp.multiplyLhs(glViewport.viewproj);
      glViewport.mvp.setAsUniform(mvpUniform);

      GLState.bindTex2D(northTexture);
      GLAdapter.gl.drawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    if (showMarker) {
      // With neither arrow nor north shown, the larger cross texture replaces the dot as the
      // marker.
      boolean useCross = !(showArrow || showNorth);
      int texture = useCross ? crossTexture : locationTexture;
      float crossSize = useCross ? 0.04f : 0.01f;
      // In blink mode the marker is drawn only during the first 500 ms of each wall-clock second.
      if (!blink || (blink && System.currentTimeMillis() % 1000 < 500)) {
        float size = MapSymbols.getScaledSize() * sc * crossSize;
        glViewport.mvp.setScale(size, size, 1);

        glViewport.mvp.multiplyLhs(glViewport.viewproj);
        glViewport.mvp.setAsUniform(mvpUniform);

        GLState.bindTex2D(texture);
        GLAdapter.gl.drawArrays(GL_TRIANGLE_STRIP, 0, 4);
      }
    }

    // The pen skips `viewproj`, so its matrix places it directly in clip space near (0.1, 0.1),
    // with y flipped and stretched by the aspect ratio.
    if (showPen) {
      float size = MapSymbols.getScaledSize() * sc * 0.00007f;

      glViewport.mvp.setScale(size, -size * ac, 1);

      GLMatrix mm = new GLMatrix();
      mm.setIdentity();
      mm.setTranslation(0.1f, 0.1f, 0);
      glViewport.mvp.multiplyLhs(mm);

      glViewport.mvp.setAsUniform(mvpUniform);

      GLState.bindTex2D(penTexture);
      GLAdapter.gl.drawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    // The target's screen point is turned into clip-space units by doubling it and dividing by the
    // viewport size, with y negated. It is then scaled to a circle 0.15 across, corrected by the
    // aspect ratio.
    if (showTarget && (target != null)) {
      glViewport.mvp.setScale(1f, 1f, 1);

      Point p = new Point();
      glViewport.toScreenPoint(target, p);

      GLMatrix mm = new GLMatrix();
      mm.setIdentity();
      mm.setTranslation((float) (p.x * 2 / glViewport.getWidth()),
          (float) (-p.y * 2 / glViewport.getHeight()), 0);
      glViewport.mvp.multiplyRhs(mm);

      mm.setIdentity();
      mm.setScale(0.15f, 0.15f * ac, 1f);
      glViewport.mvp.multiplyRhs(mm);

      glViewport.mvp.setAsUniform(mvpUniform);

      GLState.bindTex2D(circleTexture);
      GLAdapter.gl.drawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    GLUtils.checkGlError("...");
  }

  @Override
  public void update(GLViewport glViewport) {
    // If the shader fails to compile, `initialized` stays false, so setup is retried on the next
    // update and nothing is marked ready.
    if (!initialized) {
      if (!setupShader()) {
        return;
      }
      initialized = true;

      scratchPoint.copy(glViewport.pos);
      fillBuffer();
    }

    // low pass filter
    heading = heading * 0.8f + headingTurns * 0.2f;
    if (heading > 360) {
      heading -= 360;
      headingTurns -= 360;
    }
    if (heading < 0) {
      heading += 360;
      headingTurns += 360;
    }
    northAngle = northAngle * 0.8f + northTurns * 0.2f;
    if (northAngle > 360) {
      northAngle -= 360;
      northTurns -= 360;
    }
    if (northAngle < 0) {
      northAngle += 360;
      northTurns += 360;
    }
  }

  /**
   * Clear, put and flip leave the buffer positioned at 0 with a limit of 12 floats, ready for GL
   * to read; only then is the layer marked ready.
   */
  protected void fillBuffer() {
    ((Buffer) vertexBuffer).clear();
    vertexBuffer.put(vertices);
    ((Buffer) vertexBuffer).flip();
    setReady(true);
  }

  /*
   * Layer attribute setters
   */
  public void setFlags(boolean isMarkerVisible, boolean showHeading) {
    setModes(isMarkerVisible, showHeading, false, false);
  }

  public void setModes(boolean isMarkerVisible, boolean showHeading, boolean showNorth,
                       boolean blink) {
    this.showMarker = isMarkerVisible;
    this.showArrow = showHeading;
    this.showNorth = showNorth;
    this.blink = blink;
  }

  public void setShowTarget(boolean showTarget) {
    this.showTarget = showTarget;
  }

  /**
   * The parameter name aside, this switches the pen icon on or off.
   */
  public void setRotating(boolean showCrosshair) {
    this.showPen = showCrosshair;
  }

  // set axis heading
  public void setHeading(float heading) {

    // Picks the shortest way round. For example, with heading at 350 and 10 requested, deg = −340
    // becomes +20, so the target is 370; the filter passes 360 and the wrap in `update` brings
    // both back down.
    float deg = heading - this.heading;
    if (deg > 180) {
      deg = -(360 - deg);
    } else if (deg < -180) {
      deg = (360 + deg);
    }

    headingTurns = this.heading + deg;
  }

  public void setTarget(GeoPoint target) {
    this.target = target;
  }
}
