/*
 * Builds the info menu as a list of icon items and routes list selections and screen commands to
 * web links, an error report, info alerts, notices and the map screen. The constructor stores each
 * item's list position in an index field, which stays -1 for an item that is not added, and
 * onItemAction matches the selected index against these fields. A static extension manager,
 * created lazily by getExtensionManager, can map its ids into the list during construction and is
 * asked first on each selection.
 */
package app.ui2;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListScreen;
import app.ui.WidgetContract;

import java.io.InputStream;

import app.archive.LineReader;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.core.RatingScreen;
import app.core.UsageStats;
import app.core.VersionInfo;
import app.license2.LicenseMessages;
import app.menu2.MenuModel;
import app.resource.ResourceHelper;
import app.util.BackgroundStyle;
import app.util.TileLayout;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TileLayout;

import device.info.DeviceInfo;

import fendelor.apps.common.ItemManager;
import fendelor.apps.navBrowser.NavInfoWriter;

import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;

public class MainMenu extends ItemWidget implements ActionListener {
    /**
     * Shared by all menus; null until getExtensionManager runs and again after resetExtensions.
     */
    private static ItemManager extensionManager;
    /**
     * Assigned only when the device does not report the directory as unsupported; otherwise they
     * stay -1.
     */
    private int itemLoadA = -1, itemLoadB = -1;
    private boolean showStatistics;
    private boolean hideAfterAction;
    /**
     * Of these only itemMarket is conditional, on showStatistics; the constructor assigns the
     * others on every path.
     */
    private int itemAbout = -1, itemDocs = -1, itemSend = -1, itemMarket = -1, itemNuts = -1, itemOther = -1;

    private static final ActionLabel CMD_CLOSE = Alerts.yesCommand;
    private static final ActionLabel CMD_NEVER_ASK = new ActionLabel("Nicht mehr Fragen", 2, 2);

    public MainMenu(boolean showStatistics, boolean hideAfterAction) {
        super(StringTable.appInfos, 3);
        setVisualisation(Visualisation.EMPTY);
        this.showStatistics = showStatistics;
        this.hideAfterAction = hideAfterAction;
        // Counted once per constructed menu, not per display.
        UsageStats.getInstance().menuOpenCount++;
        // In hide-after-action mode the menu gets close and the second command, which also
        // persists the hidden flag; otherwise only the titleStyle command is added.
        if (hideAfterAction) {
            addCommand(CMD_CLOSE);
            addCommand(CMD_NEVER_ASK);
        } else {
            addCommand(DisplayController2.titleStyle);
        }
        TileLayout iconLoader = IconLoader.defaults;
        if (showStatistics) {
            this.itemMarket = addModel(new ListItem(StringTable.rating, IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "statistic_hoehe.svg"), StringTable.ratingRequest, -1, false, true));
        }
        this.itemDocs = addModel(new ListItem(StringTable.docsAndFunctions, IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "doku.svg"), StringTable.docsOnline, -1, false, true));
        this.itemSend = addModel(new ListItem(StringTable.sendErrorFile, IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "nms_send.svg"), StringTable.problemInfoHint, -1, false, true));
        if (!DeviceInfo.instance.isApeDirUnsupported()) {
            this.itemLoadA = addModel(new ListItem(StringTable.pcUsb, IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "load.svg"), "", -1, false, true));
        }
        // mapItemIds runs after the first load item and before the second, so it sees the list as
        // built up to this point.
        if (extensionManager != null) {
            extensionManager.mapItemIds(this);
        }
        if (!DeviceInfo.instance.isApeDirUnsupported()) {
            this.itemLoadB = addModel(new ListItem(StringTable.offlineVectorDownload, IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "load.svg"), "", -1, false, true));
        }
        this.itemAbout = addModel(new ListItem(StringTable.aboutApp, IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "ape.svg"), StringTable.versionInfos, -1, false, true));
        this.itemNuts = addModel(new ListItem(StringTable.termsOptions[0], IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "doku.svg"), "", -1, false, true));
        this.itemOther = addModel(new ListItem(StringTable.updateMaps, IconLoader.loadIconFor(iconLoader.tile, BackgroundStyle.WHITE, "load.svg"), "", -1, false, true));
        setListener(this);
    }

    private void showNutsText() {
        try {
            InputStream openRaw;
            String readLine;
            // A missing resource gives null and no notice is shown.
            if ((openRaw = ResourceHelper.openRaw("nutz.txt")) != null) {
                StringBuffer stringBuffer = new StringBuffer();
                LineReader lineReader = new LineReader(openRaw);
                // Each line is re-terminated with a newline; continue jumps to the while test, so
                // the loop ends on the first null line.
                do {
                    readLine = lineReader.readLine();
                    if (readLine != null) {
                        stringBuffer.append(readLine + "\n");
                        continue;
                    }
                } while (readLine != null);
                // An empty file shows no notice.
                if (stringBuffer.length() > 0) {
                    Alerts.showSimpleNotice(StringTable.termsOptions[0], stringBuffer.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menus built before the first call here get no extension mapping, because the constructor
     * only uses an existing manager.
     */
    public static MenuModel getExtensionManager() {
        if (extensionManager == null) {
            extensionManager = new ItemManager();
        }
        return extensionManager;
    }

    /**
     * Until getExtensionManager is called again, selections go straight to the built-in items.
     */
    public static void resetExtensions() {
        extensionManager = null;
    }

    @Override
    public void onItemAction(ActionLabel actionLabel, WidgetContract widgetContract) {
        try {
            // titleStyle also lands here, but the hidden property is written only when
            // hideAfterAction is set; a failed write is ignored and the menu still closes.
            if (actionLabel == CMD_NEVER_ASK || actionLabel == DisplayController2.titleStyle) {
                if (this.hideAfterAction) {
                    try {
                        PropertyManager.getInstance().putString("hidden", "true");
                    } catch (Exception e) {
                    }
                }
                exitMenu();
            } else if (actionLabel != CMD_CLOSE && actionLabel == ListScreen.SELECT_COMMAND) {
                int selected = getSelectedIndex();
                ItemManager itemManager = extensionManager;
                // activateItem returning true consumes the selection; otherwise the index is
                // compared with the built-in item fields.
                if (itemManager == null || !itemManager.activateItem(selected)) {
                    if (selected == this.itemMarket) {
                        Alerts.openUrl("market");
                    } else if (selected == this.itemDocs) {
                        Alerts.openUrl("http://docs.example/documentation/maps/symbols.html");
                        UsageStats.getInstance().docsOpenCount++;
                    } else if (selected == this.itemSend) {
                        Logger2.sendErrorReport(LicenseMessages.getMessages(), VersionInfo.describeVersion(), NavInfoWriter.buildInfoText("\n"));
                    } else if (selected == this.itemAbout) {
                        // The about screen is shown from the task's complete() step.
                        TaskExecutor.executeDefault(new Task() {
                            @Override
                            public void complete() {
                                DisplayController2.getScreen().setCurrent(new RatingScreen(false, StringTable.copyrightLine, StringTable.openScienceMapLicense + "\n" + VersionInfo.describeVersion()));
                            }
                        });
                    } else if (selected == this.itemLoadA) {
                        Alerts.showInfoAlert(StringTable.pcUsb, StringTable.usbMtpHint);
                    } else if (selected == this.itemLoadB) {
                        Alerts.showInfoAlert(StringTable.offlineVectorDownload, StringTable.offlineDownloadsLocation);
                    } else if (selected == this.itemNuts) {
                        showNutsText();
                    } else if (selected == this.itemOther) {
                        openExtra();
                    }
                }
            } else if (actionLabel == CMD_CLOSE) {
                exitMenu();
            }
        } catch (Exception e2) {
            Logger2.error("Operation fehlgeschlagen!", e2);
        }
    }

    public void exitMenu() {
        DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
    }

    /**
     * Update: back on the map, its menu opens with the map list, which loads the maps again.
     */
    public void openExtra() {
        exitMenu();
        AppContext.getApp().getMapControl().showMap();
    }
}
