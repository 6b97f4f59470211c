package fendelor.apps.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.core.PropertyManager;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class TrialTimerTest {

	/**
	 * One hour in ms: 60 × 60 × 1000 = 3,600,000.
	 */
	private static long hour = 60 * 60 * 1000;

	private static void startWith(String stored) throws Exception {
		TrialTimer.stop();
		// PTIME holds "p" plus the ms used while a trial runs, or "c" plus the completion time in
		// ms.
		PropertyManager.getInstance().putValue("PTIME", stored);
		TrialTimer.start();
	}

	@Test
	public void theTwentyMinuteTrialResumesEndsAndWaitsTenHours() throws Exception {
		StartApp.start();
		PropertyManager p = PropertyManager.getInstance();
		// 5 of the 20 minutes used: 15 are left, and saving adds this session's time
		startWith("p300000");
		assertTrue(TrialTimer.running);
		long left = TrialTimer.getRemainingTime();
		// 20 min = 1,200,000 ms; 300,000 used leaves 900,000, less the few ms since the start.
		assertTrue(left <= 900000 && left > 890000);
		TrialTimer.saveElapsed();
		long used = Long.parseLong(p.getValue("PTIME").substring(1));
		assertTrue(used >= 300000 && used < 310000);
		// used up: the completion time is stored and nothing runs
		startWith("p1200000");
		assertFalse(TrialTimer.running);
		assertTrue(p.getValue("PTIME").startsWith("c"));
		// an hour after completion: no new trial, and without a licence nothing is unlocked
		startWith("c" + (System.currentTimeMillis() - hour));
		assertFalse(TrialTimer.running);
		assertFalse(TrialTimer.isAllowed());
		assertFalse(TrialTimer.isUnlocked(0));
		assertTrue(TrialTimer.isUnlocked(2));
		// eleven hours after completion a fresh 20 minutes start
		startWith("c" + (System.currentTimeMillis() - 11 * hour));
		assertTrue(TrialTimer.running);
		// A fresh trial: close to the full 1,200,000 ms.
		assertTrue(TrialTimer.getRemainingTime() > 1190000);
		// a broken stored value starts nothing
		startWith("pxyz");
		assertFalse(TrialTimer.running);
		assertEquals("pxyz", p.getValue("PTIME"));
		TrialTimer.stop();
	}
}
