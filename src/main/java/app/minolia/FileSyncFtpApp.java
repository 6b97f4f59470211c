/*
 * Adds an entry to the host's alarm icon menu that opens a dialog running an FTP server on port
 * 1521, rooted at the host-resolved "app" name. start stores the host and a fresh instance in
 * static fields, and the menu listener calls through that static instance, so start must run
 * before the entry is chosen. Server callbacks hand their UI work to the UI thread. Once
 * listening, the dialog shows the ftp URL, or offers help or exit when the address is missing or
 * loopback. Back, or either choice in that prompt, calls shutdown.
 */
package app.minolia;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ProgressToast;
import app.ui.SeparatorWidget;
import app.ui.TextButton;
import app.ui.TextInputItem;
import app.ui.WidgetContract;

import app.ftp.server.FtpContext;
import app.ftp.server.ServerListener;

import app.menu2.ItemDef;
import app.menu2.ItemListener;
import app.menu2.MenuModel;

import app.plugin.Plugin;

import app.ui2.Alerts;
import app.ui2.DisplayController2;

import app.navigation.TrackDirectory;

import app.license2.TreeNode;

import app.util.Logger2;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;

public class FileSyncFtpApp implements Plugin {

	static AppHost context;
	static FileSyncFtpApp instance;

	@Override
	public void init(AppHost context) {
		// Both statics stay null until start runs.
		FileSyncFtpApp.context = null;
		FileSyncFtpApp.instance = null;
	}

	private void openServerForm() {
		try {
			FtpServerForm form;
			(form = new FtpServerForm(this)).initialize();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void start(AppHost context) {
		FileSyncFtpApp.context = context;
		FileSyncFtpApp.instance = new FileSyncFtpApp();
		// Devices reporting telephony get the hotspot hint as the entry caption; others get the
		// network-transfer hint.
		String str = javax.microedition.midlet.MIDlet.hasTelephony() ? StringTable.hotspotHint
				: StringTable.networkTransferHint;
		MenuModel menu = FileSyncFtpApp.context.getIconSet().getAlarmIcon();
		ItemDef ftpItem = new ItemDef(StringTable.pcFtp, "load.svg",
				new ItemListener() {
					public void onEvent(Object command) {
						// Goes through the instance made in start, not the plugin object that owns
						// the menu entry.
						FileSyncFtpApp.instance.openServerForm();
					}
				});
		ftpItem.withCaption(str);
		menu.addItem(ftpItem, true);
	}
	
	@Override
	public String getName2() {
		return "FileSyncFtp";
	}
	
	@Override
	public TreeNode getConfig() {
		return null;
	}

	static class FtpServerForm extends ActionDialog implements ActionListener {

		/**
		 * The back command reuses the title label object, and onItemAction matches it by identity.
		 */
		private final static ActionLabel CMD_BACK = DisplayController2.titleStyle;

		private TextButton infoItem;
		private TextInputItem progressGauge;
		private ServerListener ftpServer;
		/**
		 * Set by shutdown so that a listening callback arriving after close shows no no-network
		 * prompt.
		 */
		private boolean stopped;
		
		private FtpServerForm self2;

		public FtpServerForm(FileSyncFtpApp app) {
			super(StringTable.pcFtp);
			self2 = this;
			setTicker(null);
			addCommand(CMD_BACK);
			setCommandListener(this);
		}
		
		private void startServer() {
			setTicker(new ProgressToast(StringTable.startingServer));
			ftpServer = new ServerListener() {
				public void onFileEvent(String fileName) {
					// Any event whose name contains navlog.txt, e.g. a path ending in /navlog.txt,
					// closes the logs.
					if(fileName.indexOf("navlog.txt")>=0) {
						System.out.println("closing logfile!");
						Logger2.closeLogs(false);
					}
				}
				public void onAcceptError(final Exception error) {
					DisplayController2.runOnUiThread(new Runnable() {
						public void run() {
							Logger2.error("FTP-Server gestoppt!", error);
						}
					});
				}
				public void onListening() {
					try {
						final String address = getLocalAddress();
						DisplayController2.runOnUiThread(new Runnable() {
							public void run() {
								// Waits one second on the UI thread before clearing the starting
								// ticker.
								try { Thread.sleep(1000); } catch(Exception e) {}
								setTicker(null);
								if(progressGauge != null) {
									progressGauge.setText("ftp://" + address + ":" + 1521);
								}
								// no usable network address: offer help on connecting to a network
								if((address == null || address.equals("127.0.0.1")) && !stopped) {
									Alerts.showCommandsForm(
											StringTable.noNetworkTitle,
											StringTable.noNetworkText, 
											new ActionLabel[]{
													Alerts.menuCommand,
													Alerts.exitCommand								
											}, new ActionListener() {

												public void onItemAction(ActionLabel command, WidgetContract display2) {
													// The menu choice stops the server before opening
													// the help page; any other command only shuts down.
													if(command == Alerts.menuCommand) {
														try {
															shutdown();
															(FileSyncFtpApp.context.getMidlet()).openUrl("http://vendor.example/mobile_connectwithnetwork.html");
														} catch (Exception e1) {
															Logger2.error("Fehler beim Öffnen der Hilfe!", e1);
														}
													} else {
														shutdown();
													}
												}
											});
								}
							}
						});
					} catch(Exception e) {
						DisplayController2.runOnUiThread(new Runnable() {
							public void run() {
								Logger2.error("Finden der ServerIP!", e);
							}
						});					
					}
				}
			};
			// Port 1521 must match the port printed in the URL.
			FtpContext ctx = new FtpContext(1521, FileSyncFtpApp.context.resolveName("app"), "");
			TrackDirectory.saveTracksPath(ctx);
			ctx.infoEnabled = true;
			ctx.debugEnabled = true;
			// Started last, after the tracks path and both logging flags are set on the context.
			ftpServer.start(ctx);
		}
		
		private void stopServer() {
			ftpServer.stop();
		}

		public void shutdown() {
			    setTicker(null);
			    // Flagged before the server stops so late callbacks see the dialog as closed.
			    stopped = true;
		        DisplayController2.instance.applyBacklightDefault();
				// Returns the display to the main canvas, leaving this dialog.
				DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
				stopServer();
		}

		public void initialize() {
			addItem(infoItem = new TextButton(null, StringTable.syncWlanFtp));
			// The widgets are added before startServer, so progressGauge already exists when
			// onListening writes the URL.
			addItem(progressGauge = new TextInputItem(null, "-", 100, 0));
			addItem(new SeparatorWidget(10, 10));
			addText(StringTable.appForegroundHint);
			DisplayController2.getScreen().setCurrent(this);
			try { 
				// A start failure is logged instead of thrown, so the dialog stays shown and the
				// backlight is still refreshed.
				startServer();
			} catch(Exception e) {
				Logger2.error("Start FTP-Server fehlgeschlagen!", e);
			}
			DisplayController2.instance.refreshBacklight();
		}

		public void onItemAction(ActionLabel command, WidgetContract display2) {
			try {
				// Only the back command is handled; others are ignored.
				if(command == CMD_BACK) {
					shutdown();
				}
			} catch(Exception e) {
				Logger2.error("Stoppen fehgeschlagen!", e);
			}
		}
	}
}
