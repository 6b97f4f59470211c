package app.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import app.geo.Coordinate;
import app.messaging.Message;
import app.messaging.MessageListener;
import app.messaging.SmsConnection;
import app.messaging.TextMessage;
import app.location2.LocationProviderTest;
import app.map4.MapMenuTest;
import app.map4.MapTileTest;
import app.map4.MapView;
import app.ui.ActionLabel;
import app.ui.ChoiceItem;
import app.ui.ListItemAdapter;
import app.ui.ListScreen;
import app.ui.TextInputItem;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.descriptor.MultiMap;
import fendelor.apps.navBrowser.StartApp;
import app.location2.LocationProvider;

/**
 * Tests of NMS messages through the list and editor screens. A local HTTP server records what is
 * posted.
 */
@RunWith(MidletTestRunner.class)
public class NmsMessageTest {

	@After
	public void stopTheService() {
		new LocationProviderTest().stopTheService();
	}

	/**
	 * While a track records, the NMS tab's NMS row lists the messages; the first one opened with
	 * details, given an HTTP address and the type HTTP, is posted there with the last position; a
	 * new message saved is stored and listed.
	 */
	@Test
	@Config(qualifiers = "w320dp-h380dp")
	public void aMessageSentOverHttpReachesItsAddressWithThePosition() throws Exception {
		// The server's handler thread adds to this list while the test thread reads it.
		List<Headers> posted = new CopyOnWriteArrayList<Headers>();
		HttpServer server = serve(posted);
		// The server is stopped in finally, even when an assertion fails.
		try {
			NavBrowser app = StartApp.start();
			List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
			app.getLocationHistory().addListener(history::add);
			LocationProvider.getInstance().start(1);
			// The one fix that the sent message carries in its Loc header.
			LocationProviderTest.locate(47.5, 8.25, history);
			MessageListScreen list = openList(app, MenuItem2.nmsMainItem);
			select(list, 0);
			list.onItemAction(command(MessageListScreen.class, "detailsCommand"), list);
			NmsEditDialog editor = (NmsEditDialog) DisplayController2.getScreen().getActiveScreen();
			String address = "http://localhost:" + server.getAddress().getPort() + "/nms";
			((TextInputItem) MapMenuTest.field(editor, "addressField")).setText(address);
			((ChoiceItem) MapMenuTest.field(editor, "typeChoice")).setSelected(1, true);
			editor.onItemAction(command(NmsEditDialog.class, "sendCommand"), editor);

			// Exactly one request is expected as soon as onItemAction returns, with no waiting.
			assertEquals(1, posted.size());
			Headers headers = posted.get(0);
			assertEquals("Ape@map", headers.getFirst("NMS"));
			assertEquals("Meine erste NMS!", headers.getFirst("Msg"));
			// The position goes out as decimal latitude and longitude joined by a comma.
			assertEquals("47.5,8.25", headers.getFirst("Loc"));

			// a new message saved is stored and listed by its address
			MessageListScreen again = openList(app, MenuItem2.nmsMainItem);
			again.onItemAction(command(MessageListScreen.class, "newCommand"), again);
			NmsEditDialog created = (NmsEditDialog) DisplayController2.getScreen().getActiveScreen();
			((TextInputItem) MapMenuTest.field(created, "addressField")).setText("+41666");
			((TextInputItem) MapMenuTest.field(created, "messageField")).setText("Back at six");
			created.onItemAction(command(NmsEditDialog.class, "saveCommand"), created);
			File folder = new File(app.resolveName("nms").replaceFirst("^file:/+", "/"));
			// One file per stored message.
			assertEquals(1, folder.list().length);
			// The list updates later, so it is polled. A row's label is the message's address.
			MapMenuTest.waitFor(() -> ((ListItemAdapter) MapMenuTest.field(again, "listAdapter")).getCount() == 1
					&& "+41666".equals(again.getLabel(0)));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The list's New, given a local HTTP address and the type HTTP, posts the new message there; it
	 * has no position, so no "loc" header is sent.
	 */
	@Test
	@Config(qualifiers = "w320dp-h380dp")
	public void aNewMessageFromTheListIsSentOverHttp() throws Exception {
		List<Headers> posted = new CopyOnWriteArrayList<Headers>();
		HttpServer server = serve(posted);
		try {
			NavBrowser app = StartApp.start();
			MessageListScreen list = openList(app, MenuItem2.nmsMainItem);
			list.onItemAction(command(MessageListScreen.class, "newCommand"), list);
			NmsEditDialog created = (NmsEditDialog) DisplayController2.getScreen().getActiveScreen();
			String address = "http://localhost:" + server.getAddress().getPort() + "/nms";
			((TextInputItem) MapMenuTest.field(created, "addressField")).setText(address);
			((TextInputItem) MapMenuTest.field(created, "messageField")).setText("Back at six");
			((ChoiceItem) MapMenuTest.field(created, "typeChoice")).setSelected(1, true);
			created.onItemAction(command(NmsEditDialog.class, "sendCommand"), created);

			assertEquals(1, posted.size());
			assertEquals("Back at six", posted.get(0).getFirst("Msg"));
			// No fix was made in this test, so no Loc header is sent.
			assertNull(posted.get(0).getFirst("Loc"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * An NMS that arrives by SMS is stored, listed among the received ones, shown on the map that
	 * covers it (details), and deleted with its file.
	 */
	@Test
	@Config(qualifiers = "w320dp-h380dp")
	public void aReceivedMessageIsListedShownOnTheMapAndDeleted() throws Exception {
		StartApp.start();
		File maps = new File(new File(NavBrowser.instance.resolveName("maps").replaceFirst("^file:/+", "/")), "test");
		maps.mkdirs();
		MapTileTest.openOnScreen(maps);
		MultiMap.listMaps(7);
		NavBrowser app = NavBrowser.instance;
		// The map screen, which the received message's details must come back to.
		Object map = DisplayController2.getScreen().getActiveScreen();
		// Only receive() returns anything. Its payload holds the t, loc and msg fields, each ended
		// by a semicolon.
		SmsHandler.getInstance().notifyIncomingMessage(new SmsConnection() {
			public Message receive() {
				return new TextMessage() {
					public String getAddress() {
						return "+41555";
					}

					public String getPayloadText() {
						return "t=1;loc=47.5,8.25;msg=Hier;";
					}

					public void setPayloadText(String text) {
					}
				};
			}

			public Message newMessage(String type, String address) {
				return null;
			}

			public void send(Message message) {
			}

			public void setMessageListener(MessageListener listener) {
			}

			public void close() {
			}
		});
		File folder = new File(app.resolveName("nms").replaceFirst("^file:/+", "/"));
		assertEquals(1, folder.list().length);
		MessageListScreen list = openList(app, MenuItem2.nmsItem);
		assertEquals("+41555", list.getLabel(0));
		select(list, 0);
		list.onItemAction(command(MessageListScreen.class, "detailsCommand"), list);
		// Details return to the map screen and centre it near the message's location.
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() == map
				&& Math.abs(app.getMapView().getCenter().getLatitude() - 47.5) < 0.05);
		// within a pixel of the map's third zoom
		assertEquals(8.25, app.getMapView().getCenter().getLongitude(), 0.05);

		MessageListScreen again = openList(app, MenuItem2.nmsItem);
		select(again, 0);
		again.onItemAction(command(MessageListScreen.class, "deleteCommand"), again);
		// Delete empties the list at once and removes the message's file.
		assertEquals(0, ((ListItemAdapter) MapMenuTest.field(again, "listAdapter")).getCount());
		assertEquals(0, folder.list().length);
	}

	/** A local HTTP server that keeps the headers of each request to /nms. */
	private static HttpServer serve(List<Headers> posted) throws Exception {
		// Port 0 lets the system pick a free port, which the tests read back with
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/nms", exchange -> {
			posted.add(exchange.getRequestHeaders());
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** While a track records, the NMS tab's row opens the message list. */
	private static MessageListScreen openList(NavBrowser app, MenuItem2 row) throws Exception {
		// The NMS rows are used while a track records, so one is started if none is running.
		if (!app.isRecording())
			app.getTrack().startTrack();
		MapView view = (MapView) app.getMapControl();
		boolean[] tapped = { false };
		// tapMenuRow throws AssertionError until the row can be tapped. The flag makes sure it is
		// tapped only once.
		MapMenuTest.waitFor(() -> {
			try {
				if (!tapped[0])
					MapMenuTest.tapMenuRow(view, row);
				return tapped[0] = true;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		// Waits until the list screen is shown and has at least one row.
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof MessageListScreen
				&& ((MessageListScreen) DisplayController2.getScreen().getActiveScreen()).size() > 0);
		return (MessageListScreen) DisplayController2.getScreen().getActiveScreen();
	}

	private static void select(ListScreen list, int row) throws Exception {
		Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(list, row);
	}

	/**
	 * Commands are static fields of the screen class, read by name.
	 */
	private static ActionLabel command(Class<?> screen, String name) throws Exception {
		Field f = screen.getDeclaredField(name);
		f.setAccessible(true);
		return (ActionLabel) f.get(null);
	}
}
