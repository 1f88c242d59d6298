/*
 * Maps one runtime metadata row by its column aliases. FPKID keys the row itself, while FID and
 * FNUMBER name the metadata it belongs to, so several rows, one per part key and kind, can share
 * one id.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A row of runtime metadata: the metadata's id and number, the key of the part it holds, its kind
 * (RuntimeMetaType value) and its data (JSON).
 */
public abstract class RuntimeMeta {

	private String pkId;
	private String id;
	private String number;
	private String key;
	private int type;
	/**
	 * Kept as a JSON string in FDATA; this class neither parses nor checks it.
	 */
	private String data;

	@SimplePropertyAttribute(name = "PkId", alias = "FPKID", isPrimaryKey = true)
	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	@SimplePropertyAttribute(name = "Id", alias = "FID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Number", alias = "FNUMBER")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(name = "Key", alias = "FKEY")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute(name = "Type", alias = "FTYPE")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(name = "Data", alias = "FDATA")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
