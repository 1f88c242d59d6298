// Small stand-in for the platform's kd.bos.dataentity.IListSyncFunction, written from this module's calls.
package kd.bos.dataentity;

import java.util.List;

/**
 * The steps ListSync takes to bring a target list in line with a source list.
 */
public interface IListSyncFunction<S, T> {

	/**
	 * True when the source item and the target item are the same item (e.g. the same key).
	 */
	boolean equals(S source, T target);

	/**
	 * A new target item for a source item that has no match.
	 */
	T create(S source);

	void add(List<T> targetList, T item);

	void update(S source, T target);

	void remove(List<T> targetList, T item, int index);
}
