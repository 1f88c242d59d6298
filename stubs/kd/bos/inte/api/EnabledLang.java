// Small stand-in for the platform's kd.bos.inte.api.EnabledLang, written from this module's calls.
package kd.bos.inte.api;

/**
 * A language enabled for the tenant, by its number (a locale id such as zh_CN).
 */
public class EnabledLang {

	private final String number;

	public EnabledLang(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
