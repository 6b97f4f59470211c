package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.map4.MapMenu;
import app.map4.MapMenuTest;
import app.map4.MapView;
import app.map4.OverlayPostprocessorManager;
import shared.onyx.microedition.lcdui.ItemGroup;
import app.ui.ListScreen;
import shared.onyx.microedition.lcdui.WeightedItem;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.microedition.lcdui.CheckBoxItem;

@RunWith(MidletTestRunner.class)
public class OverlayListFormTest {

	/** The row of an overlay file: its check box and its delete button. */
	private static WeightedItem[] row(OverlayListForm layers, String file) {
		for (int i = 0; i < layers.itemCount(); i++)
			if (layers.getItem2(i) instanceof ItemGroup) {
				WeightedItem[] items = ((ItemGroup) layers.getItem2(i)).items;
				if (file.equals(((OverlayListForm.OverlayEntry) ((CheckBoxItem) items[1].item).data).getFileName()))
					return items;
			}
		return null;
	}

	private static void waitFor(OverlayListForm layers, String file, boolean listed) throws Exception {
		for (int i = 0; i < 100 && (row(layers, file) != null) != listed; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(file, listed, row(layers, file) != null);
	}

	/** A tap on a row's check box. */
	private static void tap(OverlayListForm layers, String file) {
		CheckBoxItem box = (CheckBoxItem) row(layers, file)[1].item;
		box.setChecked(!box.isChecked());
	}

	@Test
	public void theLayerTabListsTheOverlayFilesOrdersThemAndDeletesOne() throws Exception {
		StartApp.start();
		File folder = new File(AppContext.getApp().resolveName("overlays").replaceFirst("^file:/+", "/"));
		folder.mkdirs();
		Files.write(new File(folder, "zone.openair").toPath(), "AC R\nAN Zone\nAL MSL\nAH FL 100\nDP 47:00:00 N 011:00:00 E\nDP 47:10:00 N 011:00:00 E\nDP 47:10:00 N 011:10:00 E\n".getBytes());
		Files.write(new File(folder, "roads.shp").toPath(), new byte[0]);
		Files.write(new File(folder, "roads.dbf").toPath(), new byte[0]);
		Files.write(new File(folder, "fixes.arinc").toPath(), new byte[0]);
		MapView view = (MapView) AppContext.getApp().getMapControl();
		MapMenu menu = MapMenuTest.openMapMenu(view);
		OverlayListForm layers = (OverlayListForm) MapMenuTest.field(menu, "layersDialog");
		// the menu's layer switch shows the layer tab
		menu.showLayerDialog();
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isShown());
		assertEquals(MapMenuTest.field(menu, "content"), ((android.view.View) layers.getContentView()).getParent());
		layers.refresh();
		for (String file : new String[] { "zone.openair", "roads.shp", "fixes.arinc" })
			waitFor(layers, file, true);
		assertEquals(null, row(layers, "roads.dbf"));

		// checked in this order, drawn in this order
		tap(layers, "fixes.arinc");
		tap(layers, "zone.openair");
		assertEquals(Arrays.asList("fixes.arinc", "zone.openair"),
				Arrays.asList(OverlayPostprocessorManager.getInstance().getOverlayFiles()));
		tap(layers, "fixes.arinc");
		tap(layers, "fixes.arinc");
		assertEquals(Arrays.asList("zone.openair", "fixes.arinc"),
				Arrays.asList(OverlayPostprocessorManager.getInstance().getOverlayFiles()));

		// its X button deletes the file, and the list follows
		((DeleteOverlayAction) row(layers, "zone.openair")[2].item).onCommand(ListScreen.SELECT_COMMAND, null);
		waitFor(layers, "zone.openair", false);
		assertFalse(new File(folder, "zone.openair").exists());
		assertTrue(new File(folder, "fixes.arinc").exists());
	}
}
