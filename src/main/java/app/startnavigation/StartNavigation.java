/*
 * Plugin that lets the user enter a target coordinate and then starts navigation to it. start
 * stores the host in a static field and adds a high-level menu item to the host's track storage.
 * Invoking that item calls navigateToTarget on a new instance, which shows a coordinate form; the
 * form's callback closes it and sets the chosen coordinate as the track target with the switch
 * enabled.
 */
package app.startnavigation;

import app.geo.Coordinate;
import app.license2.NodeCodec;
import app.license2.TreeNode;
import app.location2.CoordinateForm;
import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.plugin.Plugin;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.Session;

import fendelor.apps.common.AppHost;
import fendelor.apps.common.Switch;
import fendelor.map.descriptor.MultiMap;

/**
 * Plugin zum Eingeben eines Zielpunkts und Starten der Navigation dorthin.
 * 
 */
public class StartNavigation implements Plugin {
	private static AppHost app;
	private static StartNavigation instance;

	/**
	 * Ctor.
	 */
	public StartNavigation() {
		// Every construction sets the global MultiMap override flag, including the instance that
		// start creates.
		MultiMap.globalOverride = true;
	}

	/**
	 * eine Position als Ziel eingeben und dann navigieren.
	 */
	private void navigateToTarget() {
		try {
			CoordinateForm f = new CoordinateForm("Zielpunkt", null ){
				@Override
				protected boolean onPositionReady(Coordinate c) {
					dismiss();
					StartNavigation.app.getTrack().setTarget(c, Switch.ENABLED, null);
					return false;
				}
			};
			f.applyStyle(null);
 
		} catch (Exception e) {
			// Failures while building or styling the form are logged here and not passed to the
			// menu caller.
			Logger2.error("#StartNavigation.onMenuItemSelected() failed!", e);
		}
	}
	
	@Override
	public void init(AppHost app) {
		// init only clears the static host and instance, so the menu item's callback depends on
		// start having run.
		StartNavigation.app = null;
		instance = null;
	}

	@Override
	public TreeNode getConfig() {
		return NodeCodec.chainedTail;
	}

	@Override
	public void start(AppHost app) throws Exception {
		StartNavigation.app = app;

		instance = new StartNavigation();
		StartNavigation.app.getTrackStorage().handle(new AbstractMenuItem(
				MenuItem2.targetSetItem, Level.HIGH) {
			@Override
			public Object invoke(KeyValuePair context, Session source) {
				instance.navigateToTarget();
				return null;
			}
		});
	}

	@Override
	public String toString() {
		return getName2();
	}

	@Override
	public String getName2() {
		return "Start-Navigation";
	}
}
