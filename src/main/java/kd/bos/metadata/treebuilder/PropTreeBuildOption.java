package kd.bos.metadata.treebuilder;

import java.util.HashSet;
import java.util.Set;

/**
 * Options of a tree of an entity's properties: field types left out, and whether the properties
 * of referenced basedata are included (not by default).
 */
public class PropTreeBuildOption {

	/**
	 * False by default, so properties of referenced basedata are left out unless this is set.
	 */
	private boolean includeBDRefProp;
	private Set<Class<?>> invalidClassTypes = new HashSet<>();

	public boolean isIncludeBDRefProp() {
		return includeBDRefProp;
	}

	public void setIncludeBDRefProp(boolean includeBDRefProp) {
		this.includeBDRefProp = includeBDRefProp;
	}

	/**
	 * A type added twice is kept once.
	 */
	public void addInvalidClassTypes(Class<?> type) {
		invalidClassTypes.add(type);
	}
}
