/*
 * Callback that receives an activity's result code and returned intent data.
 */
package javax.microedition.midlet;

import android.content.Intent;

public interface ActivityResultListener
{
  public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
