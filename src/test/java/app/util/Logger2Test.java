package app.util;

import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class Logger2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void errorsGoToTheLogFileAndIntoTheErrorReport() {
		StartApp.start();
		Logger2.logEarly("before the log file");
		Logger2.setLogFile("file://" + new File(tmp.getRoot(), "navlog.txt").getAbsolutePath());
		Logger2.errorLine("tile 12/3/4 missing");
		Logger2.logErrorDetail("download failed", new IllegalStateException("offline"));
		String report = Logger2.buildReport("no licence", "crash", "");
		Logger2.closeLogs(true);
		assertTrue(report, report.contains("before the log file\n"));
		assertTrue(report, report.contains(" tile 12/3/4 missing\n"));
		assertTrue(report, report.contains("download failed\n(java.lang.IllegalStateException: offline: offline)"));
	}
}
