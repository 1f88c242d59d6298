package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * The store's plug-in for a model type: it saves the runtime metadata built from design metadata,
 * and takes part in reading and deleting it. Got from MetadataServicePlugInProxy.create(modelType).
 */
public interface IMetadataDaoPlugIn {

	/**
	 * The app group whose tables are read and written; blank for the base tables.
	 */
	void setAppGroup(String appGroup);

	/**
	 * Builds and saves the runtime metadata of the given design metadata.
	 */
	void saveRuntimeMeta(AbstractMetadata[] metadatas);

	/**
	 * Builds and saves the runtime metadata; a draft save is not stopped by build errors.
	 */
	void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas);

	/**
	 * Fills the texts of the other languages into a metadata read for runtime; ids are the ids it
	 * was read from, the metadata's own last.
	 */
	void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime, List<String> ids);

	/**
	 * Called once a metadata is read, before its texts are filled.
	 */
	default void afterReadMeta(AbstractMetadata meta) {
	}

	/**
	 * Saves what the model keeps beside the design rows.
	 */
	default void save(AbstractMetadata[] metadatas) {
	}

	/**
	 * Adjusts a design row before it is saved.
	 */
	default void setDesignMeta(AbstractMetadata metadata, DesignMeta designMeta) {
	}

	/**
	 * Clears the parent id of the root's children, so that versions compare alike.
	 */
	default void clearRootChildenParentId(AbstractMetadata metadata) {
	}

	/**
	 * Alters the data tables after the runtime metadata is saved.
	 */
	default void builderSchemaAfterSave() {
	}

	/**
	 * The extensions of the metadata in the tree, parents first, leaving out withoutIds (and adding
	 * the ids it leaves out to it); none by default.
	 */
	default List<ExtMetadataNode> loadExtendNode(IDataEntityType designerMetaType, MetadataTree tree, Set<String> withoutIds) {
		// A new list each call, so callers may add to it without touching the default.
		return new ArrayList<>();
	}

	default List<ErrorInfo> getBuildErrors(AbstractMetadata[] metadatas) {
		// No errors by default, so nothing stops the save.
		return new ArrayList<>();
	}

	/**
	 * Deletes what the model keeps for the metadata beside its design rows.
	 */
	default void delete(String id) {
	}
}
