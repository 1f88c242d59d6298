// Small stand-in for the platform's kd.bos.dataentity.ListSync, written from this module's calls.
package kd.bos.dataentity;

import java.util.ArrayList;
import java.util.List;

public final class ListSync {

	private ListSync() {
	}

	/**
	 * Pairs each source item with the first unpaired target item it equals: a pair is updated, a
	 * source item without one is created and added, and the target items left unpaired are
	 * removed, from the last to the first so that each index given is still valid. The lists are
	 * changed only through the function.
	 */
	public static <S, T> void Sync(List<S> sourceList, List<T> targetList, IListSyncFunction<S, T> func,
			boolean callUpdateFuncWhenCreated) {
		List<T> targets = new ArrayList<>(targetList);
		boolean[] paired = new boolean[targets.size()];
		for (S source : sourceList) {
			int found = -1;
			for (int i = 0; i < targets.size() && found < 0; i++) {
				if (!paired[i] && func.equals(source, targets.get(i))) {
					found = i;
				}
			}
			if (found >= 0) {
				paired[found] = true;
				func.update(source, targets.get(found));
			} else {
				T created = func.create(source);
				func.add(targetList, created);
				if (callUpdateFuncWhenCreated) {
					func.update(source, created);
				}
			}
		}
		for (int i = targets.size() - 1; i >= 0; i--) {
			if (!paired[i]) {
				func.remove(targetList, targets.get(i), i);
			}
		}
	}
}
