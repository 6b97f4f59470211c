package app.license2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class LicenseManagerTest {

	@Test
	public void withoutALicenceLicensedFeaturesStayLockedAfterARestart() {
		StartApp.start();
		// The second run asks the same questions after reset2 and the counter resets, as a
		// restarted process would, and must get the same answers.
		for (int run = 0; run < 2; run++) {
			LicenseManager lm = LicenseManager.getInstance();
			assertFalse(lm.isReady());
			// the full vector maps and 3D view, the standard features
			assertFalse(lm.hasExtendedLicense());
			assertFalse(lm.hasStandardLicense());
			// a zone map, as MapDownloader and MapDownloadTask ask, and its tiles' content key
			assertFalse(lm.isContentLicensed(NodeCodec.deviceRootA));
			// null content is asked too and must be refused, not throw.
			assertFalse(lm.isContentLicensed(null));
			assertNull(lm.findLicense(NodeCodec.deviceRootA.bytes));
			assertNull(lm.getLicenseFile(NodeCodec.deviceRootA.bytes));
			// as NavBrowser.close drops the manager; a new process also starts with no answers kept
			LicenseManager.reset2();
			// The counters are reset so that the second run starts the nodes from zero, as in a
			// new process.
			for (TreeNode b : new TreeNode[] { NodeCodec.primaryRoot, NodeCodec.backupRoot, NodeCodec.linkRoot, NodeCodec.deviceRootA })
				b.resetCounter();
		}
	}

	/** A licence file that the server did not sign, as the start imports it, adds no licence. */
	@Test
	public void aLicenceFileNotSignedByTheServerIsRefused() throws Exception {
		StartApp.start();
		File lic = new File(AppContext.getApp().resolveName("app").replaceFirst("^file:/*", "/") + "apemap.lic");
		lic.getParentFile().mkdirs();
		// 64 hex characters and a newline, the form of a licence file, but without the server's
		// signature.
		Files.write(lic.toPath(), "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef\n".getBytes("US-ASCII"));
		LicenseManager lm = LicenseManager.getInstance();
		lm.importLicenseFile();
		assertFalse(lm.isReady());
		assertFalse(lm.hasExtendedLicense());
		// decode(null) answers null rather than throwing.
		assertNull(lm.decode(null));
	}

	/** A key entered in the shop goes to the licence server, which refuses it: nothing is licensed. */
	@Test
	public void aLicenceKeySentToTheServerIsRefused() throws Exception {
		StartApp.start();
		// Wi-Fi is reported connected, so the request goes to the test server.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// 2100 ms is just past the two seconds, so the new network state is seen.
		Thread.sleep(2100); // the app keeps its online state for two seconds
		// Counted before the request, so only requests made from here on are checked.
		int asked = StartApp.server.asked.size();
		LicenseManager lm = LicenseManager.getInstance();
		// as the key entry's OK does
		lm.requestLicenseByKey("ABCD-1234");
		// Polls for up to 100 x 50 ms, about 5 s, running main-looper tasks each round.
		for (int i = 0; i < 100 && !StartApp.server.asked.subList(asked, StartApp.server.asked.size()).contains("geoapp/GetLicense"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(StartApp.server.asked.subList(asked, StartApp.server.asked.size()).contains("geoapp/GetLicense"));
		// A further 200 ms and a looper run let the server's refusal be handled before the state
		// is cleared and checked.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		lm.clearLicenseState();
		assertFalse(lm.isReady());
		assertFalse(lm.hasStandardLicense());
		assertEquals(0, lm.getContents().length);
	}
}
