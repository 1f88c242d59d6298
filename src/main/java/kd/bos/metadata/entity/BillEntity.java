/*
 * Describes a bill's root entity in the designer metadata. The ORM serialises each annotated
 * getter as a simple value, a nested LinkSet object or a list of CertRule or OrgRelationConfig
 * items. Overriding createDataEntityType makes buildDataEntityType produce a BillEntityType, and
 * BaseEntity overrides it again.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertRule;
import kd.bos.entity.property.org.OrgRelationConfig;

/**
 * The root entity of a bill: its bill number field, entity-type column, link set, signature rules,
 * organisation relations and bill parameter (JSON).
 */
public class BillEntity extends MainEntity {

	private String billNo;
	private String entityTypeId;
	/**
	 * JSON text kept as a plain string that nothing here parses.
	 */
	private String billParameter;
	/**
	 * Null until set, since there is no default LinkSet.
	 */
	private LinkSet linkSet;
	/**
	 * Both lists start empty rather than null, so a new bill can be iterated without a check,
	 * though a setter can still store null.
	 */
	private List<CertRule> signField = new ArrayList<>();
	private List<OrgRelationConfig> orgRelationConfigList = new ArrayList<>();

	/**
	 * The key of the bill number field.
	 */
	@SimplePropertyAttribute(name = "BillNo")
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/**
	 * The column holding each row's entity type number.
	 */
	@SimplePropertyAttribute(name = "EntityTypeId")
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	@SimplePropertyAttribute(name = "BillParameter")
	public String getBillParameter() {
		return billParameter;
	}

	public void setBillParameter(String billParameter) {
		this.billParameter = billParameter;
	}

	@ComplexPropertyAttribute(name = "LinkSet")
	public LinkSet getLinkSet() {
		return linkSet;
	}

	public void setLinkSet(LinkSet linkSet) {
		this.linkSet = linkSet;
	}

	@CollectionPropertyAttribute(name = "SignField", collectionItemPropertyType = CertRule.class)
	public List<CertRule> getSignField() {
		return signField;
	}

	public void setSignField(List<CertRule> signField) {
		this.signField = signField;
	}

	@CollectionPropertyAttribute(name = "OrgRelationConfigList", collectionItemPropertyType = OrgRelationConfig.class)
	public List<OrgRelationConfig> getOrgRelationConfigList() {
		return orgRelationConfigList;
	}

	public void setOrgRelationConfigList(List<OrgRelationConfig> orgRelationConfigList) {
		this.orgRelationConfigList = orgRelationConfigList;
	}

	/**
	 * Only the class of the runtime type changes, and buildDataEntityType still adds the
	 * properties.
	 */
	@Override
	protected MainEntityType createDataEntityType() {
		return new BillEntityType();
	}
}
