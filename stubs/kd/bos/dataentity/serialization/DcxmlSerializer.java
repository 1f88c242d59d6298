// Small stand-in for the platform's kd.bos.dataentity.serialization.DcxmlSerializer, written from this module's calls.
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import kd.bos.dataentity.DefaultSyncFunction;
import kd.bos.dataentity.ListSync;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.exception.SerializationException;
import kd.bos.dataentity.metadata.DataEntityTypeFlag;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.SimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;

/**
 * Writes an object graph as XML and reads it back. An object is an element named by its bound type
 * name, holding an element per property: a simple value as text, a complex value as the object's
 * element, a collection as one element per item. Written against a base object of the same type,
 * only the differences are written, marked by the attribute action (edit, setnull, reset, remove),
 * with collection items found by their key (attribute oid); read onto a base, they are applied to
 * it. One instance reads one document at a time.
 */
public class DcxmlSerializer extends DcSerializer {

	private static final String ACTION = "action";
	private static final String OID = "oid";
	private static final String INDEX = "index";
	private static final String EDIT = "edit";
	private static final String SETNULL = "setnull";
	private static final String RESET = "reset";
	private static final String REMOVE = "remove";

	private boolean colloctionIgnorePKValue;
	private boolean indent;
	private boolean newlines;
	private final Map<Class<?>, Tuple<IBindToStringFunc, Boolean>> toStringFuncs = new HashMap<>();
	private final Map<Class<?>, IBindEqualsFunc> equalsFuncs = new HashMap<>();
	private Deque<ISupportInitialize> initializing;

	public DcxmlSerializer(DcBinder binder) {
		super(binder);
	}

	/**
	 * When true, collection items read are added without looking for an item of the same key.
	 */
	public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
		this.colloctionIgnorePKValue = colloctionIgnorePKValue;
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setNewlines(boolean newlines) {
		this.newlines = newlines;
	}

	public String serializeToString(Object currentEntity, Object baseEntity) {
		if (currentEntity == null) {
			throw new IllegalArgumentException("currentEntity");
		}
		Document doc = DocumentHelper.createDocument();
		writeObject(doc, currentEntity, baseEntity);
		StringWriter out = new StringWriter();
		try {
			XMLWriter writer = new XMLWriter(out, new OutputFormat(indent ? "  " : null, newlines, "UTF-8")) {
				@Override
				protected String escapeElementEntities(String text) {
					// A carriage return would become a line feed when read back.
					return super.escapeElementEntities(text).replace("\r", "&#13;");
				}
			};
			writer.write(doc);
			writer.flush();
		} catch (IOException e) {
			throw new OrmException("serializeToString", e.getMessage(), e);
		}
		return out.toString();
	}

	public Object deserializeFromString(String xml, Object baseEntity) {
		Document doc;
		try {
			doc = SAXReader.createDefault().read(new StringReader(xml));
		} catch (DocumentException e) {
			throw new SerializationException("deserializeFromString", e.getMessage(), null, e);
		}
		initializing = new ArrayDeque<>();
		Object result = readObject(doc.getRootElement(), null, baseEntity);
		while (!initializing.isEmpty()) {
			initializing.pop().endInit();
		}
		return result;
	}

	private IDataEntityType typeOf(Object entity) {
		IDataEntityType dt = getBinder().tryBindToType(entity.getClass().getSimpleName(), null);
		return dt != null ? dt : getBinder().getDataEntityType(entity);
	}

	private Element writeObject(Branch parent, Object entity, Object base) {
		DcBinder binder = getBinder();
		IDataEntityType dt = typeOf(entity);
		Element el = parent.addElement(binder.bindToName(dt));
		for (Map.Entry<String, String> a : binder.getDataEntityAttributes(entity).entrySet()) {
			el.addAttribute(a.getKey(), a.getValue());
		}
		Object compareTo = base != null && dt.equals(typeOf(base)) ? base : null;
		if (compareTo != null) {
			el.addAttribute(ACTION, EDIT);
		}
		if (dt.getFlag() != DataEntityTypeFlag.Primitive) {
			for (IDataEntityProperty p : dt.getProperties()) {
				if (p instanceof ISimpleProperty) {
					writeSimple(el, (ISimpleProperty) p, entity, compareTo);
				} else if (p instanceof IComplexProperty) {
					writeComplex(el, (IComplexProperty) p, entity, compareTo);
				} else if (p instanceof ICollectionProperty) {
					writeCollection(el, (ICollectionProperty) p, entity, compareTo);
				}
			}
		}
		binder.writeCustomXmlProperties(el, entity, base);
		return el;
	}

	private void writeSimple(Element el, ISimpleProperty sp, Object entity, Object base) {
		Object value = sp.getValue(entity);
		boolean atDefault = !sp.shouldSerializeValue(entity);
		if (base != null ? equalsFunc(sp.getPropertyType()).equals(value, sp.getValue(base)) : atDefault) {
			return;
		}
		Element pe = el.addElement(sp.getName());
		if (value == null) {
			pe.addAttribute(ACTION, SETNULL);
		} else if (atDefault) {
			pe.addAttribute(ACTION, RESET);
		} else {
			RefObject<Boolean> isCData = new RefObject<>(false);
			String text = toText(sp, entity, value, isCData);
			if (Boolean.TRUE.equals(isCData.argvalue)) {
				pe.addCDATA(text);
			} else {
				pe.setText(text);
			}
		}
	}

	private void writeComplex(Element el, IComplexProperty cp, Object entity, Object base) {
		Object value = cp.getValue(entity);
		Object baseValue = base == null ? null : cp.getValue(base);
		if (value == null) {
			if (baseValue != null) {
				el.addElement(cp.getName()).addAttribute(ACTION, SETNULL);
			}
			return;
		}
		Element pe = el.addElement(cp.getName());
		Element ve = writeObject(pe, value, baseValue);
		if (base != null && EDIT.equals(ve.attributeValue(ACTION)) && ve.elements().isEmpty()) {
			el.remove(pe);
		}
	}

	@SuppressWarnings("unchecked")
	private void writeCollection(Element el, ICollectionProperty cp, Object entity, Object base) {
		Object value = cp.getValue(entity);
		List<Object> current = value instanceof List ? (List<Object>) value : null;
		Object baseValue = base == null ? null : cp.getValue(base);
		List<Object> baseList = baseValue instanceof List ? (List<Object>) baseValue : null;
		if (current == null) {
			if (baseList != null) {
				el.addElement(cp.getName()).addAttribute(ACTION, SETNULL);
			}
			return;
		}
		if (current.isEmpty() && (baseList == null || baseList.isEmpty())) {
			return;
		}
		Element pe = el.addElement(cp.getName());
		if (baseList == null) {
			for (Object item : current) {
				writeObject(pe, item, null);
			}
			return;
		}
		ListSync.Sync(current, baseList, new DefaultSyncFunction<Object, Object>() {
			@Override
			public boolean equals(Object s, Object t) {
				return keyOf(s).equals(keyOf(t));
			}

			@Override
			public Object create(Object s) {
				return s;
			}

			@Override
			public void add(List<Object> targetList, Object item) {
				int index = 0;
				while (current.get(index) != item) {
					index++;
				}
				writeObject(pe, item, null).addAttribute(INDEX, String.valueOf(index));
			}

			@Override
			public void update(Object s, Object t) {
				Element ie = writeObject(pe, s, t);
				if (!EDIT.equals(ie.attributeValue(ACTION))) {
					// Another type under the same key: the old item goes and the new one comes.
					pe.remove(ie);
					remove(baseList, t, 0);
					add(baseList, s);
				} else if (ie.elements().isEmpty()) {
					pe.remove(ie);
				} else {
					ie.addAttribute(OID, keyText(s));
				}
			}

			@Override
			public void remove(List<Object> targetList, Object item, int index) {
				pe.addElement(getBinder().bindToName(typeOf(item))).addAttribute(ACTION, REMOVE).addAttribute(OID, keyText(item));
			}
		}, false);
		if (pe.elements().isEmpty()) {
			el.remove(pe);
		}
	}

	private Object keyOf(Object item) {
		IDataEntityType dt = typeOf(item);
		ISimpleProperty pk = dt.getPrimaryKey();
		if (pk == null) {
			throw new OrmException("ListItemEquatable", String.format("The item type %s has no primary key.", dt.getName()));
		}
		Object key = pk.getValue(item);
		if (key == null) {
			throw new OrmException("ListItemEquatable", String.format("An item of %s has no primary key value.", dt.getName()));
		}
		return key;
	}

	private String keyText(Object item) {
		ISimpleProperty pk = typeOf(item).getPrimaryKey();
		return toText(pk, item, keyOf(item), new RefObject<>(false));
	}

	private String toText(ISimpleProperty sp, Object entity, Object value, RefObject<Boolean> isCData) {
		String text;
		if (value instanceof ILocaleValue) {
			text = toStringFunc(sp.getPropertyType(), isCData).apply(sp, entity, ((ILocaleValue<?>) value).getItem(getBinder().getLCId()));
		} else if (value instanceof Map || value instanceof List) {
			text = SerializationUtils.toJsonString(value);
		} else {
			text = toStringFunc(sp.getPropertyType(), isCData).apply(sp, entity, value);
		}
		return text == null ? "" : text;
	}

	private IBindToStringFunc toStringFunc(Class<?> type, RefObject<Boolean> isCData) {
		Tuple<IBindToStringFunc, Boolean> t = toStringFuncs.get(type);
		if (t == null) {
			IBindToStringFunc func = (sp, entity, value) -> {
				if (value == null || value instanceof String) {
					return (String) value;
				} else if (value instanceof Date) {
					return String.valueOf(((Date) value).getTime());
				} else if (value instanceof Enum) {
					return ((Enum<?>) value).name();
				}
				return (String) ConvertUtils.convert(value, String.class);
			};
			func = getBinder().bindToStringFunc(type, func, isCData);
			if (func == null) {
				throw new IllegalArgumentException("BindToStringFunc");
			}
			t = new Tuple<>(func, isCData.argvalue);
			toStringFuncs.put(type, t);
		}
		isCData.argvalue = t.item2;
		return t.item1;
	}

	private IBindEqualsFunc equalsFunc(Class<?> type) {
		IBindEqualsFunc func = equalsFuncs.get(type);
		if (func == null) {
			if (ILocaleString.class.isAssignableFrom(type)) {
				func = (c, b) -> {
					if (c == null || b == null) {
						return ObjectUtils.nullSafeEquals(c, b);
					}
					String lcId = getBinder().getLCId();
					Object ci = ((ILocaleString) c).getItem(lcId);
					Object bi = ((ILocaleString) b).getItem(lcId);
					return StringUtils.isBlank(ci) && StringUtils.isBlank(bi) || ObjectUtils.nullSafeEquals(ci, bi);
				};
			} else {
				func = ObjectUtils::nullSafeEquals;
			}
			func = getBinder().bindEqualsFunc(type, func);
			if (func == null) {
				throw new IllegalArgumentException("BindEqualsFunc");
			}
			equalsFuncs.put(type, func);
		}
		return func;
	}

	private Object readObject(Element el, IDataEntityType declared, Object entity) {
		IDataEntityType dt;
		if (entity == null) {
			dt = bindToType(el, declared);
			if (dt.getFlag() == DataEntityTypeFlag.Primitive) {
				return null;
			}
			entity = getBinder().createInstance(dt);
		} else {
			dt = getBinder().getDataEntityType(entity);
		}
		if (entity instanceof ISupportInitialize) {
			((ISupportInitialize) entity).beginInit();
			initializing.push((ISupportInitialize) entity);
		}
		for (Element child : el.elements()) {
			IDataEntityProperty p = dt.getProperties().get(child.getName());
			if (p instanceof ISimpleProperty) {
				readSimple((ISimpleProperty) p, child, entity);
			} else if (p instanceof IComplexProperty) {
				readComplex((IComplexProperty) p, child, entity);
			} else if (p instanceof ICollectionProperty) {
				readCollection((ICollectionProperty) p, child, entity);
			} else if (!getBinder().readCustomXmlProperty(child, entity)) {
				report(true, String.format("The element %s names no property of %s.", child.getName(), dt.getName()), null);
			}
		}
		return entity;
	}

	private IDataEntityType bindToType(Element el, IDataEntityType declared) {
		DcBinder binder = getBinder();
		String name = el.getName();
		Map<String, String> attributes = new HashMap<>();
		for (Attribute a : el.attributes()) {
			attributes.put(a.getName(), a.getValue());
		}
		IDataEntityType dt = binder.bindToType(name, attributes);
		if (dt == null && declared != null && (name.equals(binder.bindToName(declared)) || declared instanceof DynamicObjectType)) {
			dt = declared;
		}
		if (dt == null) {
			throw new SerializationException("bindToType", String.format("No data type is bound to %s; check the binder.", name), null, null);
		}
		return dt;
	}

	private void readSimple(ISimpleProperty sp, Element pe, Object entity) {
		String action = pe.attributeValue(ACTION);
		boolean locale = ILocaleString.class.isAssignableFrom(sp.getPropertyType());
		if (sp.getReadOnly() && !(locale && action == null && sp.getValue(entity) != null)) {
			report(true, String.format("The property %s is read-only.", sp.getName()), null);
			return;
		}
		try {
			if (SETNULL.equals(action)) {
				sp.setValue(entity, null);
			} else if (RESET.equals(action)) {
				sp.resetValue(entity);
			} else if (locale) {
				ILocaleString lv = (ILocaleString) sp.getValue(entity);
				if (lv == null) {
					lv = new LocaleString();
					sp.setValue(entity, lv);
				}
				lv.setItem(getBinder().getLCId(), pe.getText());
			} else {
				sp.setValue(entity, fromText(sp.getPropertyType(), pe.getText()));
			}
		} catch (RuntimeException e) {
			report(false, String.format("Cannot set %s of type %s to '%s': %s", sp.getName(), sp.getPropertyType().getName(),
					pe.getText(), e.getMessage()), e);
		}
	}

	private static Object fromText(Class<?> type, String text) {
		if (List.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
			return SerializationUtils.fromJsonString(text, type);
		}
		if (type == Date.class) {
			return new Date(Long.parseLong(text));
		}
		return SimpleProperty.convert(text, type);
	}

	private void readComplex(IComplexProperty cp, Element pe, Object entity) {
		Element ve = pe.elements().isEmpty() ? null : pe.elements().get(0);
		if (SETNULL.equals(pe.attributeValue(ACTION)) || ve == null) {
			if (!cp.getReadOnly()) {
				cp.setValue(entity, null);
			}
			return;
		}
		Object current = cp.getValue(entity);
		boolean merge = current != null && (EDIT.equals(ve.attributeValue(ACTION)) || cp.getReadOnly());
		Object value = readObject(ve, cp.getComplexType(), merge ? current : null);
		if (value != current && !cp.getReadOnly()) {
			cp.setValue(entity, value);
		}
	}

	@SuppressWarnings("unchecked")
	private void readCollection(ICollectionProperty cp, Element pe, Object entity) {
		if (SETNULL.equals(pe.attributeValue(ACTION))) {
			cp.setValue(entity, null);
			return;
		}
		Object value = cp.getValue(entity);
		try {
			if (value == null) {
				value = TypesContainer.createInstance(cp.getPropertyType());
				cp.setValue(entity, value);
			}
		} catch (RuntimeException e) {
			report(true, String.format("Cannot create the list of %s: %s", cp.getName(), e.getMessage()), e);
			return;
		}
		if (!(value instanceof List)) {
			report(true, String.format("The collection property %s must hold a List.", cp.getName()), null);
			return;
		}
		List<Object> list = (List<Object>) value;
		// Removals first, so the index of an added item is its place among the items that remain.
		for (Element ie : pe.elements()) {
			if (REMOVE.equals(ie.attributeValue(ACTION))) {
				int i = indexOf(list, ie.attributeValue(OID));
				if (i >= 0) {
					list.remove(i);
				} else {
					report(true, String.format("The item %s to remove from %s was not found.", ie.attributeValue(OID), cp.getName()), null);
				}
			}
		}
		for (Element ie : pe.elements()) {
			String action = ie.attributeValue(ACTION);
			if (EDIT.equals(action)) {
				int i = indexOf(list, ie.attributeValue(OID));
				if (i >= 0) {
					readObject(ie, cp.getItemType(), list.get(i));
				} else {
					report(true, String.format("The item %s to edit in %s was not found.", ie.attributeValue(OID), cp.getName()), null);
				}
			} else if (!REMOVE.equals(action)) {
				Object item = readObject(ie, cp.getItemType(), null);
				int i = colloctionIgnorePKValue ? -1 : indexOf(list, oidOf(item));
				String index = ie.attributeValue(INDEX);
				if (i >= 0) {
					list.set(i, item);
				} else if (index != null) {
					list.add(Math.min(Integer.parseInt(index), list.size()), item);
				} else {
					list.add(item);
				}
			}
		}
	}

	private int indexOf(List<Object> list, String oid) {
		for (int i = 0; oid != null && i < list.size(); i++) {
			if (oid.equals(oidOf(list.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The item's key as its oid is written, or null when it has none.
	 */
	private String oidOf(Object item) {
		ISimpleProperty pk = item == null ? null : getBinder().getDataEntityType(item).getPrimaryKey();
		Object key = pk == null ? null : pk.getValue(item);
		return key == null ? null : toText(pk, item, key, new RefObject<>(false));
	}

	private void report(boolean canIgnore, String message, RuntimeException cause) {
		SerializationException.SerializationExceptionData data = new SerializationException.SerializationExceptionData();
		data.setCanIgnore(canIgnore);
		getBinder().ThrowException(new SerializationException("DcxmlSerializer", message, data, cause));
	}
}
