package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here: `mvn -B test -Dtest=StartApp`. Grants the
 * permissions MIDlet asks for, lets the start run and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	static NavBrowser start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE);
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
		// The splash screen starts the app's work on its first paint.
		draw(app);
		ShadowLooper.idleMainLooper();
		return app;
	}

	static Bitmap draw(NavBrowser app) {
		View root = app.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		ShadowLooper.idleMainLooper();
		return bitmap;
	}

	@Test
	public void startAndSavePicture() throws Exception {
		NavBrowser app = start();
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			draw(app).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
