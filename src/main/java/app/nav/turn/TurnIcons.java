/*
 * Creates the shared turn navigation nodes once and exposes them as static fields. initTurns
 * returns early once noTurn is set. Each node gets an id, title and text strings, an icon file and
 * a sound, except that noTurn has no sound.
 */
package app.nav.turn;

import app.nav.NavNode;
import app.sound2.SoundManager;
import shared.onyx.lang.StringTable;

public class TurnIcons {

	public static NavNode noTurn;
	public static NavNode turnLeft;
	public static NavNode turnRight;
	public static NavNode turnLeft1;
	public static NavNode turnLeft2;
	public static NavNode slightLeft;
	public static NavNode slightRight;
	public static NavNode sharpLeft;
	public static NavNode sharpRight;

	public static void initTurns() {
		// Because noTurn is assigned first, a call that fails after it, such as when
		// SoundManager.instance is null, leaves the later fields null, and later calls return here
		// without retrying.
		if (noTurn != null) return;
		// Each right-hand node takes an already created left-hand node as its last argument, so
		// each left node has to be built before its right partner; the #right1 node takes
		// turnLeft2 and #right2 takes turnLeft1.
		noTurn = new NavNode("#none", StringTable.noTurnTitle, StringTable.noTurnText, "info_black.svg", null, null);
		turnLeft = new NavNode("#left", StringTable.turnLeftTitle, StringTable.turnLeftText, "arrow_ll_g.svg", SoundManager.instance.turnLeftSound, null);
		turnRight = new NavNode("#right", StringTable.turnRightTitle, StringTable.turnRightText, "arrow_g_rr.svg", SoundManager.instance.turnRightSound, turnLeft);
		turnLeft1 = new NavNode("#left1", StringTable.turnLeft1Title, StringTable.turnLeft1Text, "arrow_ll_l_g.svg", SoundManager.instance.turnLeftSound1, null);
		turnLeft2 = new NavNode("#left2", StringTable.turnLeft2Title, StringTable.turnLeft2Text, "arrow_l_ll_g.svg", SoundManager.instance.turnLeftSound2, null);
		// The two right turns below are created without keeping them in a field
		new NavNode("#right1", StringTable.turnRight1Title, StringTable.turnRight1Text, "arrow_g_r_rr.svg", SoundManager.instance.turnRightSound1, turnLeft2);
		new NavNode("#right2", StringTable.turnRight2Title, StringTable.turnRight2Text, "arrow_g_rr_r.svg", SoundManager.instance.turnRightSound2, turnLeft1);
		slightLeft = new NavNode("#slightleft", StringTable.slightLeftTitle, StringTable.slightLeftText, "arrow_slight_left.svg", SoundManager.instance.turnLeftSound, null);
		slightRight = new NavNode("#slightright", StringTable.slightRightTitle, StringTable.slightRightText, "arrow_slight_right.svg", SoundManager.instance.turnRightSound, slightLeft);
		sharpLeft = new NavNode("#sharpleft", StringTable.sharpLeftTitle, StringTable.sharpLeftText, "arrow_sharp_left.svg", SoundManager.instance.turnLeftSound, null);
		sharpRight = new NavNode("#sharpright", StringTable.sharpRightTitle, StringTable.sharpRightText, "arrow_sharp_right.svg", SoundManager.instance.turnRightSound, sharpLeft);
	}
}
