/*
 * Turns entity form metadata into several field views. The metadata comes either as a list of
 * serialized item maps or as runtime metadata read through MetadataDao by id or number. The views
 * are tree maps for bill, list and report designers, TreeNode hierarchies that expand basedata
 * fields into their referenced properties, filter-column maps, and rows written into a data
 * model's entry. Static helpers deserialize the maps, pick a serializer model type from the entity
 * or form type name, and build fixed lists of list-designer system elements. Instance methods
 * share three pieces of state: the expandBasedata flag, the invisibleFields map keyed by simple
 * class name, and the model and key names passed to the seven-argument constructor. Filter columns
 * come from a recursive walker that hands plain fields and basedata reference properties to two
 * separate callbacks.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.report.IReportEntity;

/**
 * 实体元数据工具类
 */
@SuppressWarnings("unchecked")
public class EntityMetadataUtil {
    /**
     * Key under which child item lists are stored, both in the map wrapped for deserialization and
     * in the list-tree nodes built here.
     */
    private static final String ITEMS = "Items";
    private static final String BILL_FIELDS = "billFields";
    /**
     * Format patterns for the dotted key and caption paths. For example, "%s.%s.%s" with "order",
     * "customer" and "group" gives "order.customer.group".
     */
    private static final String THREE_STR_PLACEHOLDER = "%s.%s.%s";
    private static final String TWO_STR_PLACEHOLDER = "%s.%s";
    /**
     * Resource module name passed to every ResManager lookup in this class.
     */
    private static final String BOS_METADATA = "bos-metadata";
    private static final String BILL_LIST = "billList";
    private static final String CREATE_TYPE = "CreateType";
    private static final String ENTITY_METADATA_UTIL = "EntityMetadataUtil_14";
    /**
     * Class simple name to flag, read two ways. getHeadTreeNode skips head items whose class maps
     * to true. isInvisibleField treats a missing key as true, and baseDataRefProps keeps a
     * property only when that method returns true, so a class mapped to false drops out of
     * basedata expansion.
     */
    private Map<String, Boolean> invisibleFields = new HashMap<>();

    // 是否展开基础资料 默认展开
    private boolean expandBasedata = true;
    /**
     * Target data model for addSimpleProperty. This field and the key names below are set only by
     * the seven-argument constructor, so initFields needs an instance built that way.
     */
    IDataModel model;
    /**
     * Serialized item maps read by initFields; they are deserialized again on each call.
     */
    List<Map<String, Object>> formContext;
    /**
     * Entry in which addSimpleProperty creates one row per field; the next four keys name the
     * columns it fills.
     */
    String entryKey;
    String parentKey;
    String fieldIdKey;
    String fieldNameKey;
    String checkBoxKey;

    /**
     * Holds the metadata last deserialized by initFields or initTreeFields. Methods that take an
     * EntityMetadata argument use that argument instead, since it shadows this field.
     */
    EntityMetadata entityMetadata;

    /**
     * Callback for one property of the entity referenced by a basedata field, as produced by
     * baseDataItemWalker.
     */
    interface BaseDataItemWalker {
        void callBack(BaseDataItemWalkerArgs entityMetadataWalkerArgs);
    }

    /**
     * Callback for each ordinary item (not an entry, basedata field or multilingual text field)
     * reached by entityMetaDataWalker.
     */
    interface EntityMetadataWalker {
        void callBack(EntityMetadataWalkerArgs entityMetadataWalkerArgs);
    }

    /**
     * Arguments for EntityMetadataWalker. srcDataEntityItem is the EntryEntity containing the
     * item, or null at header level. The two src strings are the dotted key and caption prefixes
     * collected so far, and may be null.
     */
    class EntityMetadataWalkerArgs {
        EntityItem<?> dataEntityItem;
        EntityItem<?> srcDataEntityItem;
        String srcFieldName;
        String srcFieldCaption;

        public EntityMetadataWalkerArgs(EntityItem<?> dataEntityItem, EntityItem<?> srcDataEntityItem, String srcFieldName, String srcFieldCaption) {
            this.dataEntityItem = dataEntityItem;
            this.srcDataEntityItem = srcDataEntityItem;
            this.srcFieldName = srcFieldName;
            this.srcFieldCaption = srcFieldCaption;
        }

        public EntityItem<?> getDataEntityItem() {
            return dataEntityItem;
        }

        public void setDataEntityItem(EntityItem<?> dataEntityItem) {
            this.dataEntityItem = dataEntityItem;
        }

        public EntityItem<?> getSrcDataEntityItem() {
            return srcDataEntityItem;
        }

        public void setSrcDataEntityItem(EntityItem<?> srcDataEntityItem) {
            this.srcDataEntityItem = srcDataEntityItem;
        }

        public String getSrcFieldName() {
            return srcFieldName;
        }

        public void setSrcFieldName(String srcFieldName) {
            this.srcFieldName = srcFieldName;
        }

        public String getSrcFieldCaption() {
            return srcFieldCaption;
        }

        public void setSrcFieldCaption(String srcFieldCaption) {
            this.srcFieldCaption = srcFieldCaption;
        }
    }

    /**
     * Arguments for BaseDataItemWalker. dataEntityProperty is the property reached, and
     * srcDataEntityItem is the BasedataField it came from. srcFieldProp is the intermediate
     * BasedataProp when the reference goes two levels deep, otherwise null. The getFilterColumns
     * callback relies on that to choose where extra compare types come from.
     */
    class BaseDataItemWalkerArgs {
        IDataEntityProperty dataEntityProperty;
        EntityItem<?> srcDataEntityItem;
        IDataEntityProperty srcFieldProp;
        String srcFieldName;
        String srcFieldCaption;

        public BaseDataItemWalkerArgs(IDataEntityProperty dataEntityProperty, EntityItem<?> srcDataEntityItem, IDataEntityProperty srcFieldProp,
                                      String srcFieldName, String srcFieldCaption) {
            this.dataEntityProperty = dataEntityProperty;
            this.srcDataEntityItem = srcDataEntityItem;
            this.srcFieldName = srcFieldName;
            this.srcFieldCaption = srcFieldCaption;
            this.srcFieldProp = srcFieldProp;
        }

        public IDataEntityProperty getSrcFieldProp() {
            return srcFieldProp;
        }

        public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
            this.srcFieldProp = srcFieldProp;
        }

        public String getSrcFieldName() {
            return srcFieldName;
        }

        public void setSrcFieldName(String srcFieldName) {
            this.srcFieldName = srcFieldName;
        }

        public String getSrcFieldCaption() {
            return srcFieldCaption;
        }

        public void setSrcFieldCaption(String srcFieldCaption) {
            this.srcFieldCaption = srcFieldCaption;
        }

        public EntityItem<?> getSrcDataEntityItem() {
            return srcDataEntityItem;
        }

        public void setSrcDataEntityItem(EntityItem<?> srcDataEntityItem) {
            this.srcDataEntityItem = srcDataEntityItem;
        }

        public IDataEntityProperty getDataEntityProperty() {
            return dataEntityProperty;
        }

        public void setDataEntityProperty(IDataEntityProperty dataEntityProperty) {
            this.dataEntityProperty = dataEntityProperty;
        }
    }

    /**
     * Leaves invisibleFields as an empty map, so getHeadTreeNode hides nothing by class on
     * instances made this way.
     */
    public EntityMetadataUtil(IDataModel model, List<Map<String, Object>> formContext, String entryKey, String parentKey, String fieldIdKey,
                              String fieldNameKey, String checkBoxKey) {
        this.model = model;
        this.formContext = formContext;
        this.entryKey = entryKey;
        this.parentKey = parentKey;
        this.fieldIdKey = fieldIdKey;
        this.fieldNameKey = fieldNameKey;
        this.checkBoxKey = checkBoxKey;
    }

    /**
     * Marks entry entities and multilingual text fields as classes getHeadTreeNode skips. The
     * model, formContext and key fields stay null, so initFields cannot be used on this instance.
     */
    public EntityMetadataUtil() {
        invisibleFields.put(EntryEntity.class.getSimpleName(), true);
        invisibleFields.put(MuliLangTextField.class.getSimpleName(), true);
    }

    /**
     * Controls whether getHeadTreeNode and EntityToTreeNode expand basedata fields into
     * reference-property children. addTreeNode expands them regardless of this flag.
     */
    public void setExpandBasedata(boolean expandOption) {
        expandBasedata = expandOption;
    }

    public static Map<String, Object> getFieldlist(List<Map<String, Object>> items) {
        return getFieldlist(items, true);
    }

    /**
     * Deserializes the items and builds the bill-list tree three levels deep, including entries.
     */
    public static Map<String, Object> getFieldlist(List<Map<String, Object>> items, boolean isNeedSeq) {
        EntityMetadata meta = EntityMetadataUtil.getEntityMetadata(items);
        return EntityMetadataUtil.getlistFieldTree(meta, 3, isNeedSeq, true);
    }

    /**
     * Same tree as getFieldlist, but the metadata is read as runtime metadata by entity id rather
     * than deserialized from maps.
     */
    public static Map<String, Object> getListFields(String entityId, boolean isNeedSeq) {
        EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
        return EntityMetadataUtil.getlistFieldTree(meta, 3, isNeedSeq, true);
    }

    public static Map<String, Object> getListFields(String entityId) {
        return getListFields(entityId, true);
    }

    /**
     * Wraps the caller's list under Items with a _Type_ of EntityMetadata and deserializes it. The
     * first map's _Type_ selects the serializer model, so an empty list throws
     * IndexOutOfBoundsException and a first map without _Type_ throws NullPointerException. For
     * example, a first item typed "BillEntity" is read with BillFormModel.
     */
    public static EntityMetadata getEntityMetadata(List<Map<String, Object>> formContext) {
        Map<String, Object> formMeta = new HashMap<>();
        // Removes the key from the caller's own first map, not from a copy, so the key is gone
        // from the caller's list after this call.
        formContext.get(0).remove("ReportFilterMeta");
        formMeta.put(ITEMS, formContext);
        formMeta.put("_Type_", "EntityMetadata");
        String type = formContext.get(0).get("_Type_").toString();
        String modelType = getModelTypeByEntity(type);
        MetadataSerializer template = new MetadataSerializer(modelType);
        return (EntityMetadata) template.deserializeFromMap(formMeta, null);
    }

    /**
     * Maps an entity type name to a serializer model name. Every match ignores case except
     * LogBillEntity, which needs the exact spelling. Unknown or null names give DynamicFormModel.
     * For example, "reportentity" gives ReportFormModel, while "logbillentity" falls through to
     * DynamicFormModel.
     */
    public static String getModelTypeByEntity(String type) {
        String modelType = "DynamicFormModel";
        if ("BillEntity".equalsIgnoreCase(type)) {
            modelType = "BillFormModel";
        } else if ("MainEntity".equalsIgnoreCase(type)) {
            modelType = "DynamicFormModel";
        } else if ("BaseEntity".equalsIgnoreCase(type)) {
            modelType = "BaseFormModel";
        } else if ("ParameterEntity".equalsIgnoreCase(type)) {
            modelType = "ParameterFormModel";
        } else if ("ReportEntity".equalsIgnoreCase(type)) {
            modelType = "ReportFormModel";
        } else if ("BalanceEntity".equalsIgnoreCase(type)) {
            modelType = "BalanceModel";
        } else if ("QueryEntity".equalsIgnoreCase(type)) {
            modelType = "QueryListModel";
        } else if ("ReportQueryEntity".equalsIgnoreCase(type)) {
            modelType = "ReportQueryListModel";
        } else if ("LogBillEntity".equals(type)) {
            modelType = "LogBillFormModel";
        }

        return modelType;
    }

    /**
     * Maps a form layout type to a model name in the same way. QueryListFormAp is the only
     * case-sensitive match, and any other or null value gives DynamicFormModel.
     */
    public static String getModelTypeByForm(String formType) {
        String modelType = "DynamicFormModel";
        if ("MobileBillFormAp".equalsIgnoreCase(formType)) {
            modelType = "MobileBillFormModel";
        } else if ("BasedataFormAp".equalsIgnoreCase(formType)) {
            modelType = "BaseFormModel";
        } else if ("BillFormAp".equalsIgnoreCase(formType)) {
            modelType = "BillFormModel";
        } else if ("MobileListFormAp".equalsIgnoreCase(formType)) {
            modelType = "MobileListModel";
        } else if ("FormAp".equalsIgnoreCase(formType)) {
            modelType = "DynamicFormModel";
        } else if ("MobileFormAp".equalsIgnoreCase(formType)) {
            modelType = "MobileFormModel";
        } else if ("ReportFormAp".equalsIgnoreCase(formType)) {
            modelType = "ReportFormModel";
        } else if ("LogBillFormAp".equalsIgnoreCase(formType)) {
            modelType = "LogBillFormModel";
        } else if ("CardAp".equalsIgnoreCase(formType)) {
            modelType = "CardModel";
        } else if ("QueryListFormAp".equals(formType)) {
            modelType = "QueryListModel";
        }
        return modelType;
    }

    /**
     * Builds the bill field tree from the deserialized root entity. The ByKey variants below call
     * createFieldsTreeByKey on the same root entity instead.
     */
    public static Map<String, Object> getBillFieldTree(List<Map<String, Object>> items) {
        EntityMetadata meta = EntityMetadataUtil.getEntityMetadata(items);
        MainEntity entity = meta.getRootEntity();
        return entity.createFieldsTree(BILL_FIELDS, true);
    }

    public static Map<String, Object> getBillFieldTreeByKey(List<Map<String, Object>> items) {
        EntityMetadata meta = EntityMetadataUtil.getEntityMetadata(items);
        MainEntity entity = meta.getRootEntity();
        return entity.createFieldsTreeByKey(BILL_FIELDS, true);
    }

    /**
     * Resolves the entity number to a form id, then reads runtime metadata for it, so the number
     * must exist in MetadataDao for the lookup to succeed.
     */
    public static Map<String, Object> getBillFieldTreeByNumber(String number) {
        String formId = MetadataDao.getIdByNumber(number, MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Entity);
        MainEntity entity = entityMetadata.getRootEntity();
        return entity.createFieldsTreeByKey(BILL_FIELDS, true);
    }

    public static EntityItem<?> getEntityItem(Map<String, Object> item) {
        return getEntityItem("DynamicFormModel", item);
    }

    /**
     * A null model type falls back to DynamicFormModel, matching the one-argument overload.
     */
    public static EntityItem<?> getEntityItem(String modelType, Map<String, Object> item) {
        modelType = modelType == null ? "DynamicFormModel" : modelType;
        MetadataSerializer template = new MetadataSerializer(modelType);
        return (EntityItem<?>) template.deserializeFromMap(item, null);
    }

    /**
     * Expands one basedata field into callbacks for properties of the entity it references. The
     * element must be a BasedataField because it is cast without a check. Nothing is emitted when
     * the base entity id is blank, when no entity number is found for it, or when the field's
     * ref-prop list is null. Each distinct ref-prop name produces callbacks: several when its
     * first segment is a nested BasedataProp, one otherwise.
     */
    private void baseDataItemWalker(EntityItem<?> element, BaseDataItemWalker baseDataItemWalker, String srcFieldName, String srcFieldCaption) {
        if (!(((BasedataField) element).getBaseEntityId() == null || ((BasedataField) element).getBaseEntityId().isEmpty())) {
            String baseId = ((BasedataField) element).getBaseEntityId();
            String number = MetadataDao.getEntityNumberById(baseId);
            if (number == null) {
                return;
            }
            // The cast to BasedataEntityType below runs only when default ref props must be added,
            // so other entity types are fine while ref props are configured.
            MainEntityType dt = EntityMetadataCache.getDataEntityType(number);
            if (((BasedataField) element).getRefProps() != null) {
                List<RefProp> refProps = ((BasedataField) element).getRefProps();
                // An empty list gets the name and number properties added to the field's own list,
                // not to a copy, so the field carries these defaults for every later reader.
                if (refProps.isEmpty()) {
                    RefProp nameRefProp = new RefProp();
                    nameRefProp.setName(((BasedataEntityType) dt).getNameProperty());
                    RefProp numberRefProp = new RefProp();
                    numberRefProp.setName(((BasedataEntityType) dt).getNumberProperty());
                    refProps.add(nameRefProp);
                    refProps.add(numberRefProp);
                }
                // Records names already handled, so a ref prop listed twice yields its callbacks
                // only once.
                List<String> containRefPropsList = new ArrayList<>(10);
                for (RefProp ref : refProps) {
                    String name = ref.getName();
                    if (!StringUtils.isBlank(name) && !containRefPropsList.contains(name)) {
                        containRefPropsList.add(name);
                        // Only the first dotted segment is looked up on the referenced type. For
                        // "group.name" that is "group"; the second segment filters the nested
                        // properties below.
                        IDataEntityProperty prop = dt.findProperty(name.split("\\.")[0]);
                        if (prop instanceof BasedataProp) {
                            String refBaseName = ((BasedataProp) prop).getDisplayName().getLocaleValue();
                            DynamicObjectType refDt = ((BasedataProp) prop).getDynamicComplexPropertyType();
                            for (IDataEntityProperty refProp : refDt.getProperties()) {
                                // A two-segment name keeps only the nested property it names
                                // (ignoring case); a one-segment name keeps every nested property.
                                // Collections and multilingual text properties are always skipped.
                                if ((name.split("\\.").length > 1 && !name.split("\\.")[1]
                                        .equalsIgnoreCase(refProp.getName()))
                                        || refProp instanceof ICollectionProperty
                                        || refProp instanceof MuliLangTextProp) {
                                    continue;
                                }
                                // The key prefix ends at the intermediate property, and the filter
                                // callback appends the nested property's name. For example, field
                                // key "customer" and ref "group.name" give prefix
                                // "customer.group", so the column is named "customer.group.name".
                                String srcFieldName1;
                                if (StringUtils.isNotBlank(srcFieldName)) {
                                    srcFieldName1 = String.format(THREE_STR_PLACEHOLDER, srcFieldName, element.getKey(),
                                            prop.getName());
                                } else {
                                    srcFieldName1 = String.format(TWO_STR_PLACEHOLDER, element.getKey(), prop.getName());
                                }

                                // The caption joins the field's name (formatted through %s) with
                                // the intermediate property's locale display name, after any
                                // caption prefix passed in.
                                String srcFieldCaption1;
                                if (StringUtils.isNotBlank(srcFieldCaption)) {
                                    srcFieldCaption1 = String.format(THREE_STR_PLACEHOLDER, srcFieldCaption, element.getName(),
                                            refBaseName);
                                } else {
                                    srcFieldCaption1 = String.format(TWO_STR_PLACEHOLDER, element.getName(), refBaseName);
                                }
                                BaseDataItemWalkerArgs baseDataItemWalkerArgs = new BaseDataItemWalkerArgs(
                                        refProp, element, prop, srcFieldName1, srcFieldCaption1);
                                baseDataItemWalker.callBack(baseDataItemWalkerArgs);
                            }
                        } else {
                            // For a non-basedata property, the looked-up property itself goes to
                            // the callback with a null srcFieldProp, so compare types come from
                            // the field. When dt has no property by that name, prop is null and
                            // the filter callback ignores it.
                            String srcFieldName1;
                            if (StringUtils.isNotBlank(srcFieldName)) {
                                srcFieldName1 = String.format(TWO_STR_PLACEHOLDER, srcFieldCaption, element.getKey());
                            } else {
                                srcFieldName1 = element.getKey();
                            }

                            String srcFieldCaption1;
                            if (StringUtils.isNotBlank(srcFieldCaption)) {
                                srcFieldCaption1 = String.format(TWO_STR_PLACEHOLDER, srcFieldCaption, element.getName().getLocaleValue());
                            } else {
                                srcFieldCaption1 = element.getName().getLocaleValue();
                            }
                            BaseDataItemWalkerArgs baseDataItemWalkerArgs = new BaseDataItemWalkerArgs(prop, element, null,
                                    srcFieldName1,
                                    srcFieldCaption1);
                            baseDataItemWalker.callBack(baseDataItemWalkerArgs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursively walks metadata items. Multilingual text fields are skipped. Entries recurse with
     * the entry as srcDataEntityItem and its name added to the caption, but the key prefix is left
     * unchanged. Basedata fields go to baseDataItemWalker, and every other item goes to the plain
     * callback. For example, a field "Qty" in entry "Details" gets caption "Details.Qty" and key
     * path "qty", and its column records "Details"' key separately as the entry.
     */
    private void entityMetaDataWalker(final List<EntityItem<?>> dataEntityItems, EntityMetadataWalker entityMetadataWalker,
                                      BaseDataItemWalker baseDataItemWalker, EntityItem<?> srcDataEntityItem, String srcFieldName, String srcFieldCaption) {
        for (EntityItem<?> element : dataEntityItems) {
            if (element instanceof MuliLangTextField) {
                continue;
            }
            if (element instanceof EntryEntity) {
                String srcFieldCaption1;
                if (StringUtils.isNotBlank(srcFieldCaption)) {
                    srcFieldCaption1 = String.format(TWO_STR_PLACEHOLDER, srcFieldCaption, element.getName().getLocaleValue());
                } else {
                    srcFieldCaption1 = element.getName().getLocaleValue();
                }
                entityMetaDataWalker(((EntryEntity) element).getItems(), entityMetadataWalker, baseDataItemWalker, element,
                        srcFieldName, srcFieldCaption1);
            } else if (element instanceof BasedataField) {
                baseDataItemWalker(element, baseDataItemWalker, srcFieldName, srcFieldCaption);
            } else {
                EntityMetadataWalkerArgs entityMetadataWalkerArgs = new EntityMetadataWalkerArgs(element, srcDataEntityItem,
                        srcFieldName, srcFieldCaption);
                entityMetadataWalker.callBack(entityMetadataWalkerArgs);
            }
        }
    }

    /**
     * ComboField gives "enum" and DateField gives "date"; every other item, text or not, gives
     * "text".
     */
    private String getType(EntityItem<?> field) {
        if (field instanceof ComboField) {
            return "enum";
        } else if (field instanceof DateField) {
            return "date";
        } else if (field instanceof TextField) {
            return "text";
        } else {
            return "text";
        }
    }

    /**
     * Builds one filter column map. entryEntity and items are added only when non-null, so the map
     * holds either six or eight keys depending on those two arguments.
     */
    private Map<String, Object> createFilterColumn(String fieldName, String fieldCaption, String type, String entryEntity,
                                                   List<ValueMapItem> comboItems, List<CompareType> compareTypes, String compareGroupId, int fieldType) {
        Map<String, Object> map = new HashMap<>();
        map.put("fieldName", fieldName);
        map.put("fieldCaption", fieldCaption);
        map.put("type", type);
        if (entryEntity != null) {
            map.put("entryEntity", entryEntity);
        }
        if (comboItems != null) {
            map.put("items", comboItems);
        }
        map.put("compareTypes", compareTypes);
        map.put("compareGroupID", compareGroupId);
        map.put("fieldType", fieldType);
        return map;

    }

    /**
     * Converts the columns from getFilterColumns into FilterField objects. It depends on every
     * column having non-null entryEntity, compareGroupID and fieldType values, and on fieldType
     * parsing as an int; the caption string is wrapped in a new LocaleString.
     */
    public List<FilterField> getFilterFields(EntityMetadata entityMetadata) {
        List<Map<String, Object>> filterColumns = getFilterColumns(entityMetadata);
        List<FilterField> filterFields = new ArrayList<>(10);
        for (Map<String, Object> filterColumn : filterColumns) {
            FilterField filterField = new FilterField(new LocaleString(filterColumn.get("fieldCaption").toString()),
                    filterColumn.get("fieldName").toString(), filterColumn.get("entryEntity").toString(),
                    filterColumn.get("compareGroupID").toString(), Integer.parseInt(filterColumn.get("fieldType").toString()));
            filterFields.add(filterField);
        }
        return filterFields;
    }

    /**
     * Collects filter columns in walk order: header items first, with each entry's fields at the
     * position where the entry appears among the root items. Plain fields and basedata reference
     * properties are built by the two callbacks defined here.
     */
    public List<Map<String, Object>> getFilterColumns(final EntityMetadata entityMetadata) {
        final List<Map<String, Object>> filterColumns = new ArrayList<>();
        EntityMetadataWalker entityMetadataWalker = new EntityMetadataWalker() {
            @Override
            public void callBack(EntityMetadataWalkerArgs entityTypeWalkerArgs) {
                EntityItem<?> dataEntityProperty = entityTypeWalkerArgs.getDataEntityItem();
                // Non-field items and fields with a null name produce no column.
                if (!(dataEntityProperty instanceof Field)) {
                    return;
                } else {
                    Field<?> field = (Field<?>) dataEntityProperty;
                    if (field.getName() == null) {
                        return;
                    }
                    String type = getType(dataEntityProperty);
                    String fieldCaption;
                    String fieldName;
                    String entryEntity = null;
                    // Starts as an empty list rather than null, so every plain-field column
                    // carries an items key, even when no combo entries are copied.
                    List<ValueMapItem> comboItems = new ArrayList<>();
                    if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldName())) {
                        fieldName = String.format(TWO_STR_PLACEHOLDER, entityTypeWalkerArgs.getSrcFieldName(), field.getKey());
                    } else {
                        fieldName = field.getKey();
                    }

                    if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldCaption())) {
                        fieldCaption = String.format(TWO_STR_PLACEHOLDER, entityTypeWalkerArgs.getSrcFieldCaption(),
                                field.getName().getLocaleValue());
                    } else {
                        fieldCaption = field.getName().getLocaleValue();
                    }

                    // The column's entry is the containing entry's key, or the root entity's key
                    // for header fields, so entryEntity is never null for plain fields.
                    if (entityTypeWalkerArgs.getSrcDataEntityItem() instanceof EntryEntity) {
                        entryEntity = entityTypeWalkerArgs.getSrcDataEntityItem().getKey();
                    } else {
                        entryEntity = entityMetadata.getRootEntity().getKey();
                    }
                    if ("enum".equals(type)) {
                        for (ComboItem comboItem : ((ComboField) field).getItems()) {
                            ValueMapItem valueMapItem = new ValueMapItem(comboItem.getImageKey(), comboItem.getValue(),
                                    comboItem.getCaption());
                            comboItems.add(valueMapItem);
                        }
                    } else if ("text".equals(type) && entityTypeWalkerArgs.getSrcDataEntityItem() instanceof BasedataField) {
                        type = "basedata";
                    }
                    // Compare types are requested for the field's own group id with ",9" appended;
                    // for example, group "0" is requested as "0,9". The raw group id is still what
                    // gets stored as compareGroupID.
                    List<CompareType> compareTypes = FilterMetadata.get().getCompareTypes(field.getCompareGroupID() + ",9");
                    filterColumns.add(createFilterColumn(fieldName, fieldCaption, type, entryEntity, comboItems,
                            compareTypes, field.getCompareGroupID(), field.getFieldDBType()));
                }
            }

        };

        // Builds columns for basedata reference properties. Properties that are not a FieldProp,
        // including null ones, are ignored, and so are properties with no display name. The filter
        // control type comes from the property. Compare types combine the property's own with
        // those of the intermediate BasedataProp or of the basedata field, and entityId records
        // the referenced base entity's key.
        BaseDataItemWalker baseDataItemWalker = new BaseDataItemWalker() {
            @Override
            public void callBack(BaseDataItemWalkerArgs entityTypeWalkerArgs) {
                IDataEntityProperty dataEntityProperty = entityTypeWalkerArgs.getDataEntityProperty();
                if (!(dataEntityProperty instanceof FieldProp)) {
                    return;
                } else {
                    FieldProp fieldProp = (FieldProp) dataEntityProperty;
                    String type = fieldProp.getFilterControlType();
                    String fieldCaption;
                    String fieldName;
                    String entryEntity = null;
                    List<ValueMapItem> comboItems = null;
                    List<CompareType> compareTypes = new ArrayList<>();
                    String compareGroupId = fieldProp.getCompareGroupID();
                    if (fieldProp.getDisplayName() == null) {
                        return;
                    }
                    // The property's own compare types go in first; the source-specific ones are
                    // appended after them below, without removing duplicates.
                    compareTypes.addAll(fieldProp.getCompareTypes());

                    if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldName())) {
                        fieldName = String.format(TWO_STR_PLACEHOLDER, entityTypeWalkerArgs.getSrcFieldName(), fieldProp.getName());
                    } else {
                        fieldName = fieldProp.getName();
                    }

                    if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldCaption())) {
                        fieldCaption = String.format(TWO_STR_PLACEHOLDER, entityTypeWalkerArgs.getSrcFieldCaption(),
                                fieldProp.getDisplayName().getLocaleValue());
                    } else {
                        fieldCaption = fieldProp.getDisplayName().getLocaleValue();
                    }

                    // The source item is the basedata field; the entity holding it owns the column.
                    EntityItem<?> owner = entityMetadata.getItemById(entityTypeWalkerArgs.getSrcDataEntityItem().getParentId());
                    // Uses the parent of the basedata field, not the field itself, so a basedata
                    // field inside an entry is filtered on that entry's key.
                    if (owner instanceof EntryEntity) {
                        entryEntity = owner.getKey();
                    } else {
                        entryEntity = entityMetadata.getRootEntity().getKey();
                    }

                    // srcFieldProp is set only when the looked-up property was a BasedataProp,
                    // which is why this cast holds.
                    if (entityTypeWalkerArgs.getSrcFieldProp() != null) {
                        BasedataProp basedataProp = (BasedataProp) entityTypeWalkerArgs.getSrcFieldProp();
                        compareTypes.addAll(basedataProp.getCompareTypes());
                    } else {
                        BasedataField basedataField = (BasedataField) entityTypeWalkerArgs.getSrcDataEntityItem();
                        compareTypes.addAll(basedataField.getCompareTypes());
                    }
                    Map<String, Object> map = createFilterColumn(fieldName, fieldCaption, type, entryEntity, comboItems,
                            compareTypes, compareGroupId, fieldProp.getDbType());
                    map.put("entityId", ((BasedataField) entityTypeWalkerArgs.getSrcDataEntityItem()).getRefBaseEntityMeta().getKey());
                    filterColumns.add(map);
                }

            }

        };
        // Starts at the root items with null prefixes, so header fields keep bare keys and
        // captions.
        entityMetaDataWalker(entityMetadata.getRootEntity().getItems(), entityMetadataWalker, baseDataItemWalker, null, null,
                null);
        return filterColumns;
    }

    /**
     * Creates one new entry row per call and fills the parent, key, name and checkbox columns. The
     * name column gets the item's LocaleString turned to a string.
     */
    private void addSimpleProperty(String parentKeyValue, EntityItem<?> element, boolean isSelected) {
        String fieldName = element.getName().toString();
        String fieldKey = element.getKey();
        int rowKey = model.createNewEntryRow(entryKey);
        model.setValue(parentKey, parentKeyValue, rowKey);
        model.setValue(fieldIdKey, fieldKey, rowKey);
        model.setValue(fieldNameKey, fieldName, rowKey);
        model.setValue(checkBoxKey, isSelected, rowKey);
    }

    /**
     * Writes header fields, then (unless isOnlyHeader) every entity, as rows in the model entry.
     * An item is selected when its id is in selectedFields. For each selected item its key and
     * name are appended to the two caller-supplied output lists, without checking for duplicates
     * already there.
     */
    public void initFields(List<String> selectedFields, List<String> selectedFieldKeys, List<String> selectFieldsDesc,
                           boolean isOnlyHeader) {
        entityMetadata = getEntityMetadata(this.formContext);
        entityMetadata.createIndex();

        String rootName = entityMetadata.getRootEntity().getName().toString();
        for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
            // Nested entities are skipped in the header pass and handled by the getEntitys loop
            // below instead.
            if (!(element instanceof Entity<?, ?>)) {
                boolean isSelected = selectedFields.contains(element.getId());
                if (isSelected) {
                    selectedFieldKeys.add(element.getKey());
                    selectFieldsDesc.add(element.getName().toString());
                }
                addSimpleProperty(rootName, element, isSelected);
            }
        }

        if (!isOnlyHeader) {

            for (Entity<?, ?> element : entityMetadata.getEntitys()) {
                boolean isSelected = selectedFields.contains(element.getId());
                if (isSelected) {
                    selectedFieldKeys.add(element.getKey());
                    selectFieldsDesc.add(element.getName().toString());
                }
                // Entity rows use the entity's own name as parent value, while header field rows
                // use the root entity's name.
                addSimpleProperty(element.getName().toString(), element, isSelected);
            }
        }
    }

    /**
     * Builds a selection tree. The root node has empty id and parent id, carries the root entity
     * id as data, and shows the root's name, or the metadata key when there is no name. A head
     * node is added only when it has children. Unless isOnlyHeader is set, each top-level entry or
     * report entity follows, excluding sub-entries, which appear nested under their entries.
     */
    public TreeNode initTreeFields(List<Map<String, Object>> formContext, boolean isOnlyHeader) {
        entityMetadata = getEntityMetadata(formContext);
        entityMetadata.createIndex();

        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId("");
        root.setData(entityMetadata.getRootEntity().getId());
        if (entityMetadata.getRootEntity().getName() == null) {
            root.setText(entityMetadata.getKey());
        } else {
            root.setText(entityMetadata.getRootEntity().getName().toString());
        }
        String headId = entityMetadata.getRootEntity().getId();
        TreeNode headNode = getHeadTreeNode(entityMetadata,
                ResManager.loadKDString("单据头", "EntityMetadataUtil_0", BOS_METADATA));
        if (headNode.getChildren() != null && !headNode.getChildren().isEmpty()) {
            root.addChild(headNode);
        }

        if (!isOnlyHeader) {

            for (Entity<?, ?> element : entityMetadata.getEntitys()) {
                if ((element instanceof EntryEntity || element instanceof IReportEntity)
                        && !(element instanceof SubEntryEntity)) {
                    // Entry nodes are keyed by entity key and record the root entity id as parent
                    // id. A nameless entry is labelled with its key inside the localized "(entry)"
                    // pattern.
                    TreeNode entryNode = new TreeNode();
                    entryNode.setParentid(headId);
                    entryNode.setId(element.getKey());
                    if (element.getName() == null) {
                        entryNode.setText(String.format(
                                ResManager.loadKDString("%s(单据体)", "EntityMetadataUtil_1", BOS_METADATA),
                                element.getKey()));
                    } else {
                        entryNode.setText(String.format(
                                ResManager.loadKDString("%s(单据体)", "EntityMetadataUtil_1", BOS_METADATA),
                                element.getName().toString()));
                    }
                    // Passing true lets this entry's sub-entries appear one level below it.
                    EntityToTreeNode(entryNode, element, true);
                    root.addChild(entryNode);
                }
            }
        }
        return root;

    }

    /**
     * Lists root-level items under a node with id "_headNode_". Basedata fields with expansion on
     * become nodes carrying reference-property children. Classes flagged true in invisibleFields
     * are skipped. Other Field items become leaves labelled "name(key)", for example
     * "Amount(amount)", with the key used as fallback name. With expansion off, basedata fields go
     * on to the invisible-class and Field checks.
     */
    public TreeNode getHeadTreeNode(EntityMetadata entityMetadata, String title) {

        String headId = "_headNode_";
        TreeNode headNode = new TreeNode();
        headNode.setParentid(entityMetadata.getRootEntity().getId());
        headNode.setId(headId);
        headNode.setText(title);

        for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
            String fieldName = "";
            if (element.getName() == null) {
                fieldName = element.getKey();
            } else {
                fieldName = element.getName().toString();
            }
            String fieldKey = element.getKey();
            if (expandBasedata && (element instanceof BasedataField)) {

                TreeNode baseNode = baseDataRefProps(element, headId);
                headNode.addChild(baseNode);
            } else if (getInvisibleFields().get(element.getClass().getSimpleName()) != null
                    && getInvisibleFields().get(element.getClass().getSimpleName()) == true) {
                continue;
            } else if (element instanceof Field<?>) {

                TreeNode node = new TreeNode();
                node.setParentid(headId);
                node.setId(fieldKey);
                node.setText(fieldName + "(" + fieldKey + ")");
                headNode.addChild(node);
            }
        }
        return headNode;
    }

    /**
     * 把实体全部字段（含单据体内字段）平铺到一个节点下
     */
    public TreeNode getFieldList(EntityMetadata entityMetadata, String title) {

        // Uses the same head id and parent as getHeadTreeNode, but ignores invisibleFields and
        // expandBasedata.
        String headId = "_headNode_";
        TreeNode headNode = new TreeNode();
        headNode.setParentid(entityMetadata.getRootEntity().getId());
        headNode.setId(headId);
        headNode.setText(title);
        addTreeNode(headNode, entityMetadata.getRootEntity().getItems());
        return headNode;
    }

    /**
     * Adds field nodes to headNode, recursing into entries with the same target node, so entry
     * fields become siblings of header fields. Every child records headNode's id as parent, and
     * basedata fields are always expanded.
     */
    private void addTreeNode(TreeNode headNode, List<EntityItem<?>> items) {
        for (EntityItem<?> element : items) {
            String fieldName = "";
            if (element.getName() == null) {
                fieldName = element.getKey();
            } else {
                fieldName = element.getName().toString();
            }
            String fieldKey = element.getKey();
            if (element instanceof BasedataField) {
                TreeNode baseNode = baseDataRefProps(element, headNode.getId());
                headNode.addChild(baseNode);
            } else if (element instanceof EntryEntity) {
                addTreeNode(headNode, ((EntryEntity) element).getItems());
            } else if (element instanceof Field<?>) {
                TreeNode node = new TreeNode();
                node.setParentid(headNode.getId());
                node.setId(fieldKey);
                node.setText(fieldName + "(" + fieldKey + ")");
                headNode.addChild(node);
            }

        }
    }

    /**
     * Adds an entity's fields as children of entityTreeNode, expanding basedata fields when
     * expandBasedata is set. Sub-entries are added only when subentry is true. The recursive call
     * passes false, so a sub-entry's own sub-entries are not shown. Field labels call
     * getName().toString() without the key fallback used elsewhere.
     */
    public void EntityToTreeNode(TreeNode entityTreeNode, Entity<?, ?> element, Boolean subentry) {
        for (EntityItem<?> controlAp : element.getItems()) {
            if (controlAp instanceof BasedataField) {
                if (expandBasedata) {
                    TreeNode baseNode = baseDataRefProps(controlAp, entityTreeNode.getId());
                    entityTreeNode.addChild(baseNode);
                } else {
                    TreeNode node = new TreeNode();
                    node.setParentid(entityTreeNode.getId());
                    node.setId(controlAp.getKey());
                    node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
                    entityTreeNode.addChild(node);
                }
            } else if (controlAp instanceof Field<?>) {
                TreeNode node = new TreeNode();
                node.setParentid(entityTreeNode.getId());
                node.setId(controlAp.getKey());
                node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
                entityTreeNode.addChild(node);
            } else if (controlAp instanceof SubEntryEntity && subentry) {
                TreeNode subNode = new TreeNode();
                subNode.setParentid(entityTreeNode.getId());
                subNode.setId(controlAp.getKey());
                // A nameless sub-entry is labelled with its key inside the localized "(sub-entry)"
                // pattern.
                if (controlAp.getName() == null) {
                    subNode.setText(String.format(
                            ResManager.loadKDString("%s(子单据体)", "EntityMetadataUtil_2", BOS_METADATA),
                            controlAp.getKey()));
                } else {
                    subNode.setText(String.format(
                            ResManager.loadKDString("%s(子单据体)", "EntityMetadataUtil_2", BOS_METADATA),
                            controlAp.getName()));
                }
                entityTreeNode.addChild(subNode);
                EntityToTreeNode(subNode, (SubEntryEntity) controlAp, false);
            }

        }
    }

    /**
     * Builds a node for one basedata field, labelled "name(key)", with children for properties of
     * the referenced type. The type is loaded from the field's runtime ref props. Plain properties
     * give ids "key.prop", for example "customer.name" labelled "Customer.Name". A nested
     * BasedataProp gives "key.prop.sub". Multi-basedata properties give children only for ref
     * names that match. The node is returned without children when the base id is blank or has no
     * entity number.
     */
    public TreeNode baseDataRefProps(EntityItem<?> element, String headId) {
        String fieldName = "";
        if (element.getName() == null) {
            fieldName = element.getKey();
        } else {
            fieldName = element.getName().toString();
        }
        String fieldKey = element.getKey();

        TreeNode bdFldNode = new TreeNode();
        bdFldNode.setParentid(headId);
        bdFldNode.setId(fieldKey);
        bdFldNode.setText(fieldName + "(" + fieldKey + ")");

        // 基础资料字段_+ 基础资料属性
        String refBaseEntityId = ((BasedataField) element).getBaseEntityId();
        if (StringUtils.isBlank(refBaseEntityId)) {
            return bdFldNode;
        }

        String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);
        if (refBaseEntityNumber == null) {
            return bdFldNode;
        }
        // The referenced type is cast to BasedataEntityType, and its display name becomes the
        // first segment of every child caption.
        BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache
                .getSubDataEntityType(refBaseEntityNumber, ((IBasedataField) element).getRuntimeRefProps());
        String baseName = dt.getDisplayName().toString();
        for (IDataEntityProperty refProp : dt.getProperties()) {
            String key = refProp.getName();
            // 集合属性（如多选基础资料）走下面的引用属性分支
            if (!(refProp instanceof ICollectionProperty) && !isSysField(refProp)
                    && isInvisibleField(refProp.getClass().getSimpleName())) {
                if (refProp instanceof BasedataProp) {
                    String refBaseName = ((BasedataProp) refProp).getDisplayName().toString();
                    DynamicObjectType refDt = ((BasedataProp) refProp).getDynamicComplexPropertyType();
                    for (IDataEntityProperty refProp2 : refDt.getProperties()) {
                        // The same filters apply one level down inside the nested basedata type.
                        if (refProp2 instanceof ICollectionProperty || isSysField(refProp2)
                                || !isInvisibleField(refProp2.getClass().getSimpleName())) {
                            continue;
                        }
                        // Assumes every surviving property is a DynamicProperty in order to read
                        // its display name.
                        String displayName = ((DynamicProperty) refProp2).getDisplayName().toString();
                        TreeNode refPropNode = new TreeNode();
                        refPropNode.setParentid(fieldKey);
                        refPropNode.setId(String.format("%s.%s.%s", fieldKey, refProp.getName(), refProp2.getName())); // 拼接仅用于基础资料上引用的某个字段
                        refPropNode.setText(String.format("%s.%s.%s", baseName, refBaseName, displayName));
                        bdFldNode.addChild(refPropNode);

                    }
                } else {
                    String displayName = ((DynamicProperty) refProp).getDisplayName().toString();

                    TreeNode refPropNode = new TreeNode();
                    refPropNode.setParentid(fieldKey);
                    refPropNode.setId(fieldKey + "." + refProp.getName()); // 基础资料字段_基础资料属性
                    refPropNode.setText(baseName + "." + displayName);
                    bdFldNode.addChild(refPropNode);
                }
                // Properties handled above skip the multi-basedata branch.
                continue;
            }
            // Multi-basedata children come only from the field's configured ref props. For
            // example, property "tags" and ref name "tags.number" yield child id
            // "customer.tags.number", provided the collection item type holds a BasedataProp with
            // a "number" property.
            if (refProp instanceof MulBasedataProp) {
                if (((BasedataField) element).getRefProps() != null) {
                    List<RefProp> refProps = ((BasedataField) element).getRefProps();
                    for (RefProp ref : refProps) {
                        String name = ref.getName();
                        if (refProp instanceof MulBasedataProp) {
                            String refBaseName = ((MulBasedataProp) refProp).getDisplayName().toString();
                            DynamicObjectType refDt = ((MulBasedataProp) refProp).getDynamicCollectionItemPropertyType();
                            // When the collection item type has no BasedataProp, this property
                            // adds no children.
                            IDataEntityProperty datapro = getBaseDataProp(refDt);
                            if (datapro != null) {
                                for (IDataEntityProperty refProp2 : ((BasedataProp) datapro)
                                        .getDynamicComplexPropertyType().getProperties()) {
                                    if (refProp2 instanceof ICollectionProperty || isSysField(refProp2)
                                            || !isInvisibleField(refProp2.getClass().getSimpleName())) {
                                        continue;
                                    }
                                    // The ref name must be the multi-basedata property's name plus
                                    // the nested property's name, separated by a dot.
                                    if (name.equals(key + "." + refProp2.getName())) {
                                        String displayName = ((DynamicProperty) refProp2).getDisplayName().toString();
                                        TreeNode refPropNode = new TreeNode();
                                        refPropNode.setParentid(fieldKey);
                                        refPropNode.setId(fieldKey + "." + ref.getName());
                                        refPropNode.setText(baseName + "." + refBaseName + "." + displayName);
                                        bdFldNode.addChild(refPropNode);
                                    }
                                }
                            }
                        }

                    }
                }

            }

        }
        return bdFldNode;
    }

    /**
     * Only IFieldHandle properties can be system fields; all others count as non-system.
     */
    private boolean isSysField(IDataEntityProperty property) {
        if (property instanceof IFieldHandle) {
            return ((IFieldHandle) property).isSysField();
        }
        return false;
    }

    /**
     * 获取多基础资料的基础资料
     */
    private IDataEntityProperty getBaseDataProp(DynamicObjectType dt) {
        // Returns the first BasedataProp in the type's property order, or null when there is none.
        IDataEntityProperty basedataProp = null;
        for (IDataEntityProperty prop : dt.getProperties()) {
            if (prop instanceof BasedataProp) {
                basedataProp = prop;
                break;
            }
        }
        return basedataProp;
    }

    /**
     * Mobile list root: the system mobile elements come first, and the entity tree (three levels,
     * sequence on, entries excluded) is appended last. The name uses the current language through
     * loadKDString.
     */
    public static Map<String, Object> getMoblistFieldTree(List<Map<String, Object>> items) {
        Map<String, Object> node = new HashMap<>(4);
        node.put("Id", "root");
        node.put("Type", BILL_LIST);
        node.put("Name", ResManager.loadKDString("列表元素", "EntityMetadataUtil_3", BOS_METADATA));
        node.put(CREATE_TYPE, 1);
        List<Map<String, Object>> nodeItems = getSystemMobListElements();
        node.put(ITEMS, nodeItems);

        EntityMetadata meta = EntityMetadataUtil.getEntityMetadata(items);
        nodeItems.add(EntityMetadataUtil.getlistFieldTree(meta, 3, true, false));

        return node;
    }

    /**
     * Uses the current request language.
     */
    public static Map<String, Object> getlistFieldTree(List<Map<String, Object>> items) {
        return getlistFieldTree(items, Lang.get());
    }


    /**
     * Same layout as the mobile root, built from desktop system elements. The root name is
     * resolved for the given language through getDisplayName.
     */
    public static Map<String, Object> getlistFieldTree(List<Map<String, Object>> items, Lang lang) {
        Map<String, Object> node = new HashMap<>(4);
        node.put("Id", "root");
        node.put("Type", BILL_LIST);
        node.put("Name", getDisplayName(ResManager.getLocaleString("列表元素", "EntityMetadataUtil_3", BOS_METADATA), lang));
        node.put(CREATE_TYPE, 1);
        List<Map<String, Object>> nodeItems = getSystemListElements(lang);
        node.put(ITEMS, nodeItems);

        EntityMetadata meta = EntityMetadataUtil.getEntityMetadata(items);
        nodeItems.add(EntityMetadataUtil.getlistFieldTree(meta, 3, true, false));

        return node;
    }

    /**
     * Returns the text for the language's string form, or the LocaleString's toString when that
     * text is blank.
     */
    private static String getDisplayName(LocaleString data, Lang lang) {
        String value = data.get(lang.toString());
        if (StringUtils.isBlank(value)) {
            value = data.toString();
        }
        return value;
    }

    public static List<Map<String, Object>> getSystemMobListElements() {

        return getSystemMobListElements(Lang.get());
    }

    /**
     * Appends five mobile panel and toolbar entries, in a fixed order, to a fresh desktop element
     * list. Each call builds new maps, so callers may change the result.
     */
    public static List<Map<String, Object>> getSystemMobListElements(Lang lang) {

        List<Map<String, Object>> nodeItems = getSystemListElements(lang);

        Map<String, Object> nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "MobFilterPanelAp");
        nodeItem.put("Type", "MobFilterPanelAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("移动过滤项",
                "EntityMetadataUtil_19", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "MobSortPanelAp");
        nodeItem.put("Type", "MobSortPanelAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("移动排序项",
                "EntityMetadataUtil_20", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "MobAdvFilterPanelAp");
        nodeItem.put("Type", "MobAdvFilterPanelAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("高级筛选面板",
                "EntityMetadataUtil_21", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "MToolbarAp");
        nodeItem.put("Type", "MToolbarAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("工具栏", "EntityMetadataUtil_16", BOS_METADATA),
                lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "MBarItemAp");
        nodeItem.put("Type", "MBarItemAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("工具栏项",
                "EntityMetadataUtil_17", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);
        return nodeItems;
    }

    public static List<Map<String, Object>> getSystemListElements() {
        return getSystemListElements(Lang.get());
    }

    /**
     * Builds twelve list-designer elements in a fixed order, each with Id equal to Type and
     * CreateType 1. Names are resolved for the given language, and every call returns new maps.
     */
    public static List<Map<String, Object>> getSystemListElements(Lang lang) {

        List<Map<String, Object>> nodeItems = new ArrayList<>();
        Map<String, Object> nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "ListColumnGroupAp");
        nodeItem.put("Type", "ListColumnGroupAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("列表字段分组",
                "EntityMetadataUtil_4", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "MergeListColumnAp");
        nodeItem.put("Type", "MergeListColumnAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("合并列表字段",
                "EntityMetadataUtil_5", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "DynamicTextListColumnAp");
        nodeItem.put("Type", "DynamicTextListColumnAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("动态文本列表字段",
                "EntityMetadataUtil_6", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "CardFlexPanelAp");
        nodeItem.put("Type", "CardFlexPanelAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("卡片布局容器",
                "EntityMetadataUtil_7", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "LabelAp");
        nodeItem.put("Type", "LabelAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("标签",
                "EntityMetadataUtil_8", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "ButtonAp");
        nodeItem.put("Type", "ButtonAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("按钮",
                "EntityMetadataUtil_9", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "ImageAp");
        nodeItem.put("Type", "ImageAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("图片",
                "EntityMetadataUtil_10", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "VectorAp");
        nodeItem.put("Type", "VectorAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("矢量图标",
                "EntityMetadataUtil_11", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "CardSelectorAp");
        nodeItem.put("Type", "CardSelectorAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("卡片选择标志",
                "EntityMetadataUtil_12", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "ListOperationColumnAp");
        nodeItem.put("Type", "ListOperationColumnAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("操作列",
                "EntityMetadataUtil_13", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "VoucherNoListColumnAp");
        nodeItem.put("Type", "VoucherNoListColumnAp");
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("凭证号列表字段",
                "EntityMetadataUtil_22", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        // The approver column also names its filter column types, and is flagged multi-select and
        // not custom.
        nodeItem = new HashMap<>(4);
        nodeItem.put("Id", "ApproverListColumnAp");
        nodeItem.put("Type", "ApproverListColumnAp");
        nodeItem.put("FilterApType", "FilterColumnAp");
        nodeItem.put("CommonFilterApType", "CommonApproverFilterColumnAp");
        nodeItem.put("SchemeFilterApType", "SchemeApproverFilterColumnAp");
        nodeItem.put("IsMulti", true);
        nodeItem.put("Custom", false);
        nodeItem.put("Name", getDisplayName(ResManager.getLocaleString("当前审批人字段",
                "EntityMetadataUtil_18", BOS_METADATA), lang));
        nodeItem.put(CREATE_TYPE, 1);
        nodeItems.add(nodeItem);

        return nodeItems;
    }

    /**
     * Defaults to three levels with entries included and no sequence; the Fieldlist and ListFields
     * helpers pass sequence on.
     */
    public static Map<String, Object> getlistFieldTree(EntityMetadata meta) {
        return EntityMetadataUtil.getlistFieldTree(meta, 3, false, true);
    }

    public static Map<String, Object> getlistFieldTree(EntityMetadata meta, int level, boolean isNeedSeq,
                                                       boolean isIncludeEntry) {
        MainEntity entity = meta.getRootEntity();
        return entity.createEntityTree(BILL_LIST, isNeedSeq, true, level, isIncludeEntry);
    }

    /**
     * Report tree: type "report", three levels, sequence on, entries excluded.
     */
    public static Map<String, Object> getRptFieldTree(List<Map<String, Object>> items) {
        EntityMetadata meta = EntityMetadataUtil.getEntityMetadata(items);
        MainEntity entity = meta.getRootEntity();
        return entity.createEntityTree("report", true, true, 3, false);
    }

    /**
     * Returns the live map, so changes made by the caller affect later tree building.
     */
    public Map<String, Boolean> getInvisibleFields() {
        return invisibleFields;
    }

    /**
     * Replaces the map; the reading methods expect it to be non-null.
     */
    public void setInvisibleFields(Map<String, Boolean> invisibleFields) {
        this.invisibleFields = invisibleFields;
    }

    /**
     * The flag is stored unchanged. Mapped true, the class is skipped by getHeadTreeNode; mapped
     * false, it is dropped from basedata expansion.
     */
    public void addInvisibleField(String fieldName, boolean isVisible) {
        this.invisibleFields.put(fieldName, isVisible);
    }

    /**
     * Classes not in the map count as true, so basedata properties are kept by default. A key
     * mapped to a null value would throw when unboxed here.
     */
    private boolean isInvisibleField(String fieldType) {
        if (invisibleFields.containsKey(fieldType)) {
            return invisibleFields.get(fieldType);
        }
        return true;
    }
}
