package kd.bos.metadata.dao;

/**
 * An extension of a metadata: its id, the metadata it extends (parent) and the original metadata
 * it belongs to (master), with its XML.
 */
public class ExtMetadataNode {

	private final String masterId;
	private final String id;
	private final String parentId;
	private final String data;
	private String version;

	public ExtMetadataNode(String masterId, String id, String parentId, String data) {
		this.masterId = masterId;
		this.id = id;
		this.parentId = parentId;
		this.data = data;
	}

	public String getMasterId() {
		return masterId;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getData() {
		return data;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
