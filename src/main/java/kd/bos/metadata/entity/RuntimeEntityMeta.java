package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A row of an entity's runtime metadata in T_META_ENTITY: the entity's id and number, the element
 * key, the kind (RuntimeMetaType value) and the data (JSON).
 */
@DataEntityTypeAttribute(tableName = "T_META_ENTITY", dbRouteKey = "sys.meta")
public class RuntimeEntityMeta {

	private String pkId;
	private String id;
	private String number;
	private String key;
	private int type;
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
