/*
 * Applies a tree of change nodes onto an entity graph, creating, editing, clearing or removing
 * values as each node's action says. diffMerge resolves or creates the target entity, then
 * readPropertys matches each child node to a property of the entity type and routes it to the
 * simple, complex or collection handler. The complex and collection handlers call back into
 * diffMerge for nested entities. Simple values are written through per-type setter actions that
 * are built once, cached, and may be replaced by the binder. Collection items are found by primary
 * key through a shared lookup holder and a one-entry list cache, and entities supporting
 * ISupportInitialize stay in begin-init state until endInitialize is called.
 */
package kd.bos.metadata.vercompare;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.SerializationException;
import kd.bos.dataentity.metadata.DataEntityTypeFlag;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcAction;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.ISetJsonValueAction;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.DateConverter;

/**
 * Holds mutable state across one read (the init stack, the setter cache, the last-list cache and
 * the lookup holder) with no synchronization.
 */
class DcTreeSerializerReadImplement
{
  private static final Log logger = LogFactory.getLog(DcTreeSerializerReadImplement.class);
  private static final String BOS_METADATA = "bos-metadata";
  private static final String STRING = "??????";
  private static final String ZH_CN = "zh-CN";
  private DcBinder binder;
  /**
   * When false, a LocaleString node holds plain text for the binder's current locale; when true,
   * it holds a JSON object of locale-to-text entries.
   */
  private boolean localeValueFull;
  /**
   * Set only through the three-argument constructor; false by default, so added items are checked
   * against existing primary keys.
   */
  private boolean collIgnorePKValue;
  /**
   * When true, remove actions on collection items are skipped entirely.
   */
  private boolean onlyLocaleValue;
  /**
   * When true, properties flagged as DB-ignored are skipped while reading.
   */
  private boolean needDBIgnore;
  /**
   * Together with lastColProperty and lastColEntity, a one-entry cache for safeGetList, matched by
   * reference identity.
   */
  private List<?> lastList;
  private ICollectionProperty lastColProperty;

  public DcTreeSerializerReadImplement(DcBinder binder, boolean localeValueFull)
  {
    // The binder is used by nearly every step (type binding, instance creation, error reporting),
    // so a null one is rejected up front.
    if (binder == null) {
      throw new IllegalArgumentException("binder");
    }
    this.binder = binder;
    this.localeValueFull = localeValueFull;
    this.supportInitializeObjects = new Stack();
    this.setValueActionsCache = new HashMap(10);
  }
  private Object lastColEntity;
  /**
   * Entities whose beginInit has been called, in visit order; endInitialize drains them in
   * reverse.
   */
  private Stack<ISupportInitialize> supportInitializeObjects;
  /**
   * Setter actions keyed by exact property class, built on first use by createSetValueAction.
   */
  private HashMap<Class<?>, ISetJsonValueAction> setValueActionsCache;

  /**
   * When collIgnorePKValue is true, added collection items are appended without checking for an
   * existing primary key.
   */
  public DcTreeSerializerReadImplement(DcBinder binder, boolean collIgnorePKValue, boolean localeValueFull)
  {
    this(binder, localeValueFull);
    this.collIgnorePKValue = collIgnorePKValue;
  }

  public boolean isOnlyLocaleValue() {
    return this.onlyLocaleValue;
  }

  public void setOnlyLocaleValue(boolean onlyLocaleValue) {
    this.onlyLocaleValue = onlyLocaleValue;
  }

  public void setNeedDBIgnore(boolean needDBIgnore) {
    this.needDBIgnore = needDBIgnore;
  }

  /**
   * Returns the given entity edited in place, a new instance when entity is null, or entity
   * unchanged when the node is not complex. With a null entity the type comes from the node name
   * via bindToType, falling back to dt; with a non-null entity the binder derives the type from
   * the entity and dt is ignored. A Primitive type gets no instance, so null is returned for it.
   */
  public Object diffMerge(DcTreeNode dcTreeNode, IDataEntityType dt, Object entity)
  {
    String currentElementName = dcTreeNode.getName();
    if (!dcTreeNode.isComplexNode()) {
      return entity;
    }
    if (entity == null)
    {
      if (currentElementName != null)
        dt = bindToType(dcTreeNode, currentElementName, dt);
      if (dt.getFlag() != DataEntityTypeFlag.Primitive)
        entity = this.binder.createInstance(dt);
    }
    else dt = getDataEntityType(entity);

    // Puts the entity into begin-init state before its properties are written; endInitialize must
    // be called afterwards to finish it.
    push(entity);

    if ((dt.getFlag() != DataEntityTypeFlag.Primitive) && (dcTreeNode.isComplexNode())) {
      readPropertys(dcTreeNode, dt, entity);
    }
    return entity;
  }

  /**
   * Walks the child nodes in order, and only after all declared properties are set hands any
   * custom properties to the binder.
   */
  private void readPropertys(DcTreeNode entityNode, IDataEntityType dt, Object entity) {
    IDataEntityProperty property = null;
    if (!entityNode.isChildNodesEmpty()) {
      // Child nodes whose name is not a property of dt, or that name a property without a column
      // when needDBIgnore is on, are skipped silently.
      for (DcTreeNode propNode : entityNode.getChildNodes()) {
        property = dt.getProperties().get(propNode.getName());

        if (property == null || (this.needDBIgnore && property.isDbIgnore())) {
          continue;
        }
        // Each reader returns false when the property is not its kind or the node shape does not
        // match, so a node whose shape fits none of the property's kind falls through all three
        // and is reported as an ignorable error.
        if ((!readSimpleProperty(property instanceof ISimpleProperty ? (ISimpleProperty)property : null, propNode, entity)) && (!readComplexProperty(property instanceof IComplexProperty ? (IComplexProperty)property : null, propNode, entity)) && (!readCollectionProperty(property instanceof ICollectionProperty ? (ICollectionProperty)property : null, propNode, entity)))
        {
          SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
          exceptionData.setCanIgnore(true);
          throwXmlException("??????", String.format(ResManager.loadKDString("节点中出现的属性%s，必须是简单属性、复杂或集合属性的一种。", "DcTreeSerializerReadImplement_9", BOS_METADATA), property.getName()), exceptionData, null);
        }
      }
    }

    if (entityNode.getCustProps() != null){
    	for (Map.Entry<String,Object> entry:entityNode.getCustProps().entrySet()){
    		binder.readCustomJsonProperty(entry, entity);
    	}
    }
  }

  /**
   * A null entity, or one not implementing ISupportInitialize, is not tracked.
   */
  private void push(Object entity) {
    ISupportInitialize obj = entity instanceof ISupportInitialize ? (ISupportInitialize)entity : null;
    if (obj != null) {
      obj.beginInit();
      this.supportInitializeObjects.push(obj);
    }
  }

  private boolean readSimpleProperty(ISimpleProperty property, DcTreeNode propNode, Object entity)
  {
    // Only a simple node counts; a blank action on its current value means setvalue.
    if ((property != null) && (propNode.isSimpleNode())) {
      String action = propNode.getCurrValue().getAction();
      if (StringUtils.isBlank(action)) {
        action = "setvalue";
      }
      doSimplePropertyAction(property, propNode, action, entity);

      return true;
    }
    return false;
  }

  private void doSimplePropertyAction(ISimpleProperty property, DcTreeNode propNode, String action, Object entity)
  {
    if ("setvalue".equals(action)) {
      try {
        // Conversion failures, such as a NumberFormatException for an int property, surface here
        // as RuntimeException and are rewrapped with the property name, type and raw value.
        ISetJsonValueAction setValueAction = getSetValueAction(property.getPropertyType());
        setValueAction.apply(property, propNode, entity);
      } catch (RuntimeException ex) {
        SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();

        throwXmlException("??????", String.format(ResManager.loadKDString("在赋值%1$s:%2$s的值'%3$s'时失败，%4$s", "DcTreeSerializerReadImplement_1", BOS_METADATA), property.getName(), property.getPropertyType().getName(), propNode.getCurrValue(), ex.getMessage()), exceptionData, ex);
      }
    } else if ("reset".equals(action)) {
      // reset restores the property's own default through resetValue rather than writing null.
      property.resetValue(entity);
    } else if ("setnull".equals(action))
    {
      try {
        property.setValue(entity, null);
      }
      catch (RuntimeException ex) {
        SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();

        throwXmlException("??????", String.format(ResManager.loadKDString("在赋值%1$s:%2$s的值 Null 时失败，%3$s", "DcTreeSerializerReadImplement_2", BOS_METADATA), property.getName(), property.getPropertyType().getName(), ex.getMessage()), exceptionData, ex);
      }
    }
    else {
      SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();

      throwXmlException("??????", String.format(ResManager.loadKDString("不能识别的属性操作符%s。", "DcTreeSerializerReadImplement_3", BOS_METADATA), action), exceptionData, null);
    }
  }

  private boolean readComplexProperty(IComplexProperty property, DcTreeNode propNode, Object entity)
  {
    // A blank action on a complex node means edit.
    if (property != null && propNode.isComplexNode()) {
      String action = propNode.getAction();
      if (StringUtils.isBlank(action)) {
        action = "edit";
      }
      doComplexPropertyAction(property, propNode, action, entity);

      return true;
    }
    return false;
  }

  private void doComplexPropertyAction(IComplexProperty property, DcTreeNode propNode, String action, Object entity) {
    if ("edit".equals(action)) {
      // An edit with no children clears the value unless the property is read-only.
      if (propNode.isChildNodesEmpty())
      {
        if (!property.getReadOnly())
          property.setValue(entity, null);
      }
      else
      {
        Object currentValue = property.getValue(entity);
        // Only the first child is merged; any further children are not read.
        DcTreeNode childNode = propNode.getChildNodes().get(0);
        Object newValue = diffMerge(childNode, property.getComplexType(), currentValue);

        // If currentValue was non-null, diffMerge edited it in place and returned it, so nothing
        // is written; only a newly created value (currentValue null) is assigned, and never to a
        // read-only property.
        if ((!property.getReadOnly()) && (!ObjectUtils.nullSafeEquals(currentValue, newValue)))
          property.setValue(entity, newValue);
      }
    }
    else if ("setnull".equals(action)) {
      // setnull ignores the read-only flag, unlike edit.
      property.setValue(entity, null);
    }
    else {
      SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();

      throwXmlException("??????", String.format(ResManager.loadKDString("不能识别的属性操作符%s。", "DcTreeSerializerReadImplement_3", BOS_METADATA), action), exceptionData, null);
    }
  }

  /**
   * A collection node's own action only selects setnull or clear; any other value falls through to
   * per-item handling, where each item node carries its own action, blank meaning add.
   */
  private boolean readCollectionProperty(ICollectionProperty property, DcTreeNode propNode, Object entity)
  {
    if (property != null && propNode.isCollectionNode()) {
      String action = propNode.getAction();
      if (StringUtils.isBlank(action)) {
        action = "add";
      }

      // setnull is matched ignoring case, while clear below is matched case-sensitively.
      if (DcAction.PropertyAction_SetNull.getActionName().equalsIgnoreCase(action)) {
        property.setValue(entity, null);
        return true;
      }

      // Clear empties the existing list in place and ignores any item nodes under it; a null or
      // non-List value is left as is.
      if (DcAction.ListAction_Clear.getActionName().equals(action)) {
        Object value = property.getValue(entity);
        List lst = value instanceof List ? (List)value : null;
        if (lst != null) {
          lst.clear();
        }
        return true;
      }

      if (!propNode.isChildNodesEmpty()) {
        for (DcTreeNode itemNode : propNode.getChildNodes()) {
          action = itemNode.getAction();
          if (StringUtils.isBlank(action)) {
            action = "add";
          }
          doCollectionPropertyAction(property, itemNode, action, entity);
        }
      }

      return true;
    }

    return false;
  }

  /**
   * Handles one item node: add builds a new item, edit merges into the item found by the node's
   * item id, remove deletes that item by position.
   */
  private void doCollectionPropertyAction(ICollectionProperty property, DcTreeNode itemNode, String action, Object entity)
  {
    int index;
    if ("add".equals(action)) {
      // The new item is built before the duplicate check because findItemIndex reads the key from
      // the built item, not from the node's item id.
      Object newItem = diffMerge(itemNode, property.getItemType(), null);

      List list = safeGetList(property, itemNode.getName(), entity);
      if (list != null)
        if (this.collIgnorePKValue) {
          list.add(newItem);
        } else {
          // findItemIndex gives -1 when the item type has no key or nothing matches, and -2 when
          // the lookup fails without the binder throwing; both append. Only a match drops the new
          // item and keeps the existing one, e.g. the list holds key 5, the node adds key 5, index
          // is 0, nothing is appended.
          index = findItemIndex(property, itemNode, entity, newItem);
          if (index < 0)
            list.add(newItem);
        }
    }
    else
    {
      if ("edit".equals(action)) {
        Object findItem = null;

        // findItemRef is an out-parameter shared by every lookup on this instance, so its value is
        // read right after the call.
        index = findItemByOid(property, itemNode, entity, this.findItemRef);
        findItem = this.findItemRef.argvalue;
        // Index -2 means findItemByOid already reported the failure, so only -1 raises the
        // not-found error.
        if (index >= 0) {
          diffMerge(itemNode, property.getItemType(), findItem);
        } else if (index == -1)
        {
          SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
          exceptionData.setCanIgnore(true);
          throwXmlException("DoCollectionPropertyAction.378", ResManager.loadKDString("试图编辑的节点在现有集合中没有找到。", "DcTreeSerializerReadImplement_7", BOS_METADATA), exceptionData, null);
        }
      }
      else if ("remove".equals(action)) {
        // With onlyLocaleValue set, removals are dropped silently.
        if (!isOnlyLocaleValue()) {
          index = findItemByOid(property, itemNode, entity, this.findItemRef);
          if (index >= 0) {
            // The same property and entity as the lookup hit the list cache, so this is the list
            // the index was found in.
            List list = safeGetList(property, itemNode.getName(), entity);
            if (list != null)
              list.remove(index);
          }
          else if (index == -1) {
            SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
            exceptionData.setCanIgnore(true);
            throwXmlException("??????", ResManager.loadKDString("试图删除的节点在现有集合中没有找到。", "DcTreeSerializerReadImplement_8", BOS_METADATA), exceptionData, null);
          }
        }
      } else {
        SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
        exceptionData.setCanIgnore(true);
        throwXmlException("??????", String.format(ResManager.loadKDString("不能识别的集合操作符%s。", "DcTreeSerializerReadImplement_4", BOS_METADATA), action), exceptionData, null);
      }
    }
  }

  /**
   * Pops in LIFO order, so children pushed after their parent get endInit before it; the stack
   * ends empty, so a second call does nothing.
   */
  public void endInitialize()
  {
    while (this.supportInitializeObjects.size() > 0) {
      ISupportInitialize initObj = this.supportInitializeObjects.pop();
      initObj.endInit();
    }
  }

  /**
   * The key property comes from the new item's runtime type; its value is turned into text and
   * back into the declared item type's key type by findItemByOid. A null key becomes an empty id,
   * which findItemByOid reports as a missing id.
   */
  private int findItemIndex(ICollectionProperty property, DcTreeNode itemNode, Object entity, Object item)
  {
    ISimpleProperty pk = this.binder.getDataEntityType(item).getPrimaryKey();

    if (pk == null) {
      return -1;
    }

    Object oid = pk.getValue(item);
    String id = oid == null ? "" : oid.toString();
    return findItemByOid(property, itemNode, entity, id, this.findItemRef);
  }

  /**
   * Reused holder for the item found by findItemByOid; set to null on every path that returns a
   * negative index.
   */
  private RefObject<Object> findItemRef = new RefObject();

  /**
   * Uses the item id carried on the node itself.
   */
  private int findItemByOid(ICollectionProperty property, DcTreeNode itemNode, Object entity, RefObject<Object> item)
  {
    return findItemByOid(property, itemNode, entity, itemNode.getItemId(), item);
  }

  // Returns the item's index, -1 if it is not in the list, -2 if the lookup cannot be done.
  private int findItemByOid(ICollectionProperty property, DcTreeNode itemNode, Object entity, String id, RefObject<Object> item)
  {
    // The error goes through the binder; the null result and -2 below take effect only when the
    // binder returns instead of throwing.
    if (StringUtils.isEmpty(id)) {
      SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
      exceptionData.setCanIgnore(true);
      throwXmlException("??????", String.format(ResManager.loadKDString("试图处理节点%s没有指定id。", "DcTreeSerializerReadImplement_5", BOS_METADATA), itemNode.getName()), exceptionData, null);
      item.argvalue = null;
      return -2;
    }

    ISimpleProperty pk = property.getItemType().getPrimaryKey();
    if (pk == null) {
      SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
      // Unlike the other lookup errors, this one is marked not ignorable.
      exceptionData.setCanIgnore(false);
      throwXmlException("??????", String.format(ResManager.loadKDString("需要处理的集合%1$s其元素类型%2$s没有定义主键。", "DcTreeSerializerReadImplement_6", BOS_METADATA), property.getName(), property.getItemType().getName()), exceptionData, null);
      item.argvalue = null;
      return -2;
    }

    // The id text is converted to the declared key type so equals can match stored keys, e.g. "12"
    // for an int key becomes Integer 12.
    Object key = convertFromString(pk, entity, id);

    List<?> list = safeGetList(property, itemNode.getName(), entity);
    if (list == null) {
      item.argvalue = null;
      return -2;
    }

    for (int i = 0; i < list.size(); ++i) {
      item.argvalue = list.get(i);
      if (item.argvalue != null) {
        // Each item's key is read from its own runtime type, which can differ from the declared
        // item type.
        pk = this.binder.getDataEntityType(item.argvalue).getPrimaryKey();
        Object oid = pk.getValue(item.argvalue);
        if (oid != null && oid.equals(key)) {
          return i;
        }
      }
    }
    item.argvalue = null;
    return -1;
  }

  /**
   * The binder's mapping wins; canUseType is taken only when the binder finds nothing and either
   * the name equals the binder's name for canUseType (ignoring case if the binder does) or
   * canUseType is a DynamicObjectType, which is accepted for any name.
   */
  private IDataEntityType bindToType(DcTreeNode dcTreeNode, String name, IDataEntityType canUseType) {
    // Attributes are copied into a fresh map, so the binder never receives the node's own map and
    // an absent map becomes an empty one.
    Map attributes = new HashMap(0);
    if (dcTreeNode.getAttributes() != null) {
      attributes.putAll(dcTreeNode.getAttributes());
    }
    IDataEntityType dt = this.binder.bindToType(name, attributes);
    if ((dt == null) && (canUseType != null)) {
      String canUseTypeName = this.binder.bindToName(canUseType);
      boolean isEquals = false;
      if (this.binder.isIgnoreCase())
        isEquals = name.equalsIgnoreCase(canUseTypeName);
      else
        isEquals = name.equals(canUseTypeName);
      if ((isEquals) || ((canUseType instanceof DynamicObjectType))) {
        dt = canUseType;
      }
    }

    // Unlike the serialization errors, a failed binding throws directly instead of going through
    // the binder.
    if (dt == null) {
      throw new KDException(new ErrorCode("DcTreeSerializerReadImplement.bindToType", String.format(ResManager.loadKDString("未能找到%s对应的数据类型，请检查是否类型绑定器是否有误。", "DcTreeSerializerReadImplement_10", BOS_METADATA), name)));
    }
    return dt;
  }

  private IDataEntityType getDataEntityType(Object entity) {
    return this.binder.getDataEntityType(entity);
  }

  /**
   * Every serialization error goes through the binder, which decides whether it is thrown; callers
   * keep going after this call when it returns.
   */
  private void throwXmlException(String code, String message, SerializationException.SerializationExceptionData data, RuntimeException innerException)
  {
    this.binder.ThrowException(new SerializationException(code, message, data, innerException));
  }

  private ISetJsonValueAction getSetValueAction(Class<?> propertyType) {
    ISetJsonValueAction result = null;
    // A cached null cannot occur because createSetValueAction either returns an action or throws.
    if ((result = this.setValueActionsCache.get(propertyType)) == null) {
      result = createSetValueAction(propertyType);
      this.setValueActionsCache.put(propertyType, result);
    }
    return result;
  }

  private ISetJsonValueAction createSetValueAction(Class<?> propertyType)
  {
    ISetJsonValueAction setValueFunc = null;
    // The checks run in order and the first assignable type wins; the two LocaleString forms are
    // told apart by localeValueFull.
    if (String.class.isAssignableFrom(propertyType)) {
      setValueFunc = new ISetJsonValueAction(){
		@Override
		public void apply(ISimpleProperty sp, Object propNode,
				Object obj) {
			String strXmlValue = ((DcTreeNode) propNode).getCurrValue().getValue();
            sp.setValue(obj, strXmlValue);
		}
      };
    }
    else if ((LocaleString.class.isAssignableFrom(propertyType)) && (!this.localeValueFull))
    {
      setValueFunc = new ISetJsonValueAction() {
		@Override
		public void apply(ISimpleProperty sp, Object propNode,
				Object obj) {
			String strXmlValue = ((DcTreeNode) propNode).getCurrValue().getValue();
            // Texts for other locales are kept; only the binder's current locale entry is set,
            // creating the LocaleString if absent.
            LocaleString lv = (LocaleString)sp.getValue(obj);
            if (lv == null) {
              lv = new LocaleString();
              sp.setValue(obj, lv);
            }
            lv.setItem(binder.getLCId(), strXmlValue);
		}
      };
    }
    else if ((LocaleString.class.isAssignableFrom(propertyType)))
    {
      setValueFunc = new ISetJsonValueAction() {
		@Override
		public void apply(ISimpleProperty sp, Object propNode,
				Object obj) {
			String strXmlValue = ((DcTreeNode) propNode).getCurrValue().getValue();
            Map values = null;			
            // The text is a JSON object of locale to text, e.g. {"en":"A"} sets one entry; blank
            // text leaves the property untouched.
            if (StringUtils.isNotBlank(strXmlValue)) {
              values = SerializationUtils.fromJsonString(strXmlValue, Map.class);
            }
			if ((values != null)) {
				LocaleString val = (LocaleString) sp.getValue(obj);
				if (val == null) {
					val = new LocaleString();
					sp.setValue(obj, val);
				}

				// Entries are merged into the existing value, so locales absent from the JSON keep
				// their old text.
				for (Object entry : values.entrySet()) {
					val.setItem(((java.util.Map.Entry<String, String>)entry).getKey(),
							((java.util.Map.Entry<String, String>)entry).getValue());
				}
			}		
		}
      };
    }
    
    else if (List.class.isAssignableFrom(propertyType)) {
        setValueFunc = new ISetJsonValueAction() {
          public void apply(ISimpleProperty property, Object propNode, Object entity) {
            String strXmlValue = ((DcTreeNode)propNode).getCurrValue().getValue();
            List values = null;
            // Blank text leaves the current list in place instead of clearing it.
            if (StringUtils.isNotBlank(strXmlValue)) {
              values = SerializationUtils.fromJsonString(strXmlValue, List.class);
              property.setValue(entity, values);
            }
          }
        };
    }
    else if (Map.class.isAssignableFrom(propertyType)) {
        setValueFunc = new ISetJsonValueAction() {
          public void apply(ISimpleProperty property, Object propNode, Object entity) {
            String strXmlValue = ((DcTreeNode)propNode).getCurrValue().getValue();
            Map values = null;
            // Same rule as for lists: blank text writes nothing.
            if (StringUtils.isNotBlank(strXmlValue)) {
              values = SerializationUtils.fromJsonString(strXmlValue, Map.class);
              property.setValue(entity, values);
            }
          }
        };
    }
    else if (Enum.class.isAssignableFrom(propertyType))
    {
      setValueFunc = new ISetJsonValueAction() {
		@Override
		public void apply(ISimpleProperty property, Object propNode,
				Object obj) {
			
			String strXmlValue = ((DcTreeNode) propNode).getCurrValue().getValue();
            // The text must match a constant name exactly; anything else makes Enum.valueOf throw
            // IllegalArgumentException, which doSimplePropertyAction rewraps.
            Object v = Enum.valueOf((Class) propertyType, strXmlValue);
            property.setValue(obj, v);
		}
      };
    }
    else {
      setValueFunc = new ISetJsonValueAction(){
		@Override
		public void apply(ISimpleProperty property, Object propNode,
				Object obj) {
			String strXmlValue = ((DcTreeNode) propNode).getCurrValue().getValue();
            Object value = convertFromString(property, obj, strXmlValue);
            property.setValue(obj, value);
		}
      };
    }

    // The binder may wrap or replace the default action for this type; a null result is rejected,
    // and since this runs inside doSimplePropertyAction's try, it fails the current property
    // write.
    setValueFunc = this.binder.bindJSONReadAction(propertyType, setValueFunc);
    if (setValueFunc == null) {
      throw new IllegalArgumentException("BindReadDataAction");
    }
    return setValueFunc;
  }

  /**
   * Only the exact classes String, primitive boolean, primitive int and Date get special handling;
   * everything else, boxed Boolean and Integer included, goes through ConvertUtils. The dataEntity
   * argument is not read.
   */
  private Object convertFromString(ISimpleProperty property, Object dataEntity, String text)
  {
    if (property.getPropertyType() == String.class) {
      return text;
    }
    if (property.getPropertyType() == Boolean.TYPE) {
      // parseBoolean yields true only for "true" in any letter case; any other text, including
      // empty, gives false.
      return Boolean.valueOf(Boolean.parseBoolean(text));
    }
    if (property.getPropertyType() == Integer.TYPE) {
      return Integer.valueOf(Integer.parseInt(text));
    }
    if (property.getPropertyType() == Date.class) {
      try {
        // Digits are read as epoch milliseconds, e.g. "0" gives the epoch itself. Other text
        // registers a DateConverter with the two listed patterns in ConvertUtils' shared registry
        // and falls through to the conversion below.
        Long v = Long.valueOf(text);
        return new Date(v.longValue());
      } catch (Exception e) {
        DateConverter dateConverter = new DateConverter();

        dateConverter.setPatterns(new String[] { "yyyy-MM-dd", 
          "yyyy-MM-dd HH:mm:ss" });
        ConvertUtils.register(dateConverter, Date.class);
      }
    }

    return ConvertUtils.convert(text, property.getPropertyType());
  }

  /**
   * Repeated item nodes of one collection hit the reference-identity cache and skip the checks. On
   * a miss, a null value is created from the property type and assigned; a read-only property is
   * reported first, and creation is still attempted when the binder does not throw.
   */
  private List<?> safeGetList(ICollectionProperty property, String itemElementName, Object entity)
  {
    if ((this.lastColProperty == property) && (this.lastColEntity == entity)) {
      return this.lastList;
    }
    Object value = property.getValue(entity);
    if (value == null) {
      if (property.getReadOnly()) {
        SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
        exceptionData.setCanIgnore(true);
        throwXmlException("??????", String.format(ResManager.loadKDString("集合属性%s是只读且未初始化值，请初始化的值或提供Set功能。", "DcTreeSerializerReadImplement_11", BOS_METADATA), property.getName()), exceptionData, null);
      }

      try
      {
        value = TypesContainer.createInstance(property.getPropertyType());
        property.setValue(entity, value);
      } catch (RuntimeException ex) {
        SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
        exceptionData.setCanIgnore(true);

        throwXmlException("??????", String.format(ResManager.loadKDString("自动创建集合属性%1$s的值失败，%2$s。", "DcTreeSerializerReadImplement_12", BOS_METADATA), property.getName(), ex.getMessage()), exceptionData, ex);
      }
    }

    // A non-List value is reported; when the binder does not throw, null is cached and returned,
    // which callers treat as no list.
    List list = value instanceof List ? (List)value : null;
    if (list == null) {
      SerializationException.SerializationExceptionData exceptionData = new SerializationException.SerializationExceptionData();
      exceptionData.setCanIgnore(true);

      throwXmlException("??????", String.format(ResManager.loadKDString("集合属性%s必须支持IList接口。", "DcTreeSerializerReadImplement_13", BOS_METADATA), property.getName()), exceptionData, null);
    }

    this.lastColProperty = property;
    this.lastColEntity = entity;
    this.lastList = list;
    return list;
  }
}
