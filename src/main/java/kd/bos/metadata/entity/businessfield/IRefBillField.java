package kd.bos.metadata.entity.businessfield;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.RefProp;
import kd.bos.metadata.entity.RuntimeEntityMeta;

/**
 * A field referencing a bill entity (by its design id): the properties it loads from it and the
 * filter on the bills it offers.
 */
public interface IRefBillField {

	String getKey();

	String getBillEntityId();

	List<RefProp> getRefProps();

	FilterCondition getFilter();

	BasedataTypeEnum getBasedataTypeEnum();

	String getNumberProp();

	String getDisplayProp();

	String getEditSearchProp();

	RuntimeEntityMeta createRuntimeEntityMeta();

	default List<String> getRuntimeRefProps() {
		// Uses the same parsing as basedata fields, so format strings behave alike for bill and
		// basedata references.
		return IBasedataField.runtimeRefProps(getRefProps(), getNumberProp(), getDisplayProp(), getEditSearchProp());
	}

	/**
	 * Adds the bill entity id and the properties loaded from it.
	 */
	default void addRefBill(Map<String, Set<String>> refObjectProps) {
		if (StringUtils.isNotBlank(getBillEntityId())) {
			// A blank bill entity id adds nothing; fields referencing the same bill entity share
			// one property set.
			refObjectProps.computeIfAbsent(getBillEntityId(), k -> new HashSet<>()).addAll(getRuntimeRefProps());
		}
	}

	default void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
		// Adds nothing when the filter has no expression.
		IBasedataField.addFieldFilter(this::createRuntimeEntityMeta, getKey(), getFilter(), metas);
	}
}
