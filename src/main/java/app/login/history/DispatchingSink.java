/*
 * Forwards each message to a target sink on a chosen thread: the UI thread through PlatformHost,
 * any other ElementId through TaskExecutor. Delivery happens inside a posted Runnable that
 * captures the message.
 */
package app.login.history;

import app.ui.PlatformHost;
import app.util.ElementId;
import app.util.ObjectUtils;
import app.util.TaskExecutor;

public class DispatchingSink implements MessageSink {
	private MessageSink target;
	private ElementId threadMode;

	public DispatchingSink(MessageSink target, ElementId threadMode) {
		ObjectUtils.requireNonNull(target, "target must not be null!");
		this.target = target;
		this.threadMode = threadMode;
	}

	private void dispatch(Runnable task) {
		if (threadMode == ElementId.UI_THREAD) {
			PlatformHost.getInstance(null).runOnUiThread(task);
		} else {
			TaskExecutor.executeOn(task, threadMode);
		}
	}

	public void accept(final ChatMessage message) {
		dispatch(new Runnable() {
			public void run() {
				target.accept(message);
			}
		});
	}
}
