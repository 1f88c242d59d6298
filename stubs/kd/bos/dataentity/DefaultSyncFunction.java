// Small stand-in for the platform's kd.bos.dataentity.DefaultSyncFunction, written from this module's calls.
package kd.bos.dataentity;

import java.util.List;

/**
 * A sync function that adds new items at the end of the target list and removes items by index.
 */
public abstract class DefaultSyncFunction<S, T> implements IListSyncFunction<S, T> {

	@Override
	public void add(List<T> targetList, T item) {
		targetList.add(item);
	}

	@Override
	public void remove(List<T> targetList, T item, int index) {
		targetList.remove(index);
	}
}
