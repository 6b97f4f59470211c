package app.license.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.map4.MapLayer2D;
import app.map4.MapTileTest;
import app.map4.MapView;
import app.map4.TrackInfoScreen;
import app.ui.ListScreen;
import app.ui2.DisplayController2;
import fendelor.apps.navBrowser.NavBrowser;

import static app.map4.MapMenuTest.field;
import static app.map4.MapMenuTest.waitFor;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenseShopTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The screen on top now. The waits below poll it until the expected screen appears.
	 */
	static Object current() {
		return DisplayController2.getScreen().getActiveScreen();
	}

	/** A tap on the left of a list row. */
	public static void tapRow(ListScreen list, int index) {
		// The row comes from the adapter and is laid out at 400 x 60, so x 50, y 30 lies in its
		// left part.
		ListView rows = (ListView) list.getContentView();
		View row = rows.getAdapter().getView(index, null, rows);
		row.layout(0, 0, 400, 60);
		// The cancel event clears any touch in progress on the list before performItemClick
		// delivers the click.
		rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 50, 30, 0));
		rows.performItemClick(row, index, rows.getAdapter().getItemId(index));
	}

	@Test
	public void aZoomThatNeedsProShowsThePurchaseOverlayWhoseShopCannotSell() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		NavBrowser nav = NavBrowser.instance;
		MapView view = (MapView) nav.getMapControl();
		// There is no overlay before the zoom, so the one awaited below comes from the zoom.
		assertEquals(null, field(view, "trackInfo"));
		// the third level of the map needs Pro
		((MapLayer2D) field(view, "map")).zoomByStep(2);
		waitFor(() -> field(view, "trackInfo") != null);

		TrackInfoScreen overlay = (TrackInfoScreen) field(view, "trackInfo");
		overlay.pointerPressed(480, 800);
		Object purchase = field(overlay, "actionButton");
		// getDeclaredMethod finds only a method declared on the button's own class; setAccessible
		// lets it be called when it is not public.
		Method click = purchase.getClass().getDeclaredMethod("onClick");
		click.setAccessible(true);
		click.invoke(purchase);
		// Waits for more than one row, so that row 1 exists before its label is read.
		waitFor(() -> current() instanceof ProductListScreen && ((ProductListScreen) current()).size() > 1);
		ProductListScreen shop = (ProductListScreen) current();
		assertEquals("trail@guide Pro", shop.getLabel(1));

		tapRow(shop, 1);
		waitFor(() -> current() instanceof LicenseForm);
		LicenseForm details = (LicenseForm) current();
		// Only the item whose class name ends in LicenseForm$1 gets the select command.
		for (Object item : (java.util.Vector<?>) field(details, "items"))
			if (item.getClass().getName().endsWith("LicenseForm$1"))
				((shared.onyx.microedition.lcdui.ActionWidget) item).onCommand(ListScreen.SELECT_COMMAND, null);
		// without a store account the account chooser comes first
		ShadowActivity activity = Shadows.shadowOf(nav);
		ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
		assertNotNull(chooser);
		// A cancelled result with no data answers the chooser as if no account had been picked.
		activity.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		// the store sells nothing: the purchase fails with its message, and the overlay stays
		waitFor(() -> ShadowDialog.getLatestDialog() != null && details.getTicker2() == null);
		// The product at index 2 of the full list still has no owned licence.
		assertFalse(ProductCatalog.getInstance().getAvailableProducts(false)[2].ownedLicense != null);
		assertNotNull(field(view, "trackInfo"));
	}
}
