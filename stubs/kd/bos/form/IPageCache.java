// Small stand-in for the platform's kd.bos.form.IPageCache, written from this module's calls.
package kd.bos.form;

/**
 * Text values kept for the life of one form page, by key; get gives null for a key not put.
 */
public interface IPageCache {

	String get(String key);

	void put(String key, String value);
}
