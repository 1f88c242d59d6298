/*
 * Builds a tree of DcTreeNode objects that records how a current data entity differs from a base
 * entity, walking the entity's metadata type property by property. diffCompare starts the walk.
 * WriteObject compares property by property when the base has the same type; otherwise it writes
 * the current entity in full, as an added item, and it recurses through complex and collection
 * properties. Collection items are paired by primary key through ListSync, whose callbacks write
 * the edited, added and removed items. String converters and equality functions come from the
 * binder and are cached per property class, and two RefObject fields are reused as out-parameters,
 * so all calls on one instance share that state.
 */
package kd.bos.metadata.vercompare;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.DefaultSyncFunction;
import kd.bos.dataentity.IListSyncFunction;
import kd.bos.dataentity.ListSync;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.DataEntityTypeFlag;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.DcAction;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.IBindEqualsFunc;
import kd.bos.dataentity.serialization.IBindToStringFunc;
import kd.bos.dataentity.serialization.ISupplier;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

import org.apache.commons.beanutils.ConvertUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class DcTreeSerializerWriteImplement
{
	private static final String BOS_METADATA = "bos-metadata";
	private static final String LIST_ITEM_EQUATABLE = "ListItemEquatable";
	
	private DcBinder binder;
	/**
	 * When false, complex (non-collection) properties are skipped in both compare and full-write
	 * mode.
	 */
	private boolean serializeComplexProperty;
	/**
	 * When true, an ILocaleValue is written as JSON holding every language; when false, only the
	 * item for the binder's current LCId is written.
	 */
	private boolean localeValueFull;
	/**
	 * Governs pruning: with true, unchanged simple properties are not written and complex nodes
	 * without children are dropped; with false, every simple property compared is written even
	 * when equal.
	 */
	private boolean onlyDiff = true;
	/**
	 * When on, properties without a column are left out, as when the binder asks for database
	 * properties only.
	 */
	private boolean needDBIgnore;
	/**
	 * Converter per property class, paired with the CDATA flag the binder set when the converter
	 * was created, so that a cache hit can restore the same flag.
	 */
	private Map<Class<?>, Tuple<IBindToStringFunc, Boolean>> convertToStrFuncCache;
	/**
	 * Equality function per property class, built once by createEqualsFunc and reused for every
	 * later property of that class.
	 */
	private Map<Class<?>, IBindEqualsFunc> equalsFuncCache;
	/**
	 * Out-parameter for WriteObjectElement. Because nested WriteObject calls overwrite it,
	 * WriteObject must read it right after WriteObjectElement returns, before recursing.
	 */
	private RefObject<DcTreeNode> entityNodeRef = new RefObject<DcTreeNode>();
	/**
	 * Shared CDATA out-flag; callers reset it to false before each conversion, so a flag left over
	 * from an earlier property does not carry forward.
	 */
	private RefObject<Boolean> isCDataRef = new RefObject<Boolean>(false);
	
	public DcTreeSerializerWriteImplement(DcBinder binder, boolean serializeComplexProperty, boolean isLocaleValueFull){
		this.binder = binder;
		this.serializeComplexProperty = serializeComplexProperty;
		this.localeValueFull = isLocaleValueFull;
		convertToStrFuncCache = new HashMap<Class<?>,Tuple<IBindToStringFunc, Boolean>>();
		equalsFuncCache = new HashMap<Class<?>, IBindEqualsFunc>();
	}
	
	/**
     * 仅处理有差异的数据，默认为true。
     */
    public boolean isOnlyDiff() {
        return onlyDiff;
    }

    public void setOnlyDiff(boolean onlyDiff) {
        this.onlyDiff = onlyDiff;
    }

    public void setNeedDBIgnore(boolean needDBIgnore) {
        this.needDBIgnore = needDBIgnore;
    }
    
    /**
     * Entry point. The root entity's node is written under a temporary document node. With
     * onlyDiff on and nothing attached there, a fresh empty node is returned; otherwise the first
     * child, the root entity's node, is returned.
     */
    public final DcTreeNode diffCompare(IDataEntityType dt, Object currentEntity,Object baseEntity){
    	DcTreeNode documentNode = new DcTreeNode();
        WriteObject(documentNode, dt, currentEntity, baseEntity, null);
        if(documentNode.isChildNodesEmpty() && onlyDiff){
        	return new DcTreeNode();
        }else{
        	return documentNode.getChildNodes().get(0);
        }
    }
    
    /**
     * Writes one entity node under parentNode and returns it. The action argument is null for a
     * root or complex value, and ListAction_Add or ListAction_Edit for a collection item.
     */
    private DcTreeNode WriteObject(DcTreeNode parentNode, IDataEntityType currentEntityType, Object currentEntity, Object baseEntity,
            DcAction action){
    	if (currentEntity == null) {
            throw new IllegalArgumentException("currentEntity");
        }
    	DcTreeNode entityNode = null;
    	// The resolved runtime type can be more specific than the declared one, and the rest of
    	// this method iterates the resolved type's properties.
    	currentEntityType = WriteObjectElement(parentNode, currentEntityType, currentEntity, baseEntity, action, entityNodeRef);
    	entityNode = entityNodeRef.argvalue;
    	// Compare mode needs a non-null base whose binder type equals the current type. For
    	// example, a base of null, or of another type, falls through to the full write below.
    	if(shouldCompare(currentEntityType, baseEntity)){
    		entityNode.setAction("edit");
    		if(currentEntityType.getFlag() != DataEntityTypeFlag.Primitive){
                for (IDataEntityProperty p : currentEntityType.getProperties()) {
                    // With binder.getOnlyDbProperty or needDBIgnore on, properties marked
                    // isDbIgnore are skipped in both modes.
                    if ((binder.getOnlyDbProperty() || needDBIgnore) && p.isDbIgnore()) {
                        continue;
                    }
                    ISimpleProperty sp = (ISimpleProperty) ((p instanceof ISimpleProperty) ? p : null);
                    if (sp != null) {
                    	WriteSimpleProperties(entityNode, sp, currentEntity, baseEntity);
                        continue;
                    }
                    IComplexProperty cpx = (IComplexProperty) ((p instanceof IComplexProperty) ? p : null);
                    // When serializeComplexProperty is off, a complex property is not written here
                    // and goes on to the collection check.
                    if (cpx != null && serializeComplexProperty) {
                    	WriteComplexProperties(entityNode, cpx, currentEntity, baseEntity);
                        continue;
                    }
                    ICollectionProperty cp = (ICollectionProperty) ((p instanceof ICollectionProperty) ? p : null);
                    if (cp != null) {
                    	WriteCollectionProperties(entityNode, cp, currentEntityType, currentEntity, baseEntity);
                    }
                }
    		
    		    // The binder writes extra values as child elements of a scratch element; these are
    		    // copied to the node only when at least one child element exists. In compare mode
    		    // this happens only for non-primitive types.
    		    org.dom4j.Element customProps = DocumentHelper.createElement("customProps");
                binder.writeCustomXmlProperties(customProps, currentEntity, baseEntity);
                Map<String,Object> custProps = getCustomProps(customProps); 
                if(!custProps.isEmpty()){
                	entityNode.setCustProps(custProps);
                }
    		}
    	}else{
    		if(currentEntityType.getFlag() != DataEntityTypeFlag.Primitive){
                for (IDataEntityProperty p : currentEntityType.getProperties()) {
                    if ((binder.getOnlyDbProperty() || needDBIgnore) && p.isDbIgnore()) {
                        continue;
                    }
                    ISimpleProperty sp = (ISimpleProperty) ((p instanceof ISimpleProperty) ? p : null);
                    if (sp != null) {
                    	WriteSimpleProperties_S(entityNode, sp, currentEntity);
                        continue;
                    }
                    IComplexProperty cpx = (IComplexProperty) ((p instanceof IComplexProperty) ? p : null);
                    if (cpx != null && serializeComplexProperty) {
                    	WriteComplexProperties_S(entityNode, cpx, currentEntity);
                        continue;
                    }
                    ICollectionProperty cp = (ICollectionProperty) ((p instanceof ICollectionProperty) ? p : null);
                    if (cp != null) {
                    	WriteCollectionProperties_S(entityNode, cp, currentEntity);
                    }
                }
    		}
    		// In full-write mode, custom properties are collected whatever the type flag, and the
    		// binder still receives baseEntity, which may be null.
    		org.dom4j.Element customProps = DocumentHelper.createElement("customProps");
            binder.writeCustomXmlProperties(customProps, currentEntity, baseEntity);
            Map<String,Object> custProps = getCustomProps(customProps); 
            if(!custProps.isEmpty()){
            	entityNode.setCustProps(custProps);
            }
    	}
    	return entityNode;
    }
    
    /**
     * Flattens the direct child elements into element name to text; attributes and deeper children
     * are ignored. If two children share a name, the later text overwrites the earlier one.
     */
    private Map<String,Object> getCustomProps(org.dom4j.Element element){
    	List<Element> elements = element.elements();
    	Map<String,Object> customProps = new HashMap<String,Object>(16);
    	for(Element ele : elements){
    		String name = ele.getName();
    		String text = ele.getText();
    		customProps.put(name, text);
    	}
    	return customProps;
    }
    
    /**
     * Creates the entity node under parentNode and fills in attributes, item id, item name and
     * action, then returns the type actually used, so that the caller iterates the properties of
     * the runtime type.
     */
    private IDataEntityType WriteObjectElement(DcTreeNode parentNode, IDataEntityType dt, Object entity, Object baseEntity,
            DcAction action, RefObject<DcTreeNode> serObj){
    	// A type resolved from the runtime object replaces the declared dt when the two differ,
    	// for instance when a list declares a base item type but holds a subtype.
    	IDataEntityType newDt = getDataEntityType(entity);
    	if(newDt != null && !newDt.equals(dt)){
    		dt = newDt;
    	}
    	DcTreeNode entityNode = parentNode.addComplexNode(binder.bindToName(dt), dt.getDisplayName());
    	if(dt == null){
        	throw new ORMDesignException(
                    "??????",
                    String.format(
                        ResManager.loadKDString("实体%s必须实现IDataEntityBase才能进行序列化操作。",
                            "DcTreeSerializerWriteImplement_0", BOS_METADATA), entity.getClass().getName()));
        }
        // The node is handed back through serObj because the method's return value is taken up by
        // the resolved type.
        serObj.argvalue = entityNode;
        Map<String, String> attributes = binder.getDataEntityAttributes(entity);
        entityNode.putAttributes(attributes);
       
        ISimpleProperty pk = dt.getPrimaryKey();
        String pkValue = null;
        if (pk != null) {
            Object pkTemp = pk.getValue(entity);
            if (pkTemp != null) {
                // The item id is the primary key converted to text; it stays null when the type
                // has no primary key or its value is null.
                pkValue = convertToString(pk, entity, pkTemp);
            }
        }
        // No base and no action means a root or complex value that exists only on the current
        // side, so it is treated as added.
        if (baseEntity == null && action == null) {
            action = DcAction.ListAction_Add;
        }
        // Add is never written as a node action; only other actions, such as Edit from a
        // collection update, are stored. The assertion requiring a key runs only when assertions
        // are enabled in the JVM.
        if (action != null && !DcAction.ListAction_Add.equals(action)) {
            entityNode.setAction(action.getActionName());
            assert (StringUtils.isNotEmpty(pkValue));
        }
        entityNode.setItemId(pkValue);
        // 标识行
        IDataEntityProperty nameProp = dt.getProperties().get("Name");
        if (nameProp instanceof ISimpleProperty) {
            entityNode.setItemName(convertToString((ISimpleProperty) nameProp, entity, nameProp.getValue(entity)));
        }
        return dt;
    }
    
    /**
     * 写入简单类型属性。
     * 
     * @param entityNode
     * @param property
     * @param currentEntity
     * @param baseEntity
     */
    private void WriteSimpleProperties(DcTreeNode entityNode, ISimpleProperty property,Object currentEntity,Object baseEntity){
        
        Object currentValue = property.getValue(currentEntity);
        Object baseValue = property.getValue(baseEntity);
        // The equality function depends on the declared property class, not on the runtime value,
        // so for example two byte[] values are compared element by element.
        IBindEqualsFunc equalsFunc = getEqualsFunc(property.getPropertyType());
        boolean isEquals = equalsFunc.equals(currentValue, baseValue);
        // Example: with onlyDiff true, current "A" and base "A" write nothing; current "B" and
        // base "A" write a node with action edit, base value "A" and current value "B".
        if (!isEquals || !onlyDiff) {
            
            DcTreeNode propNode = entityNode.addSimplePropNode(property.getName(), property.getDisplayName());
            propNode.setAction("edit");
            // The flag is reset here and not reset between the two conversions below, which share
            // the same property class and so get the same cached flag.
            isCDataRef.argvalue = false;
            
            String baseValueToString = convertToString(property, currentEntity, baseValue, isCDataRef);
            DcTreeNode.PropValue basePropValue = new DcTreeNode.PropValue(baseValueToString == null ? "" :  baseValueToString);
                
            // A null is kept apart from an empty string by the setnull action, because both are
            // stored as the text "".
            if(baseValue == null){
            	basePropValue.setAction("setnull");
            }
            else if (!binder.isSerializeDefaultValue() && !property.shouldSerializeValue(baseEntity)) {
                basePropValue.setAction("reset");
            }
            propNode.setBaseValue(basePropValue);
            
            String currValueToString = convertToString(property, currentEntity, currentValue, isCDataRef);
            DcTreeNode.PropValue currPropValue = new DcTreeNode.PropValue(currValueToString == null ? "" :  currValueToString);
            
            if(currentValue == null){
            	currPropValue.setAction("setnull");
            }
            else if (!binder.isSerializeDefaultValue() && !property.shouldSerializeValue(currentEntity)) {
                currPropValue.setAction("reset");
            }
            propNode.setCurrValue(currPropValue);
        }
    }

    /**
     * 全量写入简单类型属性。
     * 
     * @param entityNode
     * @param property
     * @param entity
     */
    private void WriteSimpleProperties_S(DcTreeNode entityNode, ISimpleProperty property,Object entity){
    	// Writes only the current value. A property is skipped when it holds a value that should
    	// not be serialized, unless the binder serializes defaults.
    	if (binder.isSerializeDefaultValue() || property.shouldSerializeValue(entity)) {
        	DcTreeNode propNode = entityNode.addSimplePropNode(property.getName(), property.getDisplayName());
        	
        	// The PropValue is attached before the value is set, so a null value still produces a
        	// node carrying the setnull action and no text.
        	propNode.setCurrValue(new DcTreeNode.PropValue());
        	Object value = property.getValue(entity);
        	if(null == value){
        		propNode.getCurrValue().setAction("setnull");
        	}else{
        		isCDataRef.argvalue = false;
        	    String valueToString = convertToString(property, entity, value, isCDataRef);
        	    valueToString = valueToString == null ? "" : valueToString;
        	    propNode.getCurrValue().setValue(valueToString);
        	}
        }
    }
    
    /**
     * 写入复杂类型属性。
     * 
     * @param entityNode
     * @param property
     * @param currentEntity
     * @param baseEntity
     */
    private void WriteComplexProperties(DcTreeNode entityNode, IComplexProperty property, Object currentEntity, Object baseEntity){
        
        Object currentValue = property.getValue(currentEntity);
        Object baseValue = property.getValue(baseEntity);
        if (currentValue == null) {
            if (baseValue != null) {
            	DcTreeNode propNode = entityNode.addComplexNode(property.getName(), property.getDisplayName());
            	propNode.setAction("setnull");
            }
        } else {
        	DcTreeNode propNode = entityNode.addComplexNode(property.getName(), property.getDisplayName());
            DcTreeNode propValueNode = WriteObject(propNode, property.getComplexType(), currentValue, baseValue, null);
            // The property node takes the child's action: edit when compared, or none when written
            // in full as added.
            propNode.setAction(propValueNode.getAction());
            // With onlyDiff, a complex value that produced no child nodes is dropped, so unchanged
            // nested objects leave no trace in the tree.
            if(propValueNode.isChildNodesEmpty() && onlyDiff){
            	entityNode.remove(propNode);
        	}
        }
    }
    
    /**
     * 写入集合属性。
     * 
     * @param entityNode
     * @param property
     * @param currentEntityType
     * @param currentEntity
     * @param baseEntity
     */
    private void WriteCollectionProperties(DcTreeNode entityNode, final ICollectionProperty property,
            final IDataEntityType currentEntityType, Object currentEntity, Object baseEntity) {
        
        Object currentValue = property.getValue(currentEntity);
        Object baseValue = property.getValue(baseEntity);
        if (currentValue == null) {
            if (baseValue != null) {
            	WriteRemoveCollectionProperty(entityNode, property, baseValue);
            }
        } else {
            if (baseValue == null) {
            	 WriteCollectionProperty(entityNode, property, currentValue);
            } else {
                // The message is built lazily and is only formatted when an error is actually
                // raised.
                final ISupplier<String> getMessage = new ISupplier<String>() {
                    @Override
                    public String get() {
                        return String.format(
                            ResManager.loadKDString("在序列化对象%1$s的集合属性%2$s时%3$s",
                                "DcTreeSerializerReadImplement_02", BOS_METADATA), currentEntityType.getName(),
                            property.getName(), "，");
                    }
                };

                final List<Object> currentList = (List<Object>) (currentValue instanceof List ? currentValue : null);
                if (currentList == null) {
                    throw new OrmException("WriteCollectionProperties", String.format(
                        ResManager.loadKDString("%1$s发现其(当前列表)属性的返回类型%2$s不支持IEnumerable接口。",
                            "DcTreeSerializerReadImplement_03", BOS_METADATA), getMessage.get(),
                        property.getPropertyType().getName()));
                }
                
                final List<Object> baseList = (List<Object>) (baseValue instanceof List ? baseValue : null);
                if (baseList == null) {
                    throw new OrmException("WriteCollectionProperties", String.format(
                        ResManager.loadKDString("%1$s发现其（基列表）属性的返回类型%2$s不支持IEnumerable接口。",
                            "DcTreeSerializerReadImplement_04", BOS_METADATA), getMessage.get(),
                        property.getPropertyType().getName()));
                }
                
                // The collection node is added first so that the sync callbacks can attach item
                // nodes to it; it is removed again below if no callback wrote anything.
                final DcTreeNode collectionPropNode = entityNode.addCollectionNode(property.getName(), property.getDisplayName());
                collectionPropNode.setAction("edit");
                
                // ListSync pairs current items with base items through equals (same primary key),
                // then calls update for each pair, add for current-only items and remove for
                // base-only items. Each callback writes a node instead of changing a list.
                IListSyncFunction<Object, Object> syncFunc = new DefaultSyncFunction<Object, Object>() {
                    @Override
                    public boolean equals(Object s, Object t) {
                        return listItemEquatable(currentList, baseList, s, t, getMessage);
                    }

                    @Override
                    public void update(Object s, Object t) {
                        WriteEditObject(collectionPropNode, property.getItemType(), s, t);
                    }

                    @Override
                    public void add(List<Object> col, Object item) {
                    	WriteAddObject(collectionPropNode, property.getItemType(), item);
                    }

                    @Override
                    public Object create(Object o) {
                        // Items are written as they are, so the item passed to add is the current
                        // list's own object.
                        return o;
                    }

                    @Override
                    public void remove(List<Object> col, Object item, int index) {
                    	WriteRemoveObject(collectionPropNode, item);
                    }
                };

                // Both lists are only read by the callbacks; the result is the set of item nodes
                // under collectionPropNode.
                ListSync.Sync(currentList, baseList, syncFunc, false);
                if(collectionPropNode.isChildNodesEmpty()){
                	entityNode.remove(collectionPropNode);
                }
            }
        }
    }
    
    /**
     * 
     * 序列化编辑对象后如果该对象节点不包含子节点，就从集合属性节点移除
     */
    private void WriteEditObject(DcTreeNode collectionPropNode, IDataEntityType currentEntityType, Object currentEntity, Object baseEntity){
    	 // 有差异的明细类型的属性值就需要重新做一次值判断。
        DcTreeNode val = WriteObject(collectionPropNode, currentEntityType, currentEntity, baseEntity,
            DcAction.ListAction_Edit);
        if (!IsNeedWrite(val)) {
        	collectionPropNode.remove(val);
        }
    }
    
    /**
     * 节点只有存在子节点才需要序列化输出。
     */
    private boolean IsNeedWrite(DcTreeNode val) {
        return !val.isChildNodesEmpty();
    }
    
    /**
     * Passing a null base makes shouldCompare false, so the new item is written in full.
     */
    private void WriteAddObject(DcTreeNode collectionPropNode, IDataEntityType currentEntityType, Object currentEntity){
    	 WriteObject(collectionPropNode, currentEntityType, currentEntity, null, DcAction.ListAction_Add);
    }
    
    /**
     * Writes a stub node for a base-only item with action remove, its primary key as item id and
     * Name if present; no other property is written. Items whose type cannot be resolved are
     * skipped.
     */
    private void WriteRemoveObject(DcTreeNode collectionPropNode, Object t){
    	 IDataEntityType dt = getDataEntityType(t);
         if (dt != null) {
             ISimpleProperty pk = dt.getPrimaryKey();
             DcTreeNode item = collectionPropNode.addComplexNode(binder.bindToName(dt),dt.getDisplayName());
             item.setAction("remove");
             item.setItemId(convertToString(pk, t, pk.getValue(t)));
             IDataEntityProperty nameProp = dt.getProperties().get("Name");
             if (nameProp instanceof ISimpleProperty) {
            	 item.setItemName(convertToString((ISimpleProperty) nameProp, t, nameProp.getValue(t)));
             }
         }
    }
    
    /**
     * Full-write counterpart: every item of the collection is written as added, with no base to
     * compare against.
     */
    private void WriteCollectionProperties_S(DcTreeNode entityNode, final ICollectionProperty property, Object entity){
    	 WriteCollectionProperty(entityNode, property, property.getValue(entity));
    }
    
    /**
     * A value that is null, not a List, or empty produces no collection node at all.
     */
    private void WriteCollectionProperty(DcTreeNode entityNode, final ICollectionProperty property, Object value){
    	List<?> listValue = (List<?>) (value instanceof List ? value : null);
        if (listValue != null && listValue.size() > 0) {
            DcTreeNode collectionPropNode = 
            		entityNode.addCollectionNode(property.getName(), property.getDisplayName());
            for (Object item : listValue) {
            	// Each item is given a null base, so WriteObject takes the full-write path for it.
            	WriteObject(collectionPropNode, property.getItemType(), item, null, DcAction.ListAction_Add);
            }
        }
    }
    
    /**
     * Lists every base item as removed when the current side has no collection.
     */
    private void WriteRemoveCollectionProperty(DcTreeNode entityNode, final ICollectionProperty property, Object baseValue){
    	List<?> listValue = (List<?>) (baseValue instanceof List ? baseValue : null);
        if (listValue != null && listValue.size() > 0) {
            DcTreeNode collectionPropNode =
            		entityNode.addCollectionNode(property.getName(), property.getDisplayName());
            for (Object item : listValue) {
            	 WriteRemoveObject(collectionPropNode, item);
            }
        }
    }
    
    /**
     * 全量写入复杂类型属性。
     * 
     * @param entityNode
     * @param property
     * @param entity
     */
    private void WriteComplexProperties_S(DcTreeNode entityNode, IComplexProperty property, Object entity){
     	Object value = property.getValue(entity);
         if (value != null) {
        	 DcTreeNode propNode = entityNode.addComplexNode(property.getName(), property.getDisplayName());
        	 DcTreeNode propValueNode = WriteObject(propNode, property.getComplexType(), value, null, null);
        	 if(propValueNode.isChildNodesEmpty()){
        		 entityNode.remove(propNode);
        	 }
         }
    }
    
    /**
     * 判断一个实体数据项是否需要比较。
     * 
     * @param currentEntityType 当前数据实体项类型。
     * @param baseEntity 基线数据实体项。
     * @return <b>如果需要进行比较</b>，则为<term>true</term>；<b>否则</b>，则为<term>false</term>。
     */
    protected boolean shouldCompare(IDataEntityType currentEntityType, Object baseEntity){
        if (baseEntity != null) {
            IDataEntityType baseEntityType = binder.getDataEntityType(baseEntity);
            if (currentEntityType.equals(baseEntityType)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The binder's lookup by simple class name comes first; if it finds nothing, the binder
     * resolves the type from the object itself. A null object gives null.
     */
    private IDataEntityType getDataEntityType(Object dataEntity){
        if (dataEntity == null) {
            return null;
        }
        IDataEntityType dt = binder.tryBindToType(dataEntity.getClass().getSimpleName(), null);
        if(dt != null){
        	return dt;
        }
        return binder.getDataEntityType(dataEntity);
    }
    
    /**
     * 将指定的数据项的属性值转换为字符串。
     * 
     * @param property 需要转换的属性
     * @param dataEntity 数据实体。
     * @param value 需要转换的数据值。
     * @return 返回转换后的字符串。
     */
    protected String convertToString(ISimpleProperty property,Object dataEntity, Object value){
        // Order matters: an ILocaleValue is checked before the Map test, so it is converted as a
        // localized value and not as a plain Map.
        if (value instanceof ILocaleValue && localeValueFull) {
            return SerializationUtils.toJsonString(value);
        }
        else if (value instanceof ILocaleValue) {
            RefObject<Boolean> isCDataRef = new RefObject<Boolean>(false);
            IBindToStringFunc func = getConvertFunc(property.getPropertyType(), isCDataRef);
            String valueToString = func.apply(property, dataEntity, ((ILocaleValue) value).getItem(binder.getLCId()));
            // A missing item for the current language becomes "" instead of null.
            return valueToString == null ? "" : valueToString;
        }
        // 集合属性类型一般需要原生带出来，采用JSON存储吧
        else if (value instanceof Map<?, ?> || value instanceof List<?>) {
            return SerializationUtils.toJsonString(value);
        }
        else {
            RefObject<Boolean> isCDataRef = new RefObject<Boolean>(false);
            IBindToStringFunc func = getConvertFunc(property.getPropertyType(), isCDataRef);
            return func.apply(property, dataEntity, value);
        }
    }
    
    /**
     * Same dispatch as above, but the CDATA flag chosen for the property class is returned through
     * isCData for the caller.
     */
    private String convertToString(ISimpleProperty property,Object dataEntity, Object value, RefObject<Boolean> isCData){
        if (value instanceof ILocaleValue && localeValueFull) {
            return SerializationUtils.toJsonString(value);
        }
        else if (value instanceof ILocaleValue) {
            IBindToStringFunc func = getConvertFunc(property.getPropertyType(), isCData);
            String valueToString = func.apply(property, dataEntity, ((ILocaleValue) value).getItem(binder.getLCId()));
            return valueToString == null ? "" : valueToString;
        }
        // 集合属性类型一般需要原生带出来，采用JSON存储吧
        else if (value instanceof Map<?, ?> || value instanceof List<?>) {
            return SerializationUtils.toJsonString(value);
        }
        else {
            IBindToStringFunc func = getConvertFunc(property.getPropertyType(), isCData);
            return func.apply(property, dataEntity, value);
        }
    }
    
    /**
     * 获取指定类型的属性的字符串转换方法。
     * 
     * @param propertyType 属性类型。
     * @return 字符串转换方法。
     */
    protected IBindToStringFunc getConvertFunc(Class<?> propertyType, RefObject<Boolean> isCData){
        Tuple<IBindToStringFunc, Boolean> iBindTuple = null;
        if ((iBindTuple = convertToStrFuncCache.get(propertyType)) == null) {
            IBindToStringFunc func = createConvertFunc(propertyType, isCData);
            iBindTuple = new Tuple<IBindToStringFunc, Boolean>(func, isCData.argvalue);
            convertToStrFuncCache.put(propertyType, iBindTuple);
        }
        isCData.argvalue = iBindTuple.item2;
        return iBindTuple.item1;
    }
    
    /**
     * 创建指定类型的属性的字符串转换方法。
     * 
     * @param propertyType 属性类型。
     * @return 字符串转换方法。
     */
    IBindToStringFunc createConvertFunc(Class<?> propertyType, RefObject<Boolean> isCData){
        IBindToStringFunc func = new IBindToStringFunc() {
            @Override
            public String apply(ISimpleProperty sp,Object dataEntity,Object value) {
                if (value instanceof String) {
                    return (String) value;
                }
                else if (value instanceof Date) {
                    return String.valueOf(((Date) value).getTime());
                }
                else if (value instanceof LocaleString) {
                    return ((LocaleString) value).getItem(binder.getLCId());
                }
                else {
                    return (String) ConvertUtils.convert(value, String.class);
                }
            }
        };
        
        func = binder.bindToStringFunc(propertyType, func, isCData);
        if (func == null) {
            // A binder that returns no converter is treated as a configuration error, not as
            // something to skip.
            throw new IllegalArgumentException("BindToStringFunc");
        }
        return func;
    }
    
    /**
     * 获取指定类型的属性的比较方法。
     * 
     * @param propertyType 属性类型。
     * @return 比较值方法。
     */
    protected IBindEqualsFunc getEqualsFunc(Class<?> propertyType){
        IBindEqualsFunc result = null;
        if ((result = equalsFuncCache.get(propertyType)) == null) {
            result = createEqualsFunc(propertyType);
            equalsFuncCache.put(propertyType, result);
        }
        return result;
    }
    
    /**
     * 创建指定属性类型的比较方法。
     * 
     * @param propertyType 属性类型。
     * @return 比较值方法。
     */
    protected IBindEqualsFunc createEqualsFunc(Class<?> propertyType){
        IBindEqualsFunc func = null;
        if (ILocaleString.class.isAssignableFrom(propertyType)) {
            func = new IBindEqualsFunc() {
                @Override
                public Boolean equals(Object currentValue, Object baseValue) {
                    ILocaleString currentLv = (ILocaleString) currentValue;
                    ILocaleString baseLv = (ILocaleString) baseValue;
                    // Two null locale strings are equal; a null and a non-null one are not.
                    if (currentLv == null) {
                        if (baseLv == null) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        if (baseLv == null) {
                            return false;
                        }
                    }
                    String lcid = binder.getLCId();
                    String currentItem = currentLv.getItem(lcid);
                    String baseitem = baseLv.getItem(lcid);
                    // Only the current-language item is compared. Blank counts as equal, so null,
                    // "" and "  " all match one another, and differences in other languages are
                    // ignored.
                    if(StringUtils.isBlank(currentItem) && StringUtils.isBlank(baseitem)){
                    	return true;
                    }else{
                    	return StringUtils.equals(currentItem, baseitem);
                    }
                }
            };
        }
        else if (byte[].class.isAssignableFrom(propertyType)) {
            func = new IBindEqualsFunc() {
                @Override
                public Boolean equals(Object currentValue, Object baseValue) {
                    if (currentValue == null) {
                        if (baseValue == null) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                    if (baseValue == null) {
                        return false;
                    }
                    byte[] currentArray = (byte[]) currentValue;
                    byte[] baseArray = (byte[]) baseValue;
                    // Arrays of different length differ at once; otherwise bytes are compared one
                    // position at a time, and the first mismatch returns false.
                    if (currentArray.length != baseArray.length) {
                        return false;
                    }
                    for (int i = 0; i < currentArray.length; i++) {
                        if (currentArray[i] != baseArray[i]) {
                            return false;
                        }
                    }
                    return true;
                }
            };
        }
        else {
            func = new IBindEqualsFunc() {
                @Override
                public Boolean equals(Object currentValue, Object baseValue) {
                    // Same reference, including both null, is equal; otherwise equals is called on
                    // the non-null side.
                    if (currentValue == baseValue){
                        return true;
                    }
                    if (currentValue != null) {
                        return currentValue.equals(baseValue);
                    }
                    return baseValue.equals(currentValue);
                }
            };
        }

        func = binder.bindEqualsFunc(propertyType, func);
        if (func == null) {
            throw new IllegalArgumentException("BindEqualsFunc");
        }
        return func;
    }
    
    /**
     * Collection items are matched by primary key value alone. For example, a current item with
     * key "a1" pairs with the base item whose key is also "a1". A type without a primary key, or
     * an item whose key is null, makes the sync fail with an OrmException.
     */
    protected boolean listItemEquatable(List<?> sList, List<?> tList, Object s, Object t, ISupplier<String> getMessage) {
        ISimpleProperty srcPk = binder.getDataEntityType(s).getPrimaryKey();
        if (srcPk == null) {
            throw new OrmException(LIST_ITEM_EQUATABLE, String.format(
                ResManager.loadKDString("%1$s发现其明细类型%2$s没有定义主键。", "DcSerializerWrite_0", SubSystemType.BOS), getMessage
                    .get(), binder.getDataEntityType(s).getName()));
        }
        Object sPk = srcPk.getValue(s);

        if (sPk == null) {
            // The position in the error message comes from indexOf; it is -1 when the list is null
            // or the item is not found.
            int index = -1;
            if (sList != null) {
                index = sList.indexOf(s);
            }
            throw new OrmException(LIST_ITEM_EQUATABLE, String.format(
                ResManager.loadKDString("%1$s发现(当前列表)其第%2$s的主键为空，序列化前必须填充主键。", "DcSerializerWrite_1", SubSystemType.BOS),
                getMessage.get(), index));
        }

        ISimpleProperty targetPk = binder.getDataEntityType(t).getPrimaryKey();
        if (targetPk == null) {
            throw new OrmException(LIST_ITEM_EQUATABLE, String.format(
                ResManager.loadKDString("%1$s发现其明细类型%2$s没有定义主键。", "DcSerializerWrite_0", SubSystemType.BOS), getMessage
                    .get(), binder.getDataEntityType(t).getName()));
        }
        Object tPk = targetPk.getValue(t);

        if (tPk == null) {
            int index = -1;
            if (tList != null) {
                index = tList.indexOf(t);
            }
            throw new OrmException(LIST_ITEM_EQUATABLE, String.format(
                ResManager.loadKDString("%1$s发现(基列表)其第%2$s的主键为空，序列化前必须填充主键。", "DcSerializerWrite_2", SubSystemType.BOS),
                getMessage.get(), index));
        }

        // Key values are compared with Object.equals, so both sides must use the same key class to
        // match.
        return sPk.equals(tPk);
    }
    
}
