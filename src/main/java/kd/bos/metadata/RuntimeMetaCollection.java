package kd.bos.metadata;

import java.util.ArrayList;

/**
 * The runtime metadata rows built from one design metadata, in the order they were built.
 */
public class RuntimeMetaCollection<T> extends ArrayList<T> {

	/**
	 * Fixed at 1, since the class adds no state to ArrayList.
	 */
	private static final long serialVersionUID = 1L;
}
