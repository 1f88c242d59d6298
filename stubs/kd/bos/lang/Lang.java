// Small stand-in for the platform's kd.bos.lang.Lang, written from this module's calls.
package kd.bos.lang;

import kd.bos.context.RequestContext;

/**
 * The languages the platform knows; the name is the locale id, such as zh_CN.
 */
public enum Lang {
	zh_CN, zh_TW, en_US;

	/**
	 * The current request's language.
	 */
	public static Lang get() {
		return RequestContext.get().getLang();
	}
}
