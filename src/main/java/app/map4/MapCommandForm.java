/*
 * A form listing the three open-map menu items with OK and Cancel commands; OK passes the selected
 * item to the subclass's onCommand, and either command then calls updateDialog. runMapCommand
 * builds an anonymous subclass whose onCommand reports the item and the descriptor's nickname to
 * the host's item listener, then looks up the item's session. A session at LOW level is
 * re-registered at MEDIUM and track storage is flushed. Any exception in that chain is only
 * logged.
 */
package app.map4;

import app.menu.Level;
import app.menu.MenuLookup;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.Session;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ObjectList;
import shared.onyx.microedition.lcdui.Visualisation;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.WidgetContract;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.map.descriptor.MapDescriptor2;

public abstract class MapCommandForm extends LabeledItem {

	private ObjectList menu;

	public MapCommandForm() {
		super(StringTable.mapQuickCommand, Visualisation.EMPTY);
		final ActionLabel cancelLabel = new ActionLabel(StringTable.cancel, 2, 0);
		final ActionLabel okLabel = new ActionLabel(StringTable.ok, 4, 0);
		this.addCommand(okLabel);
		this.addCommand(cancelLabel);
		this.menu = new ObjectList(StringTable.mapQuickCommand);
		this.menu.addItem(MenuItem2.openMap1Item);
		this.menu.addItem(MenuItem2.openMap2Item);
		this.menu.addItem(MenuItem2.openMap3Item);
		this.addItem(this.menu);

		this.setCommandListener(new ActionListener() {

			@Override
			public void onItemAction(ActionLabel command, WidgetContract widget) {
				if (command == okLabel) {
					// Only OK reads the list selection. The cast relies on the list holding only
					// the MenuItem2 entries added above.
					MapCommandForm.this.onCommand((MenuItem2) MapCommandForm.this.menu.getSelectedItem());
				}
				MapCommandForm.this.updateDialog();
			}

		});
	}

	public static void runMapCommand(final AppHost host, final MapDescriptor2 descriptor) {
		MapCommandForm dlg = new MapCommandForm() {
			@Override
			protected void onCommand(MenuItem2 menuItem) {
				try {
					host.getItemListener().onItemSelected(menuItem, descriptor.nickName);
					Session session = MenuLookup.findItemByHelp(host.getTrackStorage(), menuItem);
					if (session == null) {
						throw new Exception("Command not found for '" + menuItem.getName() + "'!");
					}
					// Sessions at any level other than LOW are left unchanged; a missing session
					// raises an exception that the catch below only logs.
					if (session.getConnection() == Level.LOW) {
						host.getTrackStorage().register(session, Level.MEDIUM);
						AppContext.getApp().getTrackStorage().flush();
					}
				} catch (Exception e) {
					Logger2.error(e.getMessage(), e);
				}
			}
		};
		dlg.applyStyle(null);
	}

	protected abstract void onCommand(MenuItem2 menuItem2);
}
