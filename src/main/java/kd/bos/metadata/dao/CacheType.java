package kd.bos.metadata.dao;

/**
 * The kinds of entries the metadata cache keeps under a metadata number.
 */
public enum CacheType {
	Version;

	/**
	 * The field under a number holding the version of its cached metadata; a new value tells other
	 * servers their copy is stale.
	 */
	public static String getCacheVersionKey(String number) {
		// The field name is the number plus ".Version": "bd_customer" gives "bd_customer.Version".
		return number + "." + Version.name();
	}
}
