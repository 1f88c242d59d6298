/*
 * Builds runtime metadata for one flex field: a data entity type, a client form layout, and a list
 * of runtime form records (config, version, one per leaf control, client). The constructor
 * resolves the flex properties and fixes their display order, and every later build works from
 * that state. getFormConfig and getControls both run buildRuntimeFormMeta while formConfig is
 * null; that build creates formConfig, fills controlJsonStringList and replaces the cached client
 * map. getClientFormMeta and getDataEntityType each build and cache their own result on first
 * call. A single uuid per instance serves as the id of every form record it emits.
 */
package kd.bos.metadata.flex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.field.AssistantFlexEdit;
import kd.bos.form.field.BasedataFlexEdit;
import kd.bos.form.field.DecimalFlexEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgFlexEdit;
import kd.bos.form.field.TextFlexEdit;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.rule.FormRule;

/**
 * 生成弹性域运行时元数据
 */
public class RuntimeFlexMeta {
    private static final Log LOG = LogFactory.getLog(RuntimeFlexMeta.class);
	private static final String BOS_METADATA = "bos-metadata";

	/**
	 * Fixed locale under which form names, captions and widths are stored as LocaleString values.
	 */
	private String localeId = "zh_CN";
	/**
	 * Entry key given to every FieldEdit built by createFieldEdit.
	 */
	private String entryKey = "entryentity";
	private String uuid;
	private String formNumber;

	private FlexType flexType;

	private String flexFieldKey;

	/**
	 * Starts as an empty list so contains() checks still work when the constructor receives no
	 * property ids.
	 */
	private List<Long> showFrequentIds = new ArrayList<>(10);

	/**
	 * Properties in the order the lookup returned them; buildRuntimeEntityMeta creates one dynamic
	 * property per element.
	 */
	private List<FlexProperty> flexProperties;
	/**
	 * The same properties reordered to follow the requested ids; the form layout, the control tree
	 * and the entity's flex property list all use this order.
	 */
	private List<FlexProperty> flexPropertyArrays = new ArrayList<FlexProperty>();

	/**
	 * JSON of each leaf control, filled by buildRuntimeControl and returned by getControls.
	 */
	private List<String> controlJsonStringList;

	private FormConfig formConfig;

	/**
	 * Cached client form map, set by getClientFormMeta or buildRuntimeClient, whichever runs
	 * first; the second one replaces it.
	 */
	private Map<String, Object> controls;

	/**
	 * Cached entity type built on the first call to getDataEntityType.
	 */
	private FlexEntityType dt;

	public RuntimeFlexMeta(CreateFlexMetaArgs args) {
		List<FlexProperty> tmpFlexProperties = new ArrayList<FlexProperty>();
		// With no property ids both lists stay empty and showFrequentIds keeps its empty default.
		if (!args.getPropertyIds().isEmpty()) {
			this.showFrequentIds = args.getShowFrequentIds();
			tmpFlexProperties = FlexEntityMetaUtils.getFlexProperty(args.getPropertyIds());
			int i = 0;
			// For each requested id in order, appends every fetched property with that id, so ids
			// [5, 3] with fetched [3, 5] give [5, 3]; an id not found adds nothing and an id
			// listed twice adds its property twice.
			for (Long id : args.getPropertyIds()) {
				for (FlexProperty flexProperty : tmpFlexProperties) {
					if (id == flexProperty.getId()) {
						flexPropertyArrays.add(flexProperty);
					}
				}
			}
		}
		// Receives the unordered lookup result, which becomes flexProperties.
		initFlexMeta(args.getFormNumber(), args.getFlexFieldKey(), args.getFlexTypeId(), tmpFlexProperties);
	}

	public FormConfig getFormConfig() {
		// The built record list is discarded here; the side effect that matters is
		// createFormConfig assigning the formConfig field.
		if (this.formConfig == null) {
			buildRuntimeFormMeta();
		}
		return formConfig;
	}

	public Map<String, Object> getClientFormMeta() {
		if (this.controls == null) {
			// Builds the same map as buildRuntimeClient but writes no runtime record; the
			// rule-action map starts empty, so no acts entry is put.
			FormAp formAp = this.createFormAp();
			Map<String, Object> ctl = formAp.createControl();
			Map<String, Object> clientRuleActions = new HashMap<>();

			if (clientRuleActions.size() > 0) {
				ctl.put("acts", clientRuleActions);
			}
			this.controls = ctl;
		}
		return controls;
	}
	
	/**
	 * controlJsonStringList is created empty in initFlexMeta, so the build (shared with
	 * getFormConfig) is triggered by the missing config.
	 */
	public List<String> getControls() {
		if (this.formConfig == null) {
			buildRuntimeFormMeta();
		}
		return controlJsonStringList;
	}

	public FlexEntityType getDataEntityType() {
        // A fresh id on each call only tags the two log lines so both checks from one call can be
        // matched up.
        String uid = Uuid8.generateShortUuid();
		if (this.dt == null) {
			// The entity's flex properties come from flexPropertyArrays while its dynamic
			// properties come from flexProperties, so a count difference is logged but does not
			// stop the build.
			this.dt = buildRuntimeEntityMeta();
            if (dt.getFlexProperties().size() != this.flexProperties.size()) {
                LOG.error(String.format("RuntimeFlexMeta.getDataEntityType.info:1 %s -- dt.getFlexProperties().size()=%s, flexProperties.size()=%s",
                        uid, dt.getFlexProperties().size(), this.flexProperties.size()));
            }
		}
        // Runs on every call, including calls served from the cache.
        if (dt.getFlexProperties().size() != this.flexProperties.size()) {
            LOG.error(String.format("RuntimeFlexMeta.getDataEntityType.info:2  %s -- dt.getFlexProperties().size()=%s, flexProperties.size()=%s",
                    uid, dt.getFlexProperties().size(), this.flexProperties.size()));
        }
		return dt;
	}

	

	/**
	 * 运行时元数据初始化
	 */
	private void initFlexMeta(String formNumber, String flexFieldKey, int flexTypeId,
			List<FlexProperty> flexProperties) {
		this.flexFieldKey = flexFieldKey;
		this.flexProperties = flexProperties;
		// Generated once, so every record and FormAp built by this instance shares the same id.
		this.uuid = Uuid8.generateShortUuid();
		this.formNumber = formNumber;

		this.flexType = FlexEntityMetaUtils.getFlexType(flexTypeId);
		// Starts empty; only buildRuntimeControls fills it, which is why getControls must trigger
		// the build.
		this.controlJsonStringList = new ArrayList<String>();

	}

	private List<RuntimeFormMeta> buildRuntimeFormMeta() {
		List<RuntimeFormMeta> runtimeFormMetas = new ArrayList<RuntimeFormMeta>();
		// Assigns the formConfig field as well as returning it; getFormConfig relies on this.
		FormConfig formConfig = createFormConfig();

		RuntimeFormMeta configMeta = new RuntimeFormMeta();
		configMeta.setId(this.uuid);
		// Key pattern formNumber__flexFieldKey, e.g. form number bd_x with field key aux gives
		// bd_x__aux; the FormAp and entity name use the same pattern.
		configMeta.setKey(this.flexType.getFormNumber() + "__" + flexFieldKey);
		configMeta.setNumber(flexType.getFormNumber());
		configMeta.setType(RuntimeMetaType.Config.getValue());
		configMeta.setData(SerializationUtils.toJsonString(formConfig));
		runtimeFormMetas.add(configMeta);

		RuntimeFormMeta verMeta = new RuntimeFormMeta();
		verMeta.setId(this.uuid);
		verMeta.setKey(this.flexType.getFormNumber() + "__" + flexFieldKey);
		verMeta.setNumber(flexType.getFormNumber());
		verMeta.setType(RuntimeMetaType.Version.getValue());
		// The version is the millisecond timestamp set in createFormConfig, so every rebuild
		// yields a new version value.
		verMeta.setData(formConfig.getVersion());
		runtimeFormMetas.add(verMeta);

		// Adds one Control record per property, then the Client record, in that order after Config
		// and Version.
		buildRuntimeControls(runtimeFormMetas);

		buildRuntimeClient(runtimeFormMetas);

		return runtimeFormMetas;
	}

	private void buildRuntimeControls(List<RuntimeFormMeta> runtimeFormMetas) {
		controlJsonStringList.clear();
		// 重建时，control不会是空，需要清空。
		FormRoot container = new FormRoot();
		// With flexFieldKey aux this key becomes $$aux__flexContainer.
		container.setKey(this.getFlexKey("flexContainer"));

		Container fieldsetpanel = new Container();
		fieldsetpanel.setKey("fieldsetpanelap");
		container.getItems().add(fieldsetpanel);

		// One edit per property, in requested order; the fieldset panel holds only these edits.
		for (FlexProperty propertyObject : flexPropertyArrays) {
			fieldsetpanel.getItems().add(this.createFieldEdit(propertyObject));
		}

		Container flexpanel = new Container();
		// Same key as the FlexPanelAp created in createFormAp; this container stays empty, so
		// buildRuntimeControl emits no record for it.
		flexpanel.setKey(this.flexType.getFormNumber() + "__flexpanelap");
		container.getItems().add(flexpanel);

		buildRuntimeControl(runtimeFormMetas, container);
	}

	private void buildRuntimeClient(List<RuntimeFormMeta> runtimeFormMetas) {
		FormAp formAp = this.createFormAp();
		Map<String, Object> ctl = formAp.createControl();

		Map<String, Object> clientRuleActions = new HashMap<>();

        if (clientRuleActions.size() > 0) {
            ctl.put("acts", clientRuleActions);
        }
		// Overwrites any map cached by an earlier getClientFormMeta call, since the layout is
		// rebuilt from the current properties.
		this.controls = ctl;
		RuntimeFormMeta meta = new RuntimeFormMeta();
		meta.setId(formAp.getId());
		meta.setKey(formAp.getKey());
		// Key and number are both the form key, i.e. formNumber__flexFieldKey.
		meta.setNumber(formAp.getKey());
		meta.setType(RuntimeMetaType.Client.getValue());
		meta.setData(SerializationUtils.toJsonString(ctl));
		runtimeFormMetas.add(meta);
	}

	private FormAp createFormAp() {
		FormAp formAp = new FormAp();
		formAp.setId(this.uuid);
		formAp.setKey(this.flexType.getFormNumber() + "__" + flexFieldKey);
		formAp.setName(new LocaleString(this.localeId, this.flexType.getName()));

		// The root form neither grows nor shrinks and stacks its single flex panel vertically.
		formAp.setGrow(0);
		formAp.setAlignItems("stretch");
		formAp.setShrink(0);
		formAp.setDirection("column");
		formAp.setWrap(false);

		FlexPanelAp flexpanelap = new FlexPanelAp();
		Style style = new Style();
		Padding padding = new Padding();
		padding.setBottom("10px");
		padding.setTop("20px");
		style.setPadding(padding);
		flexpanelap.setStyle(style);
		// Must match the empty container key added in buildRuntimeControls.
		flexpanelap.setKey(this.flexType.getFormNumber() + "__flexpanelap");

		flexpanelap.setName(ResManager.getLocaleString("Flex面板", "RuntimeFlexMeta_0", BOS_METADATA));
		flexpanelap.setGrow(1);
		flexpanelap.setAlignItems("center");
		flexpanelap.setShrink(0);

		List<ControlAp<?>> flexList = flexpanelap.getItems();
		List<ControlAp<?>> list = formAp.getItems();

		// More than six properties switch to a 580px form whose panel lays fields in wrapping rows
		// spread by space-between with 30px side padding; six or fewer give a 320px single column,
		// e.g. 7 properties use rows and 6 use a column.
		if (flexPropertyArrays.size() > 6) {
			padding.setLeft("30px");
			padding.setRight("30px");
			formAp.setWidth(new LocaleString(this.localeId, "580px"));
			flexpanelap.setDirection("row");
			flexpanelap.setJustifyContent("space-between");
			flexpanelap.setWrap(true);
		} else {
			formAp.setWidth(new LocaleString(this.localeId, "320px"));
			flexpanelap.setDirection("column");
			flexpanelap.setWrap(false);
		}

		list.add(flexpanelap);
		// Adds one control ap per property in requested order.
		for (FlexProperty property : flexPropertyArrays) {

			flexList.add(this.createControlAp(property));
		}
		return formAp;
	}

	private FlexEntityType buildRuntimeEntityMeta() {
		FlexEntityType entityType = new FlexEntityType();
		entityType.setName(this.flexType.getFormNumber() + "__" + flexFieldKey);
		// Built without an explicit locale id, unlike the form names, which use localeId.
		entityType.setDisplayName(new LocaleString(this.flexType.getName()));

		// Entity rows map to the flex type's flex data table.
		entityType.setAlias(flexType.getFlexDataTable());
		entityType.setFlexDataFormNumber(flexType.getFormNumber());
		entityType.setFlexProperties(flexPropertyArrays);

        if (this.flexPropertyArrays.size() != this.flexProperties.size()) {
            LOG.error(String.format("RuntimeFlexMeta.buildRuntimeEntityMeta.info: flexPropertyArrays.size()=%s, flexProperties.size()=%s",
                    this.flexPropertyArrays.size(), this.flexProperties.size()));
        }

		// Primary key property id stored in column fid as BIGINT; it is added before any flex
		// property.
		LongProp pkProperty = new LongProp();
		pkProperty.setName("id");
		pkProperty.setDbType(Types.BIGINT);
		pkProperty.setAlias("fid");
		pkProperty.setPrimaryKey(true);
		entityType.addProperty(pkProperty);
		
    	// Iterates flexProperties, the lookup order, so dynamic property order can differ from the
    	// display order of flexPropertyArrays.
    	for (FlexProperty propertyObject : flexProperties) {
			if (FlexEntityMetaUtils.isOutLog()) {
				StringBuilder debugStr = new StringBuilder();
				// A getter that throws only replaces the debug text with the error message, so
				// logging cannot abort the build.
				try {
					debugStr.append("id:").append(propertyObject.getId()).append(';').append(propertyObject.getFlexField()).append(';')
							.append(propertyObject.getOrgFunc()).append(';').append(propertyObject.getIndex()).append(';')
							.append(propertyObject.getNumber()).append(';').append(propertyObject.getValueSource());
					debugStr.append(System.lineSeparator());
				} catch (Exception e) {
					debugStr.append("getFlexModel debug error:").append(e.getMessage());
				}
				LOG.info(String.format("RuntimeFlexMeta - buildRuntimeEntityMeta propertyObject:%s", debugStr.toString()));
			}
            // Property name comes from FlexEntityMetaUtils using flexFieldKey; the casts below
            // need it to return a BasedataProp for value types 1 and 2.
            DynamicProperty dp = this.createProperty(propertyObject);
            entityType.addProperty(dp);

            String valueType = propertyObject.getValueType();
            // Value type 1 refers to a base data entity named by the property's value source.
            if ("1".equals(valueType)) {
                String valueSourceNumber = propertyObject.getValueSource();

                BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(valueSourceNumber);

                // Helper property holding the referenced record id, e.g. property name f1 gives
                // f1_id.
                String refPropName = dp.getName() + "_id";

                // The helper's type follows the referenced entity's primary key: VarcharProp for
                // String keys, LongProp otherwise; it is marked db-ignored so no column is mapped
                // for it.
                if (baseEntityType.getPrimaryKey().getPropertyType() == String.class) {
                    VarcharProp pRefId = new VarcharProp(true);
                    pRefId.setPrimaryKey(false);
                    pRefId.setDbIgnore(true);
                    pRefId.setName(refPropName);
                    ((BasedataProp) dp).setRefIdPropName(refPropName);
                    ((BasedataProp) dp).setRefIdProp(pRefId);
                    entityType.addProperty(pRefId);
                } else {
                    LongProp pRefId = new LongProp(true);
                    pRefId.setPrimaryKey(false);
                    pRefId.setDbIgnore(true);
                    pRefId.setName(refPropName);
                    ((BasedataProp) dp).setRefIdPropName(refPropName);
                    ((BasedataProp) dp).setRefIdProp(pRefId);
                    entityType.addProperty(pRefId);
                }

                FlexProperty.DisplayStyle displayStyle = propertyObject.getDisplayStyle();
                ((BasedataProp) dp).setDisplayProp(displayStyle.getDisplayProperty().toString());

            } else if ("2".equals(valueType)) {

                // Value type 2 always refers to the bos_assistantdata_detail entity and gets the
                // same id helper.
                BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bos_assistantdata_detail");

                String refPropName = dp.getName() + "_id";

                if (baseEntityType.getPrimaryKey().getPropertyType() == String.class) {
                    VarcharProp pRefId = new VarcharProp(true);
                    pRefId.setPrimaryKey(false);
                    pRefId.setDbIgnore(true);
                    pRefId.setName(refPropName);
                    ((BasedataProp) dp).setRefIdPropName(refPropName);
                    ((BasedataProp) dp).setRefIdProp(pRefId);
                    entityType.addProperty(pRefId);
                } else {
                    LongProp pRefId = new LongProp(true);
                    pRefId.setPrimaryKey(false);
                    pRefId.setDbIgnore(true);
                    pRefId.setName(refPropName);
                    ((BasedataProp) dp).setRefIdPropName(refPropName);
                    ((BasedataProp) dp).setRefIdProp(pRefId);
                    entityType.addProperty(pRefId);
                }

                FlexProperty.DisplayStyle displayStyle = propertyObject.getDisplayStyle();
                ((BasedataProp) dp).setDisplayProp(displayStyle.getDisplayProperty().toString());

            } else if ("3".equals(valueType)) {

            }
		}

		// 根据数据表找路由信息
		BasedataEntityType flexEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(this.flexType.getFormNumber());
		// Defaults to the base data route and switches to the flex type form's route key when that
		// entity exists and declares a non-empty one.
		String dbRouteKey = DBRoute.basedata.getRouteKey();
		if (flexEntityType != null && StringUtils.isNotEmpty(flexEntityType.getDBRouteKey())) {
			dbRouteKey = flexEntityType.getDBRouteKey();
		}
		entityType.setDBRouteKey(dbRouteKey);

		return entityType;
	}

	private FormConfig createFormConfig() {

		// Stored in the field, which is the cache flag tested by getFormConfig and getControls.
		formConfig = new FormConfig();
		formConfig.setModelType("form");
		formConfig.setEntityTypeId(flexType.getNumber());
		formConfig.setHasBinderMap(false);
		// Millisecond timestamp used as the version record's data.
		formConfig.setVersion(Long.toString(System.currentTimeMillis()));

		formConfig.setCaption(new LocaleString(this.localeId, this.flexType.getName()));
		formConfig.setShowTitle(true);
		formConfig.setListFormId("");
		formConfig.setShowType(ShowType.Floating);

		// Registers a single enabled plugin by class name with type 0.
		List<Plugin> plugins = new ArrayList<Plugin>();
		Plugin plugin = new Plugin();
		plugin.setClassName("kd.bos.form.plugin.FlexFormPlugin");
		plugin.setEnabled(true);
		plugin.setType(0);
		plugins.add(plugin);
		formConfig.setPlugins(plugins);

		return formConfig;
	}

	private void buildRuntimeControl(List<RuntimeFormMeta> metas, Container container) {
		List<Control> list = container.getItems();
		// Depth-first walk: containers are only descended into, and each non-container control
		// becomes one record plus one JSON string, so the output has one entry per property edit.
		for (Control control : list) {
			if (control instanceof Container) {
				buildRuntimeControl(metas, (Container) control);
				continue;
			}
			RuntimeFormMeta meta = new RuntimeFormMeta();
			meta.setId(this.uuid);
			meta.setKey(control.getKey());
			// Control records use the flex type's number, whereas the config and version records
			// use its form number.
			meta.setNumber(this.flexType.getNumber());
			meta.setType(RuntimeMetaType.Control.getValue());
			// The same JSON string goes into both controlJsonStringList and the record data.
			String controlString = ControlTypes.toJsonString(control);
			controlJsonStringList.add(controlString);
			meta.setData(controlString);
			metas.add(meta);
		}
	}

	private List<FormRule> getFormRules() {
		List<FormRule> rules = new ArrayList<>();
		return rules;
	}

	private ControlAp<?> createControlAp(FlexProperty propertyObject) {
		String id = Uuid8.generateShortUuid();
		LocaleString name = getFlexPropertyLocaleName(propertyObject);
		String valuetype = propertyObject.getValueType();
		int index = propertyObject.getIndex();
		String fieldKey = propertyObject.getFlexField();
		Field<?> field = null;

		@SuppressWarnings("unchecked")
		ControlAp<FieldEdit> controlAp = new FieldAp();
		// Value type 1 becomes a BasedataField pointing at the value source entity, with quick
		// add-new disabled and frequent display when the property id is in showFrequentIds.
		if (valuetype.equals("1")) {
			BasedataField baseField = new BasedataField();
			field = baseField;
			
			baseField.setDisplayProp(propertyObject.getDisplayStyle().getDisplayProperty().toString());
			baseField.setBaseEntityNumber(propertyObject.getValueSource());
			if (showFrequentIds.contains(propertyObject.getId())) {
				baseField.setShowFrequent(true);
			}

			((FieldAp) controlAp).setQuickAddNew(false);

		} else if (valuetype.equals("2")) {
			// Value type 2 becomes an AssistantField restricted to the property's assistant type.
			AssistantField assistantField = new AssistantField();
			field = assistantField;
			
			assistantField.setDisplayProp(propertyObject.getDisplayStyle().getDisplayProperty().toString());
			assistantField.setAsstTypeId(propertyObject.getAssistantType());
			
			((FieldAp) controlAp).setQuickAddNew(false);


		} else if (valuetype.equals("3")) {

			Object dataTypeObject = propertyObject.getDataTypeObject();
			// Value type 3 with a FlexDecimal data type becomes a DecimalField; any other data
			// type object falls through to a TextField limited to the property's max length.
			if (dataTypeObject instanceof FlexProperty.FlexDecimal) {
				FlexProperty.FlexDecimal fd =(FlexProperty.FlexDecimal) dataTypeObject;
			    DecimalField decimalField = new DecimalField();
	            field = decimalField;

	            decimalField.setPrecision(fd.getPrecision());
	            decimalField.setScale(fd.getScale());
	            
	            // Range text built from the decimal bounds, e.g. min 0 and max 100 give [0,100].
	            String dataScope = String.format("[%s,%s]", fd.getMin(), fd.getMax());
	            decimalField.setDataScope(dataScope);
	            
	            ((FieldAp) controlAp).setFireUpdEvt(true);
	                        
	            Map<String, Object> cusProp = new HashMap<>();
	            // Marks the decimal control as a flex field through a custom property.
	            cusProp.put("_isFlexField", true);
	            controlAp.setCustomProperties(cusProp);
	            
			} else {
                TextField textField = new TextField();
                field = textField;

                textField.setMaxLength(propertyObject.getDatamaxlen());

                ((FieldAp) controlAp).setFireUpdEvt(true);
			}

		} else {
			// Any value type other than 1, 2 or 3 aborts the layout build with a type mismatch
			// error.
			throw new KDException(BosErrorCode.typeMismatch, ResManager.loadKDString("不支持的值类型！", "RuntimeFlexMeta_1", BOS_METADATA));
		}

		controlAp.setId(id);
		// Uses the same getFlexKey result as createFieldEdit, so the layout ap and its runtime
		// edit share a key.
		controlAp.setKey(this.getFlexKey(fieldKey));
		controlAp.setName(name);
		((FieldAp) controlAp).setField(field);
		controlAp.setIndex(index);

		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("0");
		style.setMargin(margin);
		controlAp.setStyle(style);
		controlAp.setLock("");

		return controlAp;
	}

	/**
	 * Prefers the property's own name; when it is null, or its text for the current language is
	 * blank while the GL name is not, the GL name is used instead; otherwise a blank name is kept.
	 */
	private LocaleString getFlexPropertyLocaleName(FlexProperty fp) {
		LocaleString name = fp.getName();
		if (name == null) {
			name = new LocaleString(fp.getGLName());
		} else if (StringUtils.isBlank(name.get(Lang.get().toString())) && StringUtils.isNotBlank(fp.getGLName())) {
			name = new LocaleString(fp.getGLName());
		}
		return name;
	}

	private DynamicProperty createProperty(FlexProperty flexProperty) {
		// Passes flexFieldKey so property names follow the same field scheme as the rest of the
		// metadata.
		return FlexEntityMetaUtils.createProperty(flexFieldKey, flexProperty);
	}

	private FieldEdit createFieldEdit(FlexProperty propertyObject) {
		String valueType = propertyObject.getValueType();
		String fieldKey = propertyObject.getFlexField();

		FieldEdit fieldEdit = null;

		// Value type 1 uses an organization edit and OrgProp when the property has a nonzero org
		// function, else a plain base data edit and BasedataProp.
		if ("1".equals(valueType)) {

			BasedataFlexEdit baseFieldEdit;
			BasedataProp prop;
			if (FlexEntityMetaUtils.isOutLog()) {
				LOG.info(String.format("RuntimeFlexMeta - createFieldEdit fieldKey:%s, orgfuncid:%d, number:%s", fieldKey, propertyObject.getOrgFunc(), propertyObject.getOrgFuncNumber()));
			}
			if (propertyObject.getOrgFunc() != 0) {
			    baseFieldEdit = new OrgFlexEdit();
			    prop = new OrgProp();
				((OrgProp) prop).setOrgFunc(propertyObject.getOrgFuncNumber());
				baseFieldEdit.setDisplayProp(fieldKey);
				baseFieldEdit.setBasedataValueCondition(propertyObject.getBasedataValueCondition());
				baseFieldEdit.setProperty(prop);
			} else {
                baseFieldEdit = new BasedataFlexEdit();
                prop = new BasedataProp();
				baseFieldEdit.setDisplayProp(fieldKey);
				baseFieldEdit.setBasedataValueCondition(propertyObject.getBasedataValueCondition());
				baseFieldEdit.setProperty(prop);
			}
			
			fieldEdit = baseFieldEdit;

			// The source entity supplies the number and name property keys the runtime property
			// needs.
			BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache
					.getDataEntityType(propertyObject.getValueSource());

			prop.setAlias(fieldKey);
			prop.setDisplayName(this.getFlexPropertyLocaleName(propertyObject));
			String numberPropKey = sourceType.getNumberProperty();
			String nameKey = sourceType.getNameProperty();

			prop.setNumberProp(numberPropKey);
			// Property name matches the edit's key and field key below, linking the edit to its
			// property.
			prop.setName(this.getFlexKey(fieldKey));
			prop.setBaseEntityId(sourceType.getName());
			prop.setDisplayProp(nameKey);

			if (showFrequentIds.contains(propertyObject.getId())) {
				baseFieldEdit.setShowFrequent(true);
			}

		} else if ("2".equals(valueType)) {

			AssistantFlexEdit assistantFieldEdit = new AssistantFlexEdit();
			fieldEdit = assistantFieldEdit;
			assistantFieldEdit.setDisplayProp(fieldKey);

			// The source type for value type 2 is looked up by a fixed entity id rather than by
			// the value source.
			BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache.getDataEntityTypeById("b649c83f00000aac");

			String numberPropKey = sourceType.getNumberProperty();
			String nameKey = sourceType.getNameProperty();

			BasedataProp prop = new AssistantProp();
			prop.setAlias(fieldKey);
			prop.setDisplayName(this.getFlexPropertyLocaleName(propertyObject));
			prop.setNumberProp(numberPropKey);
			prop.setName(this.getFlexKey(fieldKey));
			prop.setBaseEntityId(sourceType.getName());
			prop.setDisplayProp(nameKey);
           
			((AssistantProp) prop).setAsstTypeId(propertyObject.getAssistantType());
			assistantFieldEdit.setProperty(prop);			
			// Restricts the assistant edit to single selection.
			assistantFieldEdit.setF7MultipleSelect(false);

		} else if ("3".equals(valueType)) {

			Object dataTypeObject = propertyObject.getDataTypeObject();

		    // Mirrors createControlAp: a FlexDecimal data type gets a decimal edit, anything else
		    // a text edit.
		    if (dataTypeObject instanceof FlexProperty.FlexDecimal) {
                fieldEdit = new DecimalFlexEdit();
            } else {
                fieldEdit = new TextFlexEdit();
            }
		} else {
			// Any other value type aborts the control build with a not-implemented error.
			throw new KDException(BosErrorCode.bOSNotImplemented, ResManager.loadKDString("未实现", "RuntimeFlexMeta_2", BOS_METADATA));
		}

		fieldEdit.setKey(this.getFlexKey(fieldKey));
		fieldEdit.setFieldKey(this.getFlexKey(fieldKey));
		fieldEdit.setEntryKey(this.entryKey);
		return fieldEdit;
	}

	/**
	 * Prefixes a key with the flex field key, e.g. flexFieldKey aux and key f1 give $$aux__f1.
	 */
	private String getFlexKey(String key) {
		// flexFieldKey 关联字段标识
		return String.format("$$%s__%s", flexFieldKey, key);
	}
}
