/*
 * Shows the catalog as a selectable list widget and reacts to its commands. loadProducts remembers
 * the previous screen, shows this one with a progress ticker and runs a background task that loads
 * licenses, picks the usable products and optionally sorts them. The task's complete step then
 * turns each product into a row. The products field is shared by the loader and onItemAction,
 * because a selected row index points straight into it. The buy command leads to showDetails,
 * which fetches store offers when needed before opening a LicenseForm.
 */
package app.license.ui;

import app.core.IconLoader;
import app.license.payment.ItemsListener;
import app.license.payment.NameValuePair;
import app.license.payment.PurchaseCallbacks;
import app.license2.NodeCodec;
import license.service.ServiceLocator;
import app.geo.Coordinate;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.DateUtils;
import app.util.ContentKey;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import fendelor.apps.common.AppContext;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

/**
 * UI for product-selection
 */
public class ProductListScreen extends ItemWidget implements ActionListener {

	/**
	 * Set as the default command in the constructor, and onItemAction treats it as a request for a
	 * product's details.
	 */
	private static final ActionLabel buyCommand = new ActionLabel(StringTable.H1, 5, 1);
	private static final ActionLabel loginCommand = new ActionLabel(StringTable.v1, 1, 1);
	private static final ActionLabel enterLicenseCommand = new ActionLabel(StringTable.Rd, 1, 2);

	private WidgetContract previousScreen;
	/**
	 * Stays null until loadProducts runs, and the enter-license command calls reset on it.
	 */
	private NodeCodec callback;
	private LicenseForm detailsScreen;
	/**
	 * Holds the rows in display order, headers included, so getSelectedIndex can index it
	 * directly.
	 */
	private LicenseData[] products;

	/**
	 * Default constructor
	 */
	public ProductListScreen() {
		super(StringTable.t1, 3);

		addCommand(DisplayController2.titleStyle);

		// The login command is offered when the purchase service is supported or device info is
		// available.
		if (ServiceLocator.getService().isSupported() || k.a.service.BaseServiceManager.getInstance().getDeviceInfo() != null) {
			addCommand(loginCommand);
		}

		addCommand(enterLicenseCommand);

		setDefaultCommand(buyCommand);
		setListener(this);

	}

	/**
	 * Maps offers by name, with later duplicates overwriting earlier ones. Every named product
	 * then gets its offer reassigned, to null when no offer matches, while products without a name
	 * are left untouched.
	 */
	private static void attachLicenses(LicenseData[] products, NameValuePair[] offers) {
		Hashtable offerMap;

		offerMap = new Hashtable();

		for (int i = 0; i < offers.length; i++) {
			offerMap.put(offers[i].name, offers[i]);
		}

		for (int i = 0; i < products.length; i++) {
			if (products[i].productName != null) {
				products[i].offer = (NameValuePair) offerMap.get(products[i].productName);
			}
		}

	}

	/**
	 * Creates the list entry for a product.
	 */
	private static ListItem createItem(LicenseData product) {
		BitmapImage icon;
		ListItem item;

		String description = "";

		// A header row shows only its title, with no icon or description.
		if (product instanceof ProductHeader) {
			item = new ListItem(product.title, null, "");
		} else {
			icon = IconLoader.loadIconFor(IconLoader.defaults.tileCentered, BackgroundStyle.WHITE,
					product.ownedLicense == null ? "lock_normal.svg" : "unlock_normal.svg");
			description = "";

			try {
				if (product.ownedLicense != null) {
					// The expiry is read as milliseconds for Date, and a positive checksum adds a
					// second line. For example, an expiry of 0 with checksum 1234 leaves only the
					// checksum line. If an exception is thrown, the text built so far is still
					// used.
					long endDate = product.ownedLicense.getExpiry();

					if (endDate > 0) {
						Date date = new Date(endDate);
						description = "\n" + StringTable.I1 + " " + DateUtils.formatGermanDateTime(date);
					} else {
						description = "";
					}

					int checksum = product.ownedLicense.getChecksum();
					if (checksum > 0) {
						description += "\n" + StringTable.Ld + " " + checksum;
					}
				}
			} catch (Exception e) {
				Logger2.logErrorDetail("EndDate Parsing", e);
			}

			item = new ListItem(product.title, icon, product.description + description);
		}

		return item;
	}

	/**
	 * On supported services it shows a ticker and registers purchase callbacks. Otherwise it waits
	 * through LicenseGuard and then opens the search results for the device info.
	 */
	private void startLogin() {
		if (ServiceLocator.getService().isSupported()) {
			this.setTicker(new ProgressToast(StringTable.v1 + "..."));
			final Vector sourceList = new Vector();
			final ProductListScreen screen = this;

			ServiceLocator.getService().setCallbacks(new PurchaseCallbacks() {

			});
		} else {
			LicenseGuard.runWhenReady(k.a.service.BaseServiceManager.getInstance().getDeviceInfo(), new Runnable() {

				@Override
				public void run() {
					LicenseListScreen.openSearchResults(k.a.service.BaseServiceManager.getInstance().getDeviceInfo());

				}
			});
		}
	}

	/**
	 * Show the detailed product information.
	 */
	private void showDetails(final LicenseData product) {
		// Runs a background task whose init calls dispatch in each branch. Offers are fetched for
		// all listed product names only when this product has no offer and the service is
		// connected. complete clears the ticker and opens a LicenseForm for the product.
		try {
			this.setTicker(new ProgressToast(StringTable.u1));
			final ProductListScreen screen = this;
			TaskExecutor.executeDefault(new Task(true) {

				public void init() throws Exception {

					if (product.offer == null) {
						if (ServiceLocator.getService().isConnected()) {

							ServiceLocator.getService().fetchItems(ProductCatalog.getNames(products),
									new ItemsListener() {

										public void onItemsReceived(NameValuePair[] res) {
											if (res != null) {
												ProductListScreen.attachLicenses(products, res);
											}
											dispatch();
										}

									});
						} else {
							this.dispatch();
						}
					} else {
						this.dispatch();
					}

				}

				public void complete() {
					ProductListScreen.this.setTicker(null);

					try {
						screen.detailsScreen = new LicenseForm(screen, product);
						DisplayController2.getScreen().setCurrent(screen.detailsScreen);
					} catch (Exception e) {
						Logger2.error("Error displaying product details.", e);
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loadProducts(final NodeCodec callback, final ContentKey[] addresses, final boolean sort) {
		this.callback = callback;
		this.previousScreen = DisplayController2.getScreen().getActiveScreen();
		this.setTicker(new ProgressToast(StringTable.u1));

		DisplayController2.getScreen().setCurrent(this);

		final Coordinate currentLocation;

		// The position is read only when addresses are given and sort is set. A failed read leaves
		// it null, which keeps every licensed product in the first group.
		if (addresses != null && addresses.length > 0 && sort) {
			Coordinate cur = null;
			try {
				cur = AppContext.getApp().getMapControl().getLastPosition();
			} catch (Exception e) {
				Logger2.logErrorDetail("Get currentLocation failed!", e);
			}
			currentLocation = cur;

		} else {
			currentLocation = null;
		}

		TaskExecutor.executeDefault(new Task() {

			public void init() {
				ProductCatalog.getInstance().init();
				if (callback != null) {
					ProductCatalog.getInstance().loadLicenses(callback);
				}

				products = ProductCatalog.getInstance().getAvailableProducts(true);

				// Sorting happens whenever addresses are non-empty, even when sort is false, but
				// then no position is passed and no location split takes place.
				if (addresses != null && addresses.length > 0) {
					products = ProductCatalog.sortProducts(products, addresses, currentLocation, false);
				}
			}

			public void complete() {
				// Rows are rebuilt from scratch so they stay aligned with products by index.
				clear();
				if (products != null) {

					for (int i = 0; i < products.length; i++) {
						LicenseData product = products[i];
						addModel(createItem(products[i]));
					}
				}

				if (this.error != null) {
					Logger2.error("Error retrieving product-information.", this.error);
				}

				ProductListScreen.this.setTicker(null);
			}
		});
	}

	/**
	 * Command events
	 */
	@Override
	public void onItemAction(ActionLabel keyCode, WidgetContract widget) {

		int selectedIndex;
		LicenseData product;

		try {
			// The title-style command returns to the screen that was active when loadProducts ran.
			if (keyCode == DisplayController2.titleStyle) {
				DisplayController2.getScreen().setCurrent(previousScreen);
			} else {
				if (keyCode == loginCommand) {
					startLogin();
				} else if (keyCode == enterLicenseCommand) {
					callback.reset();
				} else {

					selectedIndex = getSelectedIndex();
					// If the list is not loaded yet or nothing is selected, this throws, and the
					// catch below absorbs the exception.
					product = products[selectedIndex];

					if (product == null) {
						Logger2.warn("No product selected! (" + selectedIndex+")");
					} else {
						// Header rows ignore every row command.
						if(product instanceof ProductHeader) {
							return;
						}

						if (keyCode == buyCommand) {
							showDetails(product);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
