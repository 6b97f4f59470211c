package k.a.service;

import e.c.b.ContactList;
import app.messaging.MessageHandler;

/**
 * Connection with a contact channel and a message handler.
 */
public interface ConnectionService extends Checkable {

	void connect();

	ContactList getChannel();

	void setHandler(MessageHandler handler);
}
