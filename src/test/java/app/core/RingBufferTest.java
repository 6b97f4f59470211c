package app.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RingBufferTest {

	@Test
	public void undoesTheNewestActionsAndForgetsTheOldestWhenFull() {
		// Capacity 3: the fourth push drops the oldest. Pops return the newest first, and null
		// once empty.
		RingBuffer undo = new RingBuffer(3);
		Callback[] actions = new Callback[4];
		for (int i = 0; i < actions.length; i++) {
			actions[i] = () -> { };
			undo.push(actions[i]);
		}
		assertSame(actions[3], undo.pop());
		assertSame(actions[2], undo.pop());
		assertSame(actions[1], undo.pop());
		assertNull(undo.pop());
		undo.push(actions[0]);
		assertSame(actions[0], undo.pop());
		undo.push(actions[1]);
		undo.clear();
		assertNull(undo.pop());
	}
}
