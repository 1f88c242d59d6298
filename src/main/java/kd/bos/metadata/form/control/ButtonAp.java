/*
 * Holds a button's operation key and dropdown items and turns them into the client control map.
 * Each is added only when set, so a button without them sends no opk or dropdownItems entry;
 * BarItemAp builds on this map.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;

/**
 * A button, running the entity operation it names; a dropdown button offers more operations.
 */
public class ButtonAp extends ControlAp<Control> {

	private String operationKey;
	/**
	 * Starts as an empty list, so createControl needs no null check. The getter returns this same
	 * list, so callers add items to it directly.
	 */
	private List<DropdownItem> dropdownItems = new ArrayList<>();

	@SimplePropertyAttribute(name = "OperationKey")
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	@CollectionPropertyAttribute(name = "DropdownItems", collectionItemPropertyType = DropdownItem.class)
	public List<DropdownItem> getDropdownItems() {
		return dropdownItems;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "button");
		// A null, empty or whitespace-only key sends no opk entry.
		if (StringUtils.isNotBlank(operationKey)) {
			ctl.put("opk", operationKey);
		}
		if (!dropdownItems.isEmpty()) {
			ctl.put("dropdownItems", dropdownItems);
		}
		return ctl;
	}
}
