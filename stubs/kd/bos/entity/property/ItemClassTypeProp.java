// Small stand-in for the platform's kd.bos.entity.property.ItemClassTypeProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The property holding which entity an item-class field refers to: the entity numbers it may take, with their entity ids.
 */
public class ItemClassTypeProp extends FieldProp {

	private List<String> baseEntityIds = new ArrayList<>();
	private Map<String, String> baseEntities;

	public ItemClassTypeProp() {
		super(String.class, Types.VARCHAR, null, "3", "combo");
	}

	/**
	 * The numbers of the entities the item-class field may refer to.
	 */
	public List<String> getBaseEntityIds() {
		return baseEntityIds;
	}

	public void setBaseEntityIds(List<String> baseEntityIds) {
		this.baseEntityIds = baseEntityIds;
	}

	/**
	 * Entity number to entity id.
	 */
	public Map<String, String> getBaseEntities() {
		return baseEntities;
	}

	public void setBaseEntities(Map<String, String> baseEntities) {
		this.baseEntities = baseEntities;
	}
}
