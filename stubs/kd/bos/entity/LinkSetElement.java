// Small stand-in for the platform's kd.bos.entity.LinkSetElement, written from this module's calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bill's runtime link set: the table tracking the bills it links to, and one map per linked entry
 * (its keys and table). A bill without a link set has the empty element.
 */
public class LinkSetElement {

	private String trackerTable;
	private List<Map<String, Object>> items = new ArrayList<>();

	public String getTrackerTable() {
		return trackerTable;
	}

	public void setTrackerTable(String trackerTable) {
		this.trackerTable = trackerTable;
	}

	public List<Map<String, Object>> getItems() {
		return items;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}
}
