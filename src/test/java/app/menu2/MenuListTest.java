package app.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.ListScreen;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class MenuListTest {

	@Test
	public void choosingAnEntryOrItsSubActionRunsItsListener() {
		StartApp.start();
		final List<Object> chosen = new ArrayList<>();
		ItemListener record = new ItemListener() {
			public void onEvent(Object o) {
				chosen.add(o);
			}
		};
		// The model that the controller builds for this definition is a MenuList.
		MenuList tools = (MenuList) new MenuController(new MenuConfig(0, 0, null)).createModel(new ItemDef("Tools", "home.svg", null));
		ItemDef ruler = new ItemDef("Ruler", null, record), share = new ItemDef("Share", null, record);
		// share becomes a sub-action of ruler's entry, not an entry of its own.
		tools.addItem(ruler, false).addSubItem(share);
		// A condition that holds hides its entry.
		tools.addItem(new ItemDef("Hidden", null, record).withCondition(new Condition() {
			public boolean isVisible() {
				return true;
			}
		}), false);
		// Conditions are applied only on refresh, so after it the list holds ruler alone.
		tools.refreshVisibility();
		assertEquals(1, tools.size());

		// SELECT_COMMAND acts on the selected row, so row 0 is selected first.
		tools.setSelected(0, true);
		tools.onItemAction(ListScreen.SELECT_COMMAND, tools);
		assertSame(ruler, chosen.get(0));
		// A sub-action reports an ItemPair of the entry and then its sub-item.
		tools.onItemAction(tools.getItem(0).actions[0], tools);
		ItemPair pair = (ItemPair) chosen.get(1);
		assertSame(ruler, pair.getFirst());
		assertSame(share, pair.getSecond());
	}
}
