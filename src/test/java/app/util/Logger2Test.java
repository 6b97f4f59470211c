package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class Logger2Test {

	/** The error report, as the info menu sends it, offers a mail with the report and the logs. */
	@Test
	public void theErrorReportStartsASendIntent() throws Exception {
		NavBrowser app = StartApp.start();
		Logger2.sendErrorReport("licence", "error", "screen");
		Intent started = null;
		// The intent arrives asynchronously: poll up to 60 × 50 ms = 3 s, idling the main looper
		// each time so posted work runs.
		for (int i = 0; i < 60 && started == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			started = Shadows.shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(started);
		// The started intent carries the mail intent in EXTRA_INTENT; SEND_MULTIPLE carries more
		// than one attachment, the report and the logs.
		Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
	}
}
