// Small stand-in for the platform's kd.bos.basedataref.BaseDataRefenceKey, written from this module's calls.
package kd.bos.basedataref;

/**
 * Names a basedata whose references are tracked: its route, entity, table and primary key.
 */
public class BaseDataRefenceKey {

	private String baseDBRouteKey;
	private String baseEntityKey;
	private String baseTableName;
	private String basePKFieldName;
	private int basePKFieldType;

	public void setBaseDBRouteKey(String baseDBRouteKey) {
		this.baseDBRouteKey = baseDBRouteKey;
	}

	public void setBaseEntityKey(String baseEntityKey) {
		this.baseEntityKey = baseEntityKey;
	}

	public String getBaseTableName() {
		return baseTableName;
	}

	public void setBaseTableName(String baseTableName) {
		this.baseTableName = baseTableName;
	}

	public String getBasePKFieldName() {
		return basePKFieldName;
	}

	public void setBasePKFieldName(String basePKFieldName) {
		this.basePKFieldName = basePKFieldName;
	}

	/** 0 for a string key, otherwise a long key, as the entity's pk type. */
	public int getBasePKFieldType() {
		return basePKFieldType;
	}

	public void setBasePKFieldType(int basePKFieldType) {
		this.basePKFieldType = basePKFieldType;
	}
}
