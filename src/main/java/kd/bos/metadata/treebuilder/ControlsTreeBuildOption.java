package kd.bos.metadata.treebuilder;

import java.util.HashSet;
import java.util.Set;

/**
 * Options of the controls tree: node ids are control keys (outKey) or ids; invalid types are left
 * out, and when matched types are given only controls of those types are kept.
 */
public class ControlsTreeBuildOption {

	private boolean outKey;
	private Set<Class<?>> invalidClassTypes = new HashSet<>();
	private Set<Class<?>> matchedClassTypes = new HashSet<>();

	public boolean isOutKey() {
		return outKey;
	}

	public void setOutKey(boolean outKey) {
		this.outKey = outKey;
	}

	/**
	 * There are no setters, so callers fill both sets through these live getters.
	 */
	public Set<Class<?>> getInvalidClassTypes() {
		return invalidClassTypes;
	}

	public Set<Class<?>> getMatchedClassTypes() {
		return matchedClassTypes;
	}
}
