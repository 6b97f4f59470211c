package app.util;

import app.menu.Level;

/**
 * Takes app commands in: handle() adds one, flush() shows them, register() sets a command's level.
 */
public interface Filter {
	Session handle(Session command) throws Exception;

	void flush() throws Exception;

	void register(Session command, Level initialType);

	Session[] getChildren();
}
