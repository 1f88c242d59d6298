package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A table of an entity, a row of t_meta_entityinfo: the entity number (FID), the design id of the
 * entity (FMAINENTITYID) and of its main entity or entry (FENTITYID) with its key, the table's name
 * and id; a row whose entry is gone is kept, flagged deleted. insert marks a row not stored yet.
 */
@DataEntityTypeAttribute(tableName = "t_meta_entityinfo", dbRouteKey = "sys.meta")
public class EntityTableInfo {

	/**
	 * Each field maps to the column named in its getter's attribute.
	 */
	private String entryid;
	private String id;
	private int seq;
	private String mainentityid;
	private String entityid;
	private String entitykey;
	private String tablename;
	private long tableid;
	private boolean deleted;
	private boolean insert;

	/**
	 * FENTRYID is the primary key, so rows are matched by it, not by FID.
	 */
	@SimplePropertyAttribute(name = "entryid", alias = "FENTRYID", isPrimaryKey = true)
	public String getEntryid() {
		return entryid;
	}

	public void setEntryid(String entryid) {
		this.entryid = entryid;
	}

	@SimplePropertyAttribute(name = "id", alias = "FID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "seq", alias = "FSEQ")
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "mainentityid", alias = "FMAINENTITYID")
	public String getMainentityid() {
		return mainentityid;
	}

	public void setMainentityid(String mainentityid) {
		this.mainentityid = mainentityid;
	}

	@SimplePropertyAttribute(name = "entityid", alias = "FENTITYID")
	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	@SimplePropertyAttribute(name = "entitykey", alias = "FENTITYKEY")
	public String getEntitykey() {
		return entitykey;
	}

	public void setEntitykey(String entitykey) {
		this.entitykey = entitykey;
	}

	@SimplePropertyAttribute(name = "tablename", alias = "FTABLENAME")
	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	/**
	 * A long, and 0 when not set.
	 */
	@SimplePropertyAttribute(name = "tableid", alias = "FTABLEID")
	public long getTableid() {
		return tableid;
	}

	public void setTableid(long tableid) {
		this.tableid = tableid;
	}

	/**
	 * A row whose entry is gone keeps its table name and id, with FISDELETED set.
	 */
	@SimplePropertyAttribute(name = "deleted", alias = "FISDELETED")
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * This flag has no column attribute, so it is never stored; it only tells, in memory, a row
	 * still to be inserted from one to be updated.
	 */
	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}
}
