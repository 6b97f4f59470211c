/*
 * Records chat messages for the current session, forwards each to an attached sink, and keeps
 * copies of up to three ended sessions. attach replays the current messages and then the archived
 * ones to a new sink, and clearAll archives the session and resets it; both run their work on the
 * given executor thread.
 */
package app.login.history;

import java.util.Date;

import app.util.DateUtils;
import app.util.ElementId;
import app.util.ObjectList;
import app.util.TaskExecutor;

public class MessageHistory implements MessageSink {
	private ObjectList<ChatMessage> current = new ObjectList<ChatMessage>();
	private ObjectList<MessageHistory> archive = new ObjectList<MessageHistory>();
	private MessageSink target;
	private Date startTime = new Date();
	private boolean pendingBreak;
	private boolean ended;

	private static void replayInto(MessageHistory history, MessageSink sink, boolean isArchive) {
		for (ChatMessage message : history.current) {
			sink.accept(message);
		}

		// archived histories end with their start time
		if (isArchive) {
			// Each archived history is closed by a type 6 message carrying its start time in UTC.
			String time = DateUtils.formatUtcTime(history.startTime, ":");
			sink.accept(new ChatMessage(6, time, true));
		}
	}

	private void archiveCurrent() {
		if (!current.isEmpty() && ended) {
			archive.add(copy());

			// remove old items
			if (archive.size() > 3) {
				archive.removeAt(0);
			}
		}
	}

	private MessageHistory copy() {
		MessageHistory copy = new MessageHistory();
		copy.current.addAll(current);
		copy.startTime = startTime;
		copy.ended = ended;
		return copy;
	}

	private void dropLast() {
		if (current.isEmpty())
			return;

		current.removeAt(current.size() - 1);
	}

	public void accept(ChatMessage message) {
		int t = message.getType();
		if (target != null) {
			target.accept(message);
		}

		if (t == 7) {
			this.ended = true;
			return;

		} else if (t == 5) {
			current.add(message);
			pendingBreak = true;
			return;

		} else if (t == 2) {
			pendingBreak = true;
			return;

		} else if (t == 3) {
			current.add(message);
			return;

		} else if (t == 0 || t == 1) {
			// Without a preceding break the update replaces the last stored item, so 0 "a", 1
			// "ab", 2, 0 "c" leaves [ab, c].
			if (!pendingBreak) {
				// this is not a new message - remove the last one added
				dropLast();
			}

			current.add(message);
		}

		// Reached only by types other than 2, 3, 5 and 7, and resets the break flag.
		pendingBreak = false;
	}

	public void attach(final MessageSink sink, ElementId threadId) {
		final MessageHistory history = this;
		TaskExecutor.executeOn(new Runnable() {
			public void run() {
				target = sink;

				// own items
				replayInto(history, sink, false);

				// archived items
				for (int i = 0; i < archive.size(); i++) {
					replayInto(archive.get(i), sink, true);
				}

			}
		}, threadId);
	}

	public void detach() {
		target = null;
	}

	public void clearAll(ElementId threadId) {
		TaskExecutor.executeOn(new Runnable() {
			public void run() {
				archiveCurrent();
				current.clear();
				startTime = new Date();
				ended = false;
			}
		}, threadId);
	}
}
