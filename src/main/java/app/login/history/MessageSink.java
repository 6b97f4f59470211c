/*
 * Receives chat messages one at a time from a producer.
 */
package app.login.history;

public interface MessageSink {
	void accept(ChatMessage message);
}
