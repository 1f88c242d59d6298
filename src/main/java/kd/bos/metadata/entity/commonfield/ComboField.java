/*
 * Describes a single-choice field whose choices are ComboItem objects. createEditor sends each
 * item's value and caption to the client in list order, after the base editor settings.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.property.ComboProp;

/**
 * A field whose value is one of its items.
 */
public class ComboField extends Field<ComboProp> {

	/**
	 * Starts empty, so a new field yields an empty items list in the editor rather than failing.
	 */
	private List<ComboItem> items = new ArrayList<>();

	@CollectionPropertyAttribute(name = "Items", collectionItemPropertyType = ComboItem.class)
	public List<ComboItem> getItems() {
		return items;
	}

	public void setItems(List<ComboItem> items) {
		this.items = items;
	}

	@Override
	public String getCompareGroupID() {
		return "3";
	}

	@Override
	protected ComboProp createDynamicProperty() {
		return new ComboProp();
	}

	@Override
	protected String getEditorType() {
		return "combo";
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = super.createEditor();
		List<Map<String, Object>> list = new ArrayList<>();
		// Items must not be null here. Two items with values "A" and "B" give items
		// [{v:"A",c:...},{v:"B",c:...}], in the same order.
		for (ComboItem item : items) {
			Map<String, Object> it = new HashMap<>();
			it.put("v", item.getValue());
			it.put("c", item.getCaption());
			list.add(it);
		}
		ctl.put("items", list);
		return ctl;
	}
}
