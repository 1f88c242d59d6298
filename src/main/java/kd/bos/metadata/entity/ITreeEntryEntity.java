package kd.bos.metadata.entity;

/**
 * An entry whose rows form a tree: each row holds its parent row's id in a column of its own.
 */
public interface ITreeEntryEntity {

	/**
	 * The column holding each row's parent row id, e.g. FParentId.
	 */
	String getEntryParentPkFieldName();
}
