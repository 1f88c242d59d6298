package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.RefProp;
import kd.bos.metadata.entity.RuntimeEntityMeta;

/**
 * A field referencing a basedata entity (by its design id): the properties it loads from it and
 * the filter on the data it offers.
 */
public interface IBasedataField {

	String getKey();

	String getBaseEntityId();

	List<RefProp> getRefProps();

	FilterCondition getFilter();

	BasedataTypeEnum getBasedataTypeEnum();

	String getNumberProp();

	String getDisplayProp();

	String getEditSearchProp();

	RuntimeEntityMeta createRuntimeEntityMeta();

	/**
	 * The referenced entity's properties the field loads: those its number, display and
	 * edit-search formats name, then its referenced properties.
	 */
	default List<String> getRuntimeRefProps() {
		return runtimeRefProps(getRefProps(), getNumberProp(), getDisplayProp(), getEditSearchProp());
	}

	/**
	 * Adds the base entity id and the properties loaded from it.
	 */
	default void addRefBasedata(Map<String, Set<String>> refObjectProps) {
		// A blank entity id adds nothing; the properties of several fields referencing one entity
		// merge into a single set.
		if (StringUtils.isNotBlank(getBaseEntityId())) {
			refObjectProps.computeIfAbsent(getBaseEntityId(), k -> new HashSet<>()).addAll(getRuntimeRefProps());
		}
	}

	/**
	 * Adds the field's filter, keyed by the field key, when it has one.
	 */
	default void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
		addFieldFilter(this::createRuntimeEntityMeta, getKey(), getFilter(), metas);
	}

	static void addFieldFilter(Supplier<RuntimeEntityMeta> creator, String key, FilterCondition filter, List<RuntimeEntityMeta> metas) {
		// The creator runs only when there is a filter expression, so no runtime meta is built for
		// a field without one.
		if (filter == null || StringUtils.isBlank(filter.getExpression())) {
			return;
		}
		RuntimeEntityMeta meta = creator.get();
		meta.setKey(key);
		meta.setType(RuntimeMetaType.BaseDataFilter.getValue());
		meta.setData(SerializationUtils.toJsonString(filter));
		metas.add(meta);
	}

	static List<String> runtimeRefProps(List<RefProp> refProps, String... formats) {
		// Keeps first-seen order and drops duplicates: formats "number", "name", "number" give
		// [number, name].
		Set<String> props = new LinkedHashSet<>();
		for (String format : formats) {
			// Splits on runs of characters other than letters, digits, "_" and ".";
			// "(number)name.zh" gives "", "number", "name.zh", and the leading empty token is
			// dropped below.
			for (String prop : format == null ? new String[0] : format.split("[^\\w.]+")) {
				if (!prop.isEmpty()) {
					props.add(prop);
				}
			}
		}
		for (RefProp ref : refProps == null ? new ArrayList<RefProp>() : refProps) {
			if (StringUtils.isNotBlank(ref.getName())) {
				props.add(ref.getName());
			}
		}
		return new ArrayList<>(props);
	}
}
