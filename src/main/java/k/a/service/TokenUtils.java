/*
 * Static helpers that read UserToken lists from a ServiceSource. One fetches the first token on a
 * TaskExecutor; the other collects the names of all tokens.
 */
package k.a.service;

import app.log2.Log2;
import app.schedule.TaskExecutor;
import app.util.ObjectList;
import app.util.Receiver;

public class TokenUtils {

	public static void fetchTokenAsync(final ServiceSource source, TaskExecutor taskQueue,
			final Receiver<String> receiver) {
		// With no source, the receiver gets null at once on the caller's thread.
		if (source != null) {
			taskQueue.execute(new Runnable() {
				public void run() {
					ObjectList<UserToken> tokens = source.getTokens();
					// Only the first token is used; an empty or null list yields null.
					if (tokens != null && tokens.size() > 0) {
						receiver.accept(tokens.get(0).getToken());
					} else {
						receiver.accept(null);
					}
				}
			});
		} else {
			receiver.accept(null);
		}
	}

	public static String[] getUserTokens(ServiceSource source) {
		try {
			if (source != null) {
				ObjectList<UserToken> tokens = source.getTokens();
				if (tokens != null) {
					String[] names = new String[tokens.size()];
					for (int i = 0; i < names.length; i++) {
						names[i] = tokens.elementAt(i).getName();
					}
					return names;
				}
			}
		} catch (Exception e) {
			Log2.printError("getUserTokens", e);
		}
		// Reached on a null source, a null list, or a logged exception.
		return new String[] {};
	}
}
