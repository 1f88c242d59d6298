// Small stand-in for the platform's kd.bos.xdb.sharding.sql.FilterType, written from this module's calls.
package kd.bos.xdb.sharding.sql;

/**
 * How a sharding condition compares a field.
 */
public enum FilterType {
	/** The field's value is one of the listed values. */
	in_range
}
