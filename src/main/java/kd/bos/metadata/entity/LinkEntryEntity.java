package kd.bos.metadata.entity;

/**
 * The link table of a bill's or entry's rows (see LinkSetItem): a row per source row a row was
 * made from, keyed by FLinkId under the linked row's key.
 */
public class LinkEntryEntity extends EntryEntity {

	public LinkEntryEntity() {
		// Link rows are keyed by FLinkId instead of the entry default FEntryId.
		setEntryPkFieldName("FLinkId");
	}
}
