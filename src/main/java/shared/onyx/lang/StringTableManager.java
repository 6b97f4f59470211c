/*
 * Loads per-language string classes by reflection: the class named after the base class plus
 * "Impl_" and an upper-case language code is found and instantiated, with English as the fallback,
 * while German loads nothing.
 */
package shared.onyx.lang;

import app.util.Logger2;

public class StringTableManager {
	static Class findClass(Class baseClass, String lang) {
		if (lang == null) {
			lang = "EN";
		} else {
			lang = lang.toUpperCase();
		}
		String packageName = baseClass.getName();
		// For base class a.B and language "fr" this builds "a.BImpl_FR".
		String impl = packageName + "Impl_" + lang;

		try {
			Logger2.write("Load class: " + impl);
			return Class.forName(impl);
		} catch (Exception ex) {
			Logger2.errorLine("Loading class '" + impl + "' failed!");
			if (!"EN".equals(lang)) {
				// Retries once with EN; a failed EN lookup ends here and returns null.
				return findClass(baseClass, "EN");
			}
		}
		return null;
	}

	public static boolean loadLanguage(Class baseClass, String lang) {
		try {
			// German needs no implementation class to be loaded
			if (lang.equalsIgnoreCase("de")) {
				return true;
			}

			Class languageClass = findClass(baseClass, lang);
			Logger2.write("languageClass: " + languageClass);
			// A null class from findClass fails here and is reported as false.
			languageClass.newInstance();
			return true;
		} catch (Exception ex) {
			Logger2.errorLine("Failed loading languageClass: " + baseClass + " lang: " + lang + " " + ex);
		}
		return false;
	}

	public static class LoadStrings {
		public LoadStrings(String lang, Class c1, Class c2) {
			this(lang, new Class[] { c1, c2 });
		}

		public LoadStrings(String lang, Class[] classes) {
			for (Class c : classes) {
				if (c != null) {
					loadLanguage(c, lang);
				}
			}
		}
	}
}
