// Small stand-in for the platform's kd.bos.dataentity.serialization.DcBinder, written from this module's calls.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.SerializationException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.lang.Lang;

/**
 * Ties the names written by the serializers to data entity types, and lets a subclass change how
 * values are written, compared and read. The known types are found by their bound name.
 */
public class DcBinder {

	private final List<IDataEntityType> types = new ArrayList<>();
	private String lcId;

	public DcBinder() {
	}

	public DcBinder(Iterable<IDataEntityType> dts) {
		if (dts != null) {
			for (IDataEntityType dt : dts) {
				types.add(dt);
			}
		}
	}

	public void addDataEntityType(IDataEntityType dt) {
		types.add(dt);
	}

	public void addClass(Class<?> type) {
		types.add(OrmUtils.getDataEntityType(type));
	}

	/**
	 * The known type bound to the name, or null when there is none.
	 */
	public IDataEntityType bindToType(String name, Map<String, String> attributes) {
		for (IDataEntityType dt : types) {
			if (name.equals(bindToName(dt))) {
				return dt;
			}
		}
		return null;
	}

	/**
	 * Like bindToType, but null instead of an error when the name cannot be bound.
	 */
	public IDataEntityType tryBindToType(String name, Map<String, String> attributes) {
		try {
			return bindToType(name, attributes);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String bindToName(IDataEntityType dt) {
		return dt.getName();
	}

	public IDataEntityType getDataEntityType(Object dataEntity) {
		if (dataEntity == null) {
			return null;
		}
		if (dataEntity instanceof DynamicObject) {
			return ((DynamicObject) dataEntity).getDataEntityType();
		}
		return OrmUtils.getDataEntityType(dataEntity.getClass());
	}

	public Object createInstance(IDataEntityType dt) {
		return dt.createInstance();
	}

	/**
	 * Attributes written on the entity's node and given back to bindToType when it is read.
	 */
	public Map<String, String> getDataEntityAttributes(Object dataEntity) {
		return Collections.emptyMap();
	}

	/**
	 * Writes properties the type does not declare as child elements of the entity's element.
	 */
	public void writeCustomXmlProperties(Element element, Object currentEntity, Object baseEntity) {
	}

	/**
	 * Reads a child element that names no property of the entity; false when it is not one this
	 * binder writes.
	 */
	public boolean readCustomXmlProperty(Element element, Object entity) {
		return false;
	}

	/**
	 * Reads one of the custom properties that writeCustomXmlProperties wrote, in a diff tree.
	 */
	public void readCustomJsonProperty(Map.Entry<String, Object> entry, Object entity) {
		SerializationException.SerializationExceptionData data = new SerializationException.SerializationExceptionData();
		data.setCanIgnore(true);
		ThrowException(new SerializationException("readCustomJsonProperty",
				String.format("The custom property %s is not read by %s.", entry.getKey(), getClass().getSimpleName()), data, null));
	}

	public IBindToStringFunc bindToStringFunc(Class<?> propertyType, IBindToStringFunc func, RefObject<Boolean> isCData) {
		return func;
	}

	public IBindEqualsFunc bindEqualsFunc(Class<?> propertyType, IBindEqualsFunc func) {
		return func;
	}

	public ISetJsonValueAction bindJSONReadAction(Class<?> propertyType, ISetJsonValueAction action) {
		return action;
	}

	/**
	 * Throws the error unless its data says the reader may go on.
	 */
	public void ThrowException(SerializationException ex) {
		if (ex.getData() == null || !ex.getData().isCanIgnore()) {
			throw ex;
		}
	}

	public String getLCId() {
		return lcId == null ? Lang.get().name() : lcId;
	}

	public void setLCId(String lcId) {
		this.lcId = lcId;
	}

	/**
	 * Names are bound as they are written, case counting.
	 */
	public boolean isIgnoreCase() {
		return false;
	}

	/**
	 * Properties without a column are written too.
	 */
	public boolean getOnlyDbProperty() {
		return false;
	}

	/**
	 * A value equal to the property's default is not written.
	 */
	public boolean isSerializeDefaultValue() {
		return false;
	}
}
