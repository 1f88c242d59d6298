// Small stand-in for the platform's kd.bos.dataentity.entity.ILocaleValue, written from this module's calls.
package kd.bos.dataentity.entity;

/**
 * A value kept per language.
 */
public interface ILocaleValue<T> {

	T getItem(String localeId);

	void setItem(String localeId, T value);

	/**
	 * The value in the current language.
	 */
	T getLocaleValue();
}
