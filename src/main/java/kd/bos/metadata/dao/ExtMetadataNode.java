package kd.bos.metadata.dao;

/**
 * An extension of a metadata, read to be merged into it: its id and its XML.
 */
public class ExtMetadataNode {

	private final String id;
	private final String data;
	private String version;

	public ExtMetadataNode(String masterId, String id, String parentId, String data) {
		this.id = id;
		// data is the extension's XML, read over the metadata it extends.
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
