// Small stand-in for the platform's kd.bos.dataentity.resource.ResManager, written from this module's calls.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Texts of the user interface. The platform looks a text up by its key in the sub-system's
 * resource file for the current language; here no translations are installed, so the default text
 * given with the key is the text in every language.
 */
public class ResManager {

	public static String loadKDString(String defaultText, String key, String subSystem, Object... args) {
		return args == null || args.length == 0 ? defaultText : String.format(defaultText, args);
	}

	public static LocaleString getLocaleString(String defaultText, String key, String subSystem) {
		return new LocaleString(LocaleString.DEFAULT_LOCALE, defaultText);
	}
}
