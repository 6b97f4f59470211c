/*
 * Callback that receives the name-value list from an item fetch.
 */
package app.license.payment;

public interface ItemsListener
	{
	public void onItemsReceived(NameValuePair[] itemList);
	}
