// Small stand-in for the platform's kd.bos.inte.api.EnabledLang, written from this module's calls.
package kd.bos.inte.api;

/**
 * A language enabled for the tenant: its number (a locale id such as zh_CN) and name.
 */
public class EnabledLang {

	private final String number;
	private final String name;

	public EnabledLang(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
