package javax.microedition.midlet;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads no class of a javax.* package in its sandbox, so the app's activity, the
 * javax.microedition.midlet.MIDlet subclass NavBrowser, would extend the framework's Activity
 * outside the sandbox. This runner has the sandbox load the app's own javax.microedition classes
 * too; the rest of Robolectric's configuration stays as it is.
 */
public class MidletTestRunner extends RobolectricTestRunner {

	public MidletTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The superclass config is rebuilt field by field because the anonymous subclass can only
		// set them through the constructor.
		InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		// Arguments are in the order of InstrumentationConfiguration's constructor; a field
		// renamed in Robolectric fails here with an IllegalStateException.
		return new InstrumentationConfiguration((Map<String, String>) field(base, "classNameTranslations"),
				(Collection) field(base, "interceptedMethods"), (Collection<String>) field(base, "instrumentedPackages"),
				(Collection<String>) field(base, "instrumentedClasses"), (Collection<String>) field(base, "classesToNotAcquire"),
				(Collection<String>) field(base, "packagesToNotAcquire"), (Collection<String>) field(base, "classesToNotInstrument"),
				(Collection<String>) field(base, "packagesToNotInstrument"), (String) field(base, "classesToNotInstrumentRegex")) {
			@Override
			public boolean shouldAcquire(String name) {
				// Acquired classes are loaded by the sandbox's class loader, so the app's
				// javax.microedition classes see the sandboxed Activity.
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}

	private static Object field(Object target, String name) {
		try {
			// The fields are private, so they are read by reflection.
			Field f = InstrumentationConfiguration.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
