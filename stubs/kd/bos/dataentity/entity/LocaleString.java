// Small stand-in for the platform's kd.bos.dataentity.entity.LocaleString, written from this module's calls.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

/**
 * A text per locale id (zh_CN, en_US, ...). The current language comes from the request context;
 * where it has no text, the default language zh_CN is used.
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_LOCALE = "zh_CN";

	public LocaleString() {
	}

	/**
	 * The text in the current language.
	 */
	public LocaleString(String value) {
		put(Lang.get().name(), value);
	}

	public LocaleString(String localeId, String value) {
		setItem(localeId, value);
	}

	public static LocaleString fromMap(Map<String, String> map) {
		LocaleString ls = new LocaleString();
		if (map != null) {
			ls.putAll(map);
		}
		return ls;
	}

	@Override
	public String getItem(String localeId) {
		return get(localeId);
	}

	@Override
	public void setItem(String localeId, String value) {
		put(localeId, value);
	}

	@Override
	public String getLocaleValue() {
		String value = get(Lang.get().name());
		return value == null || value.isEmpty() ? getDefaultItem() : value;
	}

	public String getDefaultItem() {
		return get(DEFAULT_LOCALE);
	}

	@Override
	public String toString() {
		String value = getLocaleValue();
		return value == null ? "" : value;
	}
}
