/*
 * Text field for a track name with an extra action. When network use is allowed and the map has a
 * center, the action geocodes that center in the background and offers the results as names. The
 * name chosen replaces the field text.
 */
package app.navigation;

import k.a.service.BaseServiceManager;
import app.geo.Coordinate;
import k.a.service.Geocoder;
import k.a.service.Titled;
import app.ui.ActionLabel;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.ui.TextInputItem;
import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class TrackNameForm extends TextInputItem {
	public ActionLabel nameField;

	public TrackNameForm(String l, String s) {
		super(l, s, 100, 1);
		this.nameField = new ActionLabel(StringTable.auto2, 8, 0);
		this.addChild(nameField);

		this.setItemListener(new ItemCommandListener() {
			@Override
			public void onCommand(ActionLabel item, ListItem trigger) {
				if (!(AppContext.isNetAllowed())) {
					Logger2.warn(StringTable.errNetNotAllowed);
					return;
				}

				Coordinate coord = AppContext.getApp().getMapView().getCenter();

				// A missing map center is reported instead of geocoding.
				if (coord != null) {
					suggestNames(coord);
				} else {
					Logger2.warn(StringTable.errNoPosition);
				}
			}
		});
	}

	private void suggestNames(final Coordinate coordinate) {
		TaskExecutor.executeOn(new Runnable() {
			@Override
			public void run() {
				Geocoder gc = BaseServiceManager.getInstance().createState();

				// Without a geocoder the lookup ends silently, before any ticker is shown.
				if (gc != null) {
					DisplayController2.setTicker(true, StringTable.searchingNames);

					try {
						final Titled[] names = gc.geocode(coordinate);

						// Only a non-empty result opens the suggestions, on the UI thread, because
						// TrackNameSuggestions reads the first entry.
						if ((names != null) && (names.length > 0)) {
							DisplayController2.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new TrackNameSuggestions(names) {
										@Override
										protected void onNameChosen(String chosen) {
											TrackNameForm.this.setText(chosen);
										}
									}.show8();
								}
							});
						}
					} catch (Exception e) {
						Logger2.logErrorDetail("autoGenerateTrackName", e);
					} finally {
						// The ticker is cleared after success, an empty result and failure alike.
						DisplayController2.setTicker(false, null);
					}
				}
			}
		}, ElementId.HIGH_PRIORITY);
	}
}
