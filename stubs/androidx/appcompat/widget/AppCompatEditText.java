// Stand-in for AndroidX appcompat's AppCompatEditText (the AAR is not served by any registry here);
// only the constructor the app calls, over the framework EditText.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

public class AppCompatEditText extends EditText {
	public AppCompatEditText(Context context) {
		// No AppCompat tint or theming, unlike AndroidX's AppCompatEditText.
		super(context);
	}
}
