// Small stand-in for the platform's kd.bos.cache.CacheLoader, written from this module's calls.
package kd.bos.cache;

/**
 * Loads a value that a cache does not hold yet.
 */
public interface CacheLoader<T> {

	T load();
}
