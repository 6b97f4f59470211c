package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import javax.microedition.midlet.MidletTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.PropertyManager;
import app.core.Version;
import app.draw.AppState;
import app.map4.MapLayer2D;
import app.map4.MapMenuTest;
import app.map4.MapView;
import app.menu3.MenuButton;
import app.ui.CanvasGraphics;
import app.ui2.DisplayController2;
import app.ui2.LayerScreen;
import app.ui2.MainMenu;
import app.ui.ActionLabel;
import app.location2.LocationProvider;
import fendelor.apps.navBrowser.y.b.StepContext;
import standin.RecorderServiceStandIn;
import standin.WebServiceStandIn;

/**
 * Starts the app under Robolectric, its host here: `mvn -B test -Dtest=StartApp`. Grants the
 * permissions MIDlet asks for, mounts the storage, keeps the device offline, lets the start run and
 * saves the screen to target/start.png.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * The app's web server is answered by its stand-in in stubs/ (standin.WebServiceStandIn), from
	 * the files of its own folder. Its online-map catalogue names no map, so the first-run step
	 * that asks it for online maps finds none.
	 */
	public static WebServiceStandIn server;

	/** The review prompt that the last start showed and closed, or null. */
	public static MainMenu prompt;

	public static NavBrowser start() {
		if (server == null) {
			try {
				server = new WebServiceStandIn(Files.createTempDirectory("standin").toFile(),
						new File("stubs/standin/localhost.p12"));
				new File(server.root, "net").mkdirs();
				Files.write(new File(server.root, "net/properties15.mf").toPath(), "version=1\n".getBytes());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("service.url", server.getUrl());
		}
		// Granted before the activity is built, so the start finds them in place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device's shared storage, which Android lists for the user
		ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
		// No network here: the start takes the app's own offline path.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).clearAllNetworks();
		// An app started by an earlier test of this sandbox is closed first: a second activity next
		// to a running one closes itself. Its windows went with that test, so the dialog it may
		// have left open is dropped, not closed.
		if (NavBrowser.instance != null && !NavBrowser.instance.isFinishing()) {
			NavBrowser.instance.close();
		}
		MIDlet.loadingDialog = null;
		// the companion app's recording service, bound by app.audio.ServiceClient: its stand-in
		Intent recorder = new Intent().setClassName("onyx.services", "onyx.services.ServerService");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(recorder,
				recorder.getComponent(), new Messenger(new RecorderServiceStandIn()).getBinder());
		// a new process has no location provider yet
		LocationProvider.shutdown();
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
		// The splash screen starts the app's work on its first paint.
		draw(app);
		// The map screen lays its controls out when it is first drawn.
		draw(app);
		// the review prompt (the info menu) of a start that asks for one, closed as the user would
		prompt = DisplayController2.getScreen().getActiveScreen() instanceof MainMenu ? (MainMenu) DisplayController2.getScreen().getActiveScreen() : null;
		if (prompt != null) {
			try {
				prompt.onItemAction((ActionLabel) MapMenuTest.field(prompt, "CMD_CLOSE"), prompt);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return app;
	}

	public static Bitmap draw(NavBrowser app) {
		View root = app.getWindow().getDecorView();
		// A view not yet laid out has size 0, while a Bitmap needs at least 1 × 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Idling runs the work that the draw posted.
		ShadowLooper.idleMainLooper();
		return bitmap;
	}

	/**
	 * The map screen as the user sees it, once the window's white start cover has cleared: the 2D
	 * map's own surface (which a software draw of the window leaves out), the map view's controls
	 * over it and the window's overlay buttons on top.
	 */
	public static Bitmap picture(NavBrowser app) throws Exception {
		LayerScreen screen = DisplayController2.getInstance().canvas;
		// The window's overlay is the second child three levels up from the canvas; its background
		// is not transparent until the start cover clears.
		View overlay = ((ViewGroup) screen.getParent().getParent().getParent()).getChildAt(1);
		// Waits up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && ((ColorDrawable) overlay.getBackground()).getColor() != Color.TRANSPARENT; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		MapLayer2D map = (MapLayer2D) MapMenuTest.field(app.getMapControl(), "map");
		((AppState) map.getState()).renderFrame(new CanvasGraphics(canvas, bitmap.getWidth(), bitmap.getHeight()));
		screen.draw(canvas);
		overlay.draw(canvas);
		return bitmap;
	}

	/** The start shows the map screen with its controls inside the window. */
	@Test
	public void startAndSavePicture() throws Exception {
		NavBrowser app = start();
		Bitmap picture = picture(app);
		// The target folder must exist, as it does under Maven.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the POS button, drawn whole inside the window, and the menu button at the bottom
		MenuButton pos = MapView.posButton;
		assertTrue(pos.x >= 0 && pos.x + pos.getWidth() <= picture.getWidth() && pos.y >= 0);
		assertNotEquals(Color.WHITE, picture.getPixel(pos.x + pos.getWidth() / 2, pos.y + pos.getWidth() / 2));
		Object menu = MapMenuTest.field(app.getMapControl(), "compassWidget");
		int top = (Integer) MapMenuTest.field(menu, "top"), bottom = (Integer) MapMenuTest.field(menu, "bottom");
		int middle = ((Integer) MapMenuTest.field(menu, "left") + (Integer) MapMenuTest.field(menu, "right")) / 2;
		assertTrue(top >= 0 && bottom <= picture.getHeight());
		assertNotEquals(Color.WHITE, picture.getPixel(middle, (top + bottom) / 2));
	}

	/** A start after the first is no first run: it reads back the version that the start before stored. */
	@Test
	public void aLaterStartIsNoFirstRun() {
		NavBrowser app = start();
		// Both versions are the stored one, so the step sees no change.
		Version stored = new Version(PropertyManager.getInstance().getValue("version"));
		assertFalse(new StepContext(app, stored, stored).isFirstRun());
	}

	/** A start in the same process, as Android makes when the process outlives the activity. */
	@Test
	public void aSecondStartSavesItsSettings() {
		NavBrowser app = start();
		// the next start finds the stores of another storage, as one after another test does
		String stores = app.getComponentName().getPackageName() + ".properties";
		// Deletes the internal and the external copy of the properties store.
		app.deleteFile(stores + ".rs");
		new File(Environment.getExternalStorageDirectory(), "apemap/" + stores + "2.rs").delete();
		start();
		PropertyManager.getInstance().putValue("version", "0.1");
		// as the next start reads them
		assertEquals("0.1", new PropertyManager().getValue("version"));
		assertNotNull(new PropertyManager().getValue("PTIME"));
	}
}
