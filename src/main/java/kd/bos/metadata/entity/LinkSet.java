package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.LinkSetElement;

/**
 * A bill's link set: the tracker table recording which source bill rows (FS...) each target bill
 * row (FT...) was made from, and the link tables of its entities.
 */
public class LinkSet {

	/**
	 * Source table and bill ids, then target table, bill and row ids; each becomes a BIGINT field.
	 */
	private static final String[] TRACKER_COLUMNS = { "FSTableId", "FSBillId", "FTTableId", "FTBillId", "FTId" };

	private String trackerTable;
	private List<LinkSetItem> items = new ArrayList<>();

	@SimplePropertyAttribute(name = "TrackerTable")
	public String getTrackerTable() {
		return trackerTable;
	}

	public void setTrackerTable(String trackerTable) {
		this.trackerTable = trackerTable;
	}

	@CollectionPropertyAttribute(name = "Items", collectionItemPropertyType = LinkSetItem.class)
	public List<LinkSetItem> getItems() {
		return items;
	}

	public void setItems(List<LinkSetItem> items) {
		this.items = items;
	}

	public LinkSetElement buildRuntimeListSet(EntityMetadata entityMetadata) {
		LinkSetElement element = new LinkSetElement();
		element.setTrackerTable(trackerTable);
		// One runtime item per link set item, in list order.
		for (LinkSetItem item : items) {
			element.getItems().add(item.buildRuntimeItem());
		}
		return element;
	}

	/**
	 * The tracker table as the metadata of a bill with a long key and the tracker's columns; null
	 * without a tracker table.
	 */
	public EntityMetadata createTrackerMetadata() {
		if (StringUtils.isBlank(trackerTable)) {
			return null;
		}
		EntityMetadata meta = new EntityMetadata();
		BillEntity root = new BillEntity();
		root.setId(trackerTable);
		// The id is the table name as given; the key is its lower-case form.
		root.setKey(trackerTable.toLowerCase());
		root.setTableName(trackerTable);
		// Any non-zero pk type gives a long key; 0 would give a string key.
		root.setPkType(1);
		meta.getItems().add(root);
		LinkSetItem.addLongFields(root.getId(), TRACKER_COLUMNS, meta.getItems());
		// Called after the root and all fields are added, so every item is indexed.
		meta.createIndex();
		return meta;
	}
}
