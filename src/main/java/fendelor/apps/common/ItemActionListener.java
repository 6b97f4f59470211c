/*
 * Callback that receives a selected menu item together with a string constant.
 */
package fendelor.apps.common;

import app.util.MenuItem2;

public interface ItemActionListener {

	void onItemSelected(MenuItem2 item2, String constant);

}
