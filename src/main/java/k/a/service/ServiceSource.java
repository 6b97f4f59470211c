/*
 * Reports availability and supplies a list of UserToken objects.
 */
package k.a.service;

import app.util.ObjectList;

public interface ServiceSource {
	boolean isAvailable();

	ObjectList<UserToken> getTokens();
}
