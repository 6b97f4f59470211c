/*
 * Carries a numeric message type and its text, both fixed at construction.
 */
package app.login.history;

public class ChatMessage {
	private int type;
	private String text;

	public ChatMessage(int type, String text, boolean archived) {
		this.type = type;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}
}
