package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.LongProp;

/**
 * A whole-number field kept in a BIGINT column, such as the ids a link table records.
 */
public class BigIntField extends Field<LongProp> {

	@Override
	public int getFieldDBType() {
		// -5 is java.sql.Types.BIGINT, so the column is "BIGINT DEFAULT(0) NOT NULL" and the
		// length is unused.
		return -5;
	}

	@Override
	public String getCompareGroupID() {
		return "1";
	}

	@Override
	protected LongProp createDynamicProperty() {
		return new LongProp();
	}

	@Override
	protected String getEditorType() {
		return "integer";
	}
}
