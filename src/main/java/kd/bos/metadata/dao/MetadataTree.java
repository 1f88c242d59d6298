package kd.bos.metadata.dao;

import java.util.List;

/**
 * The metadata a read is built from: the ids of the metadata and its ancestors, root first. Their
 * extensions are found by these ids.
 */
public class MetadataTree {

	private final List<String> nodeIds;

	public MetadataTree(List<String> nodeIds) {
		// The list is kept as given, not copied, so later changes by the caller show here.
		this.nodeIds = nodeIds;
	}

	public List<String> getNodeIds() {
		return nodeIds;
	}
}
