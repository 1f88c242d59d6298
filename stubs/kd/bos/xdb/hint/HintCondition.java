// Small stand-in for the platform's kd.bos.xdb.hint.HintCondition, written from this module's calls.
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

/**
 * A condition on a sharding field, telling which shards a statement goes to.
 */
public class HintCondition {

	private final String field;
	private final FilterType filterType;
	private final Object value;

	public HintCondition(String field, FilterType filterType, Object value) {
		this.field = field;
		this.filterType = filterType;
		this.value = value;
	}
}
