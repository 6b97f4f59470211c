/*
 * Displays chat messages in a dialog, newest first, and offers a back command and an optional
 * cancel command. start attaches the form to a MessageHistory through a DispatchingSink bound to
 * the UI thread, so replayed and new messages reach accept there. Leaving through back or close
 * clears the connection and restores the default backlight; only the back path also detaches the
 * history.
 */
package app.login.history;

import app.scene.Selection;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.SeparatorWidget;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

public class ChatForm extends ActionDialog implements ActionListener, MessageSink {
	private final ActionLabel backCommand = DisplayController2.titleStyle;
	private final ActionLabel cancelCommand = new ActionLabel(StringTable.cancel, 8, 2);

	private Selection connection;
	private Cancellable cancellable;
	private MessageHistory history;
	private TextButton pendingMessage;

	public ChatForm(Selection connection, Cancellable cancellable) {
		super(StringTable.chatTitle);

		this.connection = connection;
		connection.set(this);
		setTicker(null);
		addCommand(backCommand);
		// The cancel command is offered only if the cancellable is ready when the form is built.
		if (cancellable != null && cancellable.isReady()) {
			addCommand(cancelCommand);
		}

		setCommandListener(this);

		this.cancellable = cancellable;
	}

	public void start(MessageHistory history, ElementId historyThreadId) {
		this.history = history;
		history.attach(new DispatchingSink(this, ElementId.UI_THREAD), historyThreadId);
		this.initView();
	}

	public void initView() {
		clearItems();
		applyStyle(null);

		DisplayController2.instance.refreshBacklight();
	}

	public void updateDialog() {
		super.updateDialog();

		connection.clear();
		DisplayController2.instance.applyBacklightDefault();

		if (history != null) {
			history.detach();
		}
	}

	public void onItemAction(ActionLabel command, WidgetContract item) {
		try {
			if (command == this.backCommand) {
				this.updateDialog();
				this.setTicker(null);

			} else if (command == this.cancelCommand && cancellable != null) {
				cancellable.cancel();
			}
		} catch(Exception ex) {
			Logger2.error(ex.getMessage(), ex);
		}

	}

	public void accept(ChatMessage message) {
		int mo = message.getType();
		String text = message.getText();
		// Type 2 only ends the pending item, so the next text update starts a new button.
		if (mo == 2 && pendingMessage != null) {
			pendingMessage = null;

		} else if (mo == 5) {
			pendingMessage = null;
			insertItem(0, new TextButton(null, text));

		} else if (mo == 6) {
			pendingMessage = null;
			insertItem(0, new SeparatorWidget(text));

		} else if (mo == 3) {
			setTicker(null);
			pendingMessage = null;

		} else {
			// Any other type makes sure a placeholder button exists at the top; types 0 and 1 then
			// overwrite its text, so 0 "He" followed by 1 "Hello" yields one button showing
			// "Hello".
			if (pendingMessage == null) {
				insertItem(0, pendingMessage = new TextButton(null, null));
			}

			if (mo == 0 || mo == 1) {
				pendingMessage.setContentText(text);
			}
		}
	}

	public void close() {
		connection.clear();
		DisplayController2.instance.applyBacklightDefault();

		super.close();
	}
}
