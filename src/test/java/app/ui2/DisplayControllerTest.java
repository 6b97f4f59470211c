package app.ui2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import android.content.DialogInterface;

import app.ui.ActionLabel;
import app.ui.WidgetContract;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class DisplayControllerTest {

	@Test
	public void aShownDialogIsCurrentAndItsBackButtonReturnsToTheMap() {
		StartApp.start();
		DisplayController screen = DisplayController2.getScreen();
		LayerScreen map = DisplayController2.getInstance().canvas;
		MenuScreen dialog = new MenuScreen("Folder", "Name", "tracks") {
			public void onItemAction(ActionLabel cmd, WidgetContract d) {
				updateDialog();
			}
		};
		dialog.saveState();
		ShadowLooper.idleMainLooper();
		assertSame(dialog, screen.getActiveScreen());
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertSame(map, screen.getActiveScreen());
	}

	static class Sheet extends CanvasLayer {
		final int z;

		Sheet(int z) {
			this.z = z;
		}

		public boolean isVisible() {
			return true;
		}

		public int getLayerZPosition() {
			return z;
		}
	}

	@Test
	public void aLayerShownThroughItGoesOnTheMapByItsDepth() {
		StartApp.start();
		DisplayController screen = DisplayController2.getScreen();
		LayerScreen canvas = DisplayController2.getInstance().canvas;
		CanvasLayer sheet = new Sheet(3), low = new Sheet(2);
		screen.setCurrent(sheet);
		screen.setCurrent(low);
		ShadowLooper.idleMainLooper();
		assertSame(canvas, screen.getActiveScreen());
		assertSame(sheet, canvas.getTopLayer());
		sheet.update();
		assertSame(low, canvas.getTopLayer());
		assertFalse(canvas.hasLayer(sheet));
	}

	@Test
	public void showingTheMenuOnAMapWithoutLayersDoesNothing() {
		StartApp.start();
		DisplayController screen = DisplayController2.getScreen();
		LayerScreen canvas = DisplayController2.getInstance().canvas;
		Object shown = screen.getActiveScreen();
		canvas.clearLayers();
		DisplayController2.setMenuShown(true);
		ShadowLooper.idleMainLooper();
		assertNull(canvas.getTopLayer());
		assertSame(shown, screen.getActiveScreen());
	}
}
