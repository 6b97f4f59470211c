package toolkit.data;

import android.os.Bundle;

/**
 * A message handler that travels to the bound service as a Bundle.
 */
public interface BundleSource {
	Bundle toBundle();
}
