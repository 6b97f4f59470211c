/*
 * A checkable service that connects, exposes a ContactList channel and takes a BundleSource
 * handler.
 */
package k.a.service;

import e.c.b.ContactList;
import toolkit.data.BundleSource;

public interface ConnectionService extends Checkable {

	void connect();

	ContactList getChannel();

	void setHandler(BundleSource handler);
}
