/*
 * Configures an address field on top of the basedata field. It reports a fixed base entity id, a
 * BIGINT column type and an "address" editor type. zoneField holds a JSON map whose keys are field
 * ids, plus an optional "alias" entry. Both the server editor and the runtime property receive a
 * copy of that map with each id replaced by the field's key. setDynamicProperty adds build errors
 * when a mapped basedata or multi-select basedata field points at a base entity other than the
 * required one.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.AddressEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class AddressField extends BasedataField {

	private final static boolean FALSE = Boolean.FALSE;
	private final static String ADDRESS_CONTROL_TYPE = "address";
	private boolean viewDetail = FALSE;
	private String zoneType;
	private String zoneField;
	
	@SimplePropertyAttribute
	public String getZoneField() {
		return zoneField;
	}
	public void setZoneField(String zoneField) {
		this.zoneField = zoneField;
	}
	/**
	 * The argument is ignored, so viewDetail keeps its initial false and isViewDetail reports
	 * false.
	 */
	@Override
	public void setViewDetail(boolean viewDetail) {
		
	}
	@Override
	public boolean isViewDetail() {
		 return FALSE;
	}
	
	@Override
	public int getFieldDBType() {
		return Types.BIGINT;
	}
	
	@Override
	protected AddressEdit createServerEditor() {
			AddressEdit addressEdit = new AddressEdit();
			if(this.getZoneField() != null) {
				// Rewrites the map keys: with a field whose id is "f1" and key "province",
				// {"f1":"v","alias":"a"} becomes {"province":"v","alias":"a"}. The "alias" entry
				// is copied as is.
				Map<String,String> newValue = new HashMap<>(16);
				Map<String,String> value = SerializationUtils.fromJsonString(this.getZoneField(),HashMap.class);
				value.forEach((k,v)->{
					if(!"alias".equals(k)) {
						Field<?> field = entityMetadata.getFieldById(k);
    					newValue.put(field.getKey(), v);
					}else {
						newValue.put("alias", v);
					}
				});
				addressEdit.setZoneField(SerializationUtils.toJsonString(newValue));
			}
			return addressEdit;
	}

	@Override
	protected AddressProp createDynamicProperty() {
		AddressProp addressProp = new AddressProp();
		// Applies the same id-to-key rewrite of zoneField as createServerEditor, so the runtime
		// property and the server editor agree.
		if(this.getZoneField() != null) {
			Map<String,String> newValue = new HashMap<>(16);
			Map<String,String> value = SerializationUtils.fromJsonString(this.getZoneField(),HashMap.class);
			value.forEach((k,v)->{
				if(!"alias".equals(k)) {
					Field<?> field = entityMetadata.getFieldById(k);
					newValue.put(field.getKey(), v);
				}else {
					newValue.put("alias", v);
				}
			});
			addressProp.setZoneField(SerializationUtils.toJsonString(newValue));
		}
		return addressProp;
	}

	
	@Override
	protected void setDynamicProperty(BasedataProp prop) {
		// The inherited basedata settings are applied first; this override only adds checks on the
		// zone fields.
		super.setDynamicProperty(prop);
		if(this.getZoneField() != null) {
			Map<String,String> value = SerializationUtils.fromJsonString(this.getZoneField(),HashMap.class);
			value.forEach((k,v)->{
				
				if(!"alias".equals(k)) {
					Field<?> field = entityMetadata.getFieldById(k);
					// Each mapped field that is a BasedataField or a MulBasedataField must
					// reference the fixed base entity id written here, or a level-2 build error is
					// recorded for ZoneField.
					if((field instanceof BasedataField) && !"1TSC7NE=4=QZ".equals(((BasedataField) field).getBaseEntityId())){
						this.addBuildError(2,
								"ZoneField",
									String.format(ResManager.loadKDString("实体%1$s的字段：“%2$s”关联的“区域字段”只能选择基础资料类型为“区域(cts_zone)”的基础资料。","AddressField_1","bos-metadata"),
									this.entityMetadata.getName().toString(),
									prop.getDisplayName().getDefaultItem()));
					}
					
					if((field instanceof MulBasedataField) && !"1TSC7NE=4=QZ".equals(((MulBasedataField) field).getBaseEntityId())){
						this.addBuildError(2,
								"ZoneField",
									String.format(ResManager.loadKDString("实体%1$s的字段：“%2$s”关联的“区域字段”只能选择基础资料类型为“区域(cts_zone)”的多选基础资料。" ,"AddressField_2","bos-metadata"),
									this.entityMetadata.getName().toString(),
									prop.getDisplayName().getDefaultItem()));
					}
				}
			});
		}
	}

	@Override
	public String getBaseEntityId() {
		// A fixed id is returned, so the base entity of an address field is not configurable.
		return "164XT=U+7TY+";
	}

	@Override
	public Map<String, Object> createEditor() {
			// The keys are added after super.createEditor() builds the map, so "type" replaces
			// whatever value the parent stored.
			Map<String, Object> ctlRet = super.createEditor();
			ctlRet.put("vtb", viewDetail);
			ctlRet.put("qan", FALSE);
			ctlRet.put("type", ADDRESS_CONTROL_TYPE);
			return ctlRet;
	}
	
}
