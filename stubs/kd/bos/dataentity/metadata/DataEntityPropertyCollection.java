// Small stand-in for the platform's kd.bos.dataentity.metadata.DataEntityPropertyCollection, written from this module's calls.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

/**
 * The properties of a type in order; a property is also found by its name, exactly first and then
 * without regard to case.
 */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

	private static final long serialVersionUID = 1L;

	public IDataEntityProperty get(String name) {
		IDataEntityProperty found = null;
		for (IDataEntityProperty p : this) {
			if (p.getName().equals(name)) {
				return p;
			}
			if (found == null && p.getName().equalsIgnoreCase(name)) {
				found = p;
			}
		}
		return found;
	}

	public boolean containsKey(String name) {
		return get(name) != null;
	}
}
