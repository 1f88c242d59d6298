/*
 * Holds the form-level layout properties: rules, workflow rules, plugins, the bound entity and
 * display options. The property attributes on the getters decide what gets serialized. It also
 * turns these properties into runtime artifacts. buildRuntimeMeta builds the runtime control tree
 * and a FormConfig, then appends to the shared metas list, in this order: rule, decimal, date-time
 * and tab-layout entries, then the Config, Version, Form and optional binder-map entries. Most
 * steps read the inherited formMetadata, so this ap must already belong to a form metadata that
 * has an entity metadata bound.
 */
package kd.bos.metadata.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.form.BinderMap;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.TabLayout;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.kflow.rule.KFlowRule;
import kd.bos.service.InteTimeZone;

/**
 * 富客户端元数据
 * 
 */
public class FormAp extends ContainerAp<FormRoot> {
	private List<FormRule> rules = new ArrayList<FormRule>();
	private List<KFlowRule> kFlowRules = new ArrayList<KFlowRule>();
	private List<Plugin> plugins = new ArrayList<Plugin>();
	private Entity<?, ?> entity;
	/**
	 * Defaults to exactly one; createControl writes opacity to the client only when it differs
	 * from this value.
	 */
	private BigDecimal opacity = BigDecimal.ONE;
	/**
	 * Left empty until first read; getPkId then generates and stores an id.
	 */
	private String pkId;
	private boolean showTitle = true;
	/**
	 * Must be the name of a ShowType constant, because createFormConfig resolves it with
	 * ShowType.valueOf, which throws for an unknown name.
	 */
	private String showType = "MainNewTabPage";
	private String userGuide;
	private String listUserOption;
	private String language;
	private TabLayout tabLayout;
	private String listFormId = "bos_list";
	private String f7ListFormId = "bos_listf7";
	private String direction = "row";
	private boolean wrap = true;
	@Deprecated
	private String helpDocument;
	/**
	 * Sent to the client under the "fls" key by createControl.
	 */
	private int lockStyle = 2;
	private boolean allowDoubleClick;
	private boolean enableInheritProperty = true;
	private boolean enableExtendProperty = true;
	private String listOpenLayoutBill;//列表选中行，打开的单据编码

	/**
	 * 获取页面帮助文档。
	 * @return
	 */
	@Deprecated
	@SimplePropertyAttribute
	public String getHelpDocument() {
		return this.helpDocument;
	}

	/**
	 * 设置helpDocument
	 * @param helpDocument
	 */
	@Deprecated
	public void setHelpDocument(String helpDocument) {
		this.helpDocument = helpDocument;
	}

	/**
	 * 获取表单锁定类型
	 * 
	 * @return 锁定类型
	 */
	@SimplePropertyAttribute
	public int getLockStyle() {
		return this.lockStyle;
	}

	/**
	 * 设置表单锁定类型
	 * @param lockStyle
	 * 				锁定类型
	 */
	public void setLockStyle(int lockStyle) {
		this.lockStyle = lockStyle;
	}

	/**
	 * 获取表单显示模式
	 * 
	 * @return 显示模式
	 */
	@SimplePropertyAttribute
	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * 获取子元素布局方向
	 * 
	 * @return 布局方向
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("row")
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public BigDecimal getOpacity() {
		return opacity;
	}

	public void setOpacity(BigDecimal opacity) {
		this.opacity = opacity;
	}

	/**
	 * 是否占一行
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "Wrap")
	@DefaultValueAttribute("true")
	public boolean isWrap() {
		return wrap;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}
	
	/**
	 * 列表双击打开单据。默认false
	 * @return
	 */
	@SimplePropertyAttribute(name="AllowDoubleClick")
	@DefaultValueAttribute("false")
	public boolean isAllowDoubleClick() {
		return this.allowDoubleClick;
	}
	
	/**
	 * 设置列表双击打开单据
	 * @param allowDoubleClick
	 */
	public void setAllowDoubleClick(boolean allowDoubleClick) {
		this.allowDoubleClick = allowDoubleClick;
	}
	
	@SimplePropertyAttribute
	public String getListOpenLayoutBill() {
		return listOpenLayoutBill;
	}

	public void setListOpenLayoutBill(String listOpenLayoutBill) {
		this.listOpenLayoutBill = listOpenLayoutBill;
	}

	/**
	 * 生成控件
	 * 
	 * @return
	 */
	@Override
	public Map<String, Object> createControl() {
		// Extends the inherited control map with short client keys: "dr" for direction, "wr" for
		// wrap, "fls" for lock style, plus optional "opacity" and "hfi" entries.
		Map<String, Object> ctl = super.createControl();
		ctl.put("dr", direction);
		// compareTo ignores scale, so 1, 1.0 and 1.00 are all treated as the default and omitted,
		// while 0.5 is written.
		if (opacity != null && opacity.compareTo(BigDecimal.ONE) != 0) {
			ctl.put("opacity", opacity);
		}
		ctl.put("wr", wrap);
		if(StringUtils.isNotBlank(getHelpDocument())) {
			ctl.put("hfi", getHelpDocument());
		}

		ctl.put("fls", getLockStyle());
		return ctl;
	}

	/**
	 * 创建运行时控件
	 * 
	 * @return
	 */
	@Override
	protected FormRoot createRuntimeControl() {
		return new FormRoot();
	}

	/**
	 * 设置基本属性
	 * 
	 * @param ctl
	 */
	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		// Sets the rule count to the form's own rules plus the bound entity's rules, for example 3
		// + 2 = 5; getEntity() must not be null here.
		super.setRuntimeSimpleProperties(ctl);
		((FormRoot) ctl).setRuleCount(getRules().size() + getEntity().getRules().size());
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FormRule.class)
	public List<FormRule> getRules() {
		return rules;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = KFlowRule.class)
	public List<KFlowRule> getKFlowRules() {
		return kFlowRules;
	}

	/**
	 * 设置工作流规则集合
	 * 
	 * @param kFlowRules
	 *            工作流规则集合
	 */
	public void setKFlowRules(List<KFlowRule> kFlowRules) {
		// Replaces the whole list reference; later getKFlowRules calls see the caller's list.
		this.kFlowRules = kFlowRules;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugins() {
		return plugins;
	}

	/**
	 * 是否显示标题
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "ShowTitle")
	@DefaultValueAttribute("true")
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	/**
	 * 设置实体
	 *
	 * @param entity
	 */
	public void setEntity(Entity<?, ?> entity) {
		this.entity = entity;
	}

	/**
	 * 实体
	 */
	public Entity<?, ?> getEntity() {
		return entity;
	}

	/**
	 * 创建表单配置
	 * @return
	 */
	public FormConfig createFormConfig() {
		return createFormConfig(false);
	}

	/**
	 * 创建表单配置对象
	 * 
	 * @return
	 */
	public FormConfig createFormConfig(boolean isQingView) {
		// Copies the layout settings onto a new FormConfig, converts only enabled design plugins
		// into runtime plugins sorted by row key, and stamps a hash of the entity field keys.
		FormConfig config = new FormConfig();
		config.setHeight(getHeight());
		config.setWidth(getWidth());
		config.setCaption(getName());
		config.setShowTitle(isShowTitle());
		config.setListUserOption(getListUserOption());
		config.setListFormId(getListFormId());
		config.setF7ListFormId(getF7ListFormId());
		// Throws IllegalArgumentException when showType is not a ShowType constant name.
		config.setShowType(ShowType.valueOf(this.showType));
		config.setQingView(isQingView);
		// The app id is lowercased, and a null app number stays null instead of failing; the biz
		// app number comes from a separate original-app getter.
		String appId = formMetadata.getBizappNumber();
		config.setBizAppNumber(formMetadata.getOriginalAppNumber());
		config.setAppId(appId == null ? null : appId.toLowerCase());
		config.setUserGuide(getUserGuide());
		config.setAllowDoubleClick(isAllowDoubleClick());
		config.setListOpenLayoutBill(getListOpenLayoutBill());
		List<kd.bos.entity.plugin.Plugin> plugins = new ArrayList<>();
		for(Plugin p : this.plugins) {
			// Disabled plugins are dropped entirely and never reach the runtime config.
			if(p.isEnabled()) {
				kd.bos.entity.plugin.Plugin pl = new kd.bos.entity.plugin.Plugin();
				pl.setClassName(p.getClassName());
				pl.setType(p.getType());
				pl.setScriptNumber(p.getScriptNumber());
				pl.setRowKey(p.getRowKey());
				pl.setEvents(p.getEvents());
				plugins.add(pl);
			}
		}
		// 按照rowKey字段排序
		Collections.sort(plugins, new Comparator<kd.bos.entity.plugin.Plugin>() {
			@Override
			public int compare(kd.bos.entity.plugin.Plugin o1, kd.bos.entity.plugin.Plugin o2) {
				// Row keys are compared as Integer objects, so every enabled plugin needs a
				// non-null row key. Collections.sort is stable, so plugins with equal keys keep
				// their declared order.
				Integer rowkey1 = o1.getRowKey();
				Integer rowkey2 = o2.getRowKey();
				return rowkey1.compareTo(rowkey2);
			}
		});
		config.setPlugins(plugins);
		config.setModelType(getModelType());
		// The field hash is derived from the entity metadata on every call, not cached.
		config.setFieldHashCode(calcFieldHashCode());
		return config;
	}

    /**
     * 计算当前字段哈希值
     * @return 字段哈希值
     */
    private String calcFieldHashCode() {
        // Distinct item keys are concatenated in HashSet iteration order, which follows the hash
        // codes rather than declaration order, and the result is hashed. count counts every item,
        // duplicates included. For keys a, b, a the set holds two keys while count is 3, so the
        // result ends in "_3".
        Set<String> fieldKeySet = new HashSet<>(16);
        int count = 0;
        EntityMetadata entityMetadata = formMetadata.getEntityMetadata();
        for (EntityItem<?> item : entityMetadata.getItems()) {
             fieldKeySet.add(item.getKey());
             count++;
        }
        StringBuilder stringBuilder = new StringBuilder(16);
        for (String s : fieldKeySet) {
            stringBuilder.append(s);
        }
        return String.valueOf(stringBuilder.toString().hashCode()) + "_" + String.valueOf(count);

    }

	protected String getModelType() {
		return "form";
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getPkId() {
		// A blank id is replaced with a new 16-character-style Uuid16 value and stored, so
		// repeated calls return the same id even before any setter runs.
		if (StringUtils.isBlank(pkId)) {
			pkId = Uuid16.create().toString();
		}
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	@Override
	@SimplePropertyAttribute
	public String getId() {
		return super.getId();
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_list")
	public String getListFormId() {
		return listFormId;
	}

	public void setListFormId(String listFormId) {
		this.listFormId = listFormId;
	}
	/**
	 * F7列表使用的表单编码，默认 bos_listf7
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_listf7")
	public String getF7ListFormId() {
		return f7ListFormId;
	}

	public void setF7ListFormId(String f7ListFormId) {
		this.f7ListFormId = f7ListFormId;
	}
	/**
	 * 创建运行时元数据
	 * 
	 * @param metas
	 * @param runtimeVersion
	 */
	public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
		// Appends every runtime entry for this form to the caller's list; the caller owns and
		// persists the list.
		buildFormConfig(metas, runtimeVersion);
	}

	/**
	 * 创建表单配置
	 * 
	 * @param metas
	 * @param runtimeVersion
	 *            运行时元数据的版本
	 */
	private void buildFormConfig(List<RuntimeFormMeta> metas, String runtimeVersion) {
		// The control tree is built before the config but serialized last. The config is
		// serialized only after the rule, field and tab-layout builders have appended their
		// entries and set their counts on it.
		FormRoot container = buildRuntimeControl();
		FormConfig config = createFormConfig(false);
		// 新增版本
		config.setVersion(runtimeVersion);
		setEntityType(config);
		config.setHasBinderMap(formMetadata.hasBinderMap());
		// Both formMetadata builders append their own rule entries to metas and return how many
		// they built.
		config.setRuleCount(formMetadata.buildFormRules(metas));
		config.setKFlowRuleCount(formMetadata.buildKFlowRules(metas));
		// The count is the number of header decimal fields plus the number of org-time-zone
		// date-time fields; each builder adds an entry only when its count is above zero.
		config.setHDFieldCount(buildHeadDecimalFields(metas) + buildHeadDateTimeFields(metas));
		buildTabLayoutControls(metas, config);
		config.setCustomForm(isCustomForm());
		RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();
		meta.setKey(getKey());
		meta.setType(RuntimeMetaType.Config.getValue());
		meta.setData(ControlTypes.toJsonString(config));
		metas.add(meta);

		// 生成独立版本信息
		RuntimeFormMeta verMeta = formMetadata.createRuntimeFormMeta();
		verMeta.setKey(getKey());
		verMeta.setType(RuntimeMetaType.Version.getValue());
		verMeta.setData(config.getVersion());
		metas.add(verMeta);

		buildRuntimeControls(metas, container);
	}

	private boolean isCustomForm() {
		// The vendor code of the form itself is used first; when it is blank and a business app id
		// is present, the app's vendor code is used instead.
		String formIsv = formMetadata.getIsv();
		if(StringUtils.isBlank(formIsv)){
			String bizAppId = formMetadata.getBizappId();
			if(StringUtils.isNotBlank(bizAppId)){
				formIsv = formMetadata.getBizIsv();
			}
		}
		// A form counts as custom unless the resolved vendor code equals the fixed literal
		// compared here; a blank code also counts as custom.
		if(StringUtils.isNotBlank(formIsv) && formIsv.equals("kingdee")){
			return false;
		}
		return true;
	}

	/**
	 * 设置表单配置的实体
	 * 
	 * @param config
	 */
	protected void setEntityType(FormConfig config) {
		// Subclasses can override this to choose a different entity key; here getEntity() must be
		// non-null.
		config.setEntityTypeId(getEntity().getKey());
	}

	/**
	 * 创建表单控件及控件属性映射信息
	 * 
	 * @param metas
	 * @param container
	 */
	private void buildRuntimeControls(List<RuntimeFormMeta> metas, Container container) {
		// 创建控件信息
		RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();
		meta.setKey(getKey());
		meta.setType(RuntimeMetaType.Form.getValue());
		meta.setData(ControlTypes.toJsonString(container));
		metas.add(meta);

		// The binder map entry is written only when formMetadata reports one, always under the
		// fixed key "_bindermap_" rather than the form key.
		if (formMetadata.hasBinderMap()) {// 有映射存在时
			// 创建控件属性映射信息
			meta = formMetadata.createRuntimeFormMeta();
			meta.setKey("_bindermap_");
			meta.setType(RuntimeMetaType.Control.getValue());
			BinderMap map = new BinderMap();
			map.setMap(formMetadata.binderMap);
			meta.setData(ControlTypes.toJsonString(map));
			metas.add(meta);
		}
	}

	/**
	 * 创建表单配置中的所有小数字段
	 * 
	 * @param metas
	 * @return
	 */
	private int buildHeadDecimalFields(List<RuntimeFormMeta> metas) {
		// Collects header decimal fields only. Field aps inside entries, card entries and flat
		// field containers are excluded, so for example a decimal column in a grid is never
		// listed.
		List<String> decimalFields = new ArrayList<String>();
		for (ControlAp<?> cAp : formMetadata.getItems()) {
			if (cAp instanceof FieldAp && !(cAp instanceof EntryFieldAp || cAp instanceof CardEntryFieldAp || cAp instanceof FlatFieldAp)) {
				Field<?> fld = ((FieldAp) cAp).getField();
				if (fld instanceof DecimalField) {
					decimalFields.add(fld.getKey());
				}
			}
		}
		if (decimalFields.size() > 0) {
			RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();
			meta.setKey(getKey());
			meta.setType(RuntimeMetaType.DecimalFields.getValue());
			meta.setData(SerializationUtils.toJsonString(decimalFields));
			metas.add(meta);
			return decimalFields.size();
		}
		return 0;
	}

	/**
	 * 创建表单配置中的所有日期时间字段
	 * 
	 * @param metas
	 * @return
	 */
	private int buildHeadDateTimeFields(List<RuntimeFormMeta> metas) {
		// Unlike the decimal pass, flat field aps are kept here. Pure date fields are skipped, and
		// only fields whose time-zone transfer type resolves to OrgTimeZone are listed.
		List<String> datetimeFields = new ArrayList<String>();
		for (ControlAp<?> cAp : formMetadata.getItems()) {
			if (cAp instanceof FieldAp && !(cAp instanceof EntryFieldAp || cAp instanceof CardEntryFieldAp)) {
				Field<?> fld = ((FieldAp) cAp).getField();
				if (fld instanceof DateTimeField && !(fld instanceof DateField)) {
					if (InteTimeZone.TransType.get(((DateTimeField) fld).getTimeZoneTransType()) == InteTimeZone.TransType.OrgTimeZone) {
						datetimeFields.add(fld.getKey());
					}
				}
			}
		}
		if (datetimeFields.size() > 0) {
			RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();
			meta.setKey(getKey());
			meta.setType(RuntimeMetaType.DateTimeFields.getValue());
			meta.setData(SerializationUtils.toJsonString(datetimeFields));
			metas.add(meta);
			return datetimeFields.size();
		}
		return 0;
	}

	/**
	 * 构建页签布局
	 * 
	 * @param metas
	 *            元数据集合
	 * @param config
	 *            表单配置
	 */
	private void buildTabLayoutControls(List<RuntimeFormMeta> metas, FormConfig config) {
		// Only bill and base form models support a tab layout, and only when a layout is set and
		// enabled; in every other case nothing is added and the config's tab flag stays unset.
		String modelType = this.formMetadata.getModelType();
		if (!"BillFormModel".equals(modelType)
				&& !"BaseFormModel".equals(modelType))// 单据元数据
			return;

		TabLayout tabLayout = getTabLayout();
		if (tabLayout == null)// 不存在页签布局
			return;

		if (!tabLayout.isEnabled())// 不支持页签布局
			return;

		// copy一份formmeta
		MetadataSerializer serializer = new MetadataSerializer(this.formMetadata.getModelType());
		// Makes a deep copy by serializing to a map and back, so FormApTabBuilder can reshape the
		// copy without touching the metadata being published.
		FormMetadata formMetadataNew = (FormMetadata) serializer
				.deserializeFromMap(serializer.serializeToMap(this.formMetadata), null);
		// The copy does not carry the entity binding, so it is rebound and its index is rebuilt
		// before the root ap is read.
		formMetadataNew.bindEntityMetadata(this.formMetadata.getEntityMetadata());
		formMetadataNew.createIndex(true);
		FormAp formApNew = formMetadataNew.getRootAp();
		// When the builder reports it could not build a tab form, the method stops before marking
		// the config or adding an entry.
		if (!FormApTabBuilder.buildNewFormAp(formApNew))
			return;

		config.setTabLayout(true);

		Map<String, Object> ctl = formApNew.createControl();

		Map<String, Object> clientRuleActions = new HashMap<String, Object>();

		// Client rule actions are gathered from the original metadata's form and entry aps, not
		// from the copy.
		for (ControlAp<?> ap : formMetadata.getItems()) {
			if ((ap instanceof FormAp)) {
				FormAp ent = (FormAp) ap;

				for (FormRule rl : ent.getRules()) {
					rl.buildClientActions(formMetadata, clientRuleActions);
				}
			} else if ((ap instanceof EntryAp)) {
				EntryAp ent = (EntryAp) ap;
				for (FormRule rl : ent.getRules()) {
					rl.buildClientActions(formMetadata, clientRuleActions);
				}
			}

		}

		// The "acts" key is added only when at least one rule produced a client action.
		if (clientRuleActions.size() > 0) {
			ctl.put("acts", clientRuleActions);
		}

		RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();
		// The key is the lowercase enum name rather than the form key, so this entry does not
		// share the key used by the Config and Form entries.
		meta.setKey(RuntimeMetaType.TabLayout.name().toLowerCase());
		meta.setType(RuntimeMetaType.TabLayout.getValue());
		meta.setData(SerializationUtils.toJsonString(ctl));
		metas.add(meta);
	}

	/**
	 * 创建设计时元数据
	 * 
	 * @param clientMeta
	 * @param ser
	 */
	public void buildDesignMeta(Map<String, Object> clientMeta, MetadataSerializer ser) {
		// 创建主实体元数据
		EntityMetadata entityMetadata = formMetadata.getEntityMetadata();
		// Sends the serialized entity metadata and its designer tree to the client.
		clientMeta.put("entitymeta", ser.serializeToMap(entityMetadata));

		// When the entity metadata id differs from the form id, the entity is shared from
		// elsewhere, so it is marked read-only for the designer.
		if (!StringUtils.equals(entityMetadata.getId(), formMetadata.getId())) {// 实体扩展情况下，实体元数据只读
			clientMeta.put("entityreadonly", true);
		}

		clientMeta.put("entitytree", entityMetadata.buildDesgnerTree());
	}

	@Override
	public int getIndex() {
		// The root form ap reports -1 as its index.
		return -1;
	}

	@SimplePropertyAttribute
	public String getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(String listUserOption) {
		this.listUserOption = listUserOption;
	}

	@SimplePropertyAttribute
	public String getUserGuide() {
		return userGuide;
	}

	public void setUserGuide(String userGuide) {
		this.userGuide = userGuide;
	}

	@SimplePropertyAttribute
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * 是否继承属性。
	 * 默认true
	 * @return
	 */
	@SimplePropertyAttribute(name="EnableInheritProperty")
	@DefaultValueAttribute("true")
	public boolean isEnableInheritProperty() {
		return this.enableInheritProperty;
	}

	/**
	 * 设置是否继承属性。
	 * @param enableInheritProperty
	 */
	public void setEnableInheritProperty(boolean enableInheritProperty) {
		this.enableInheritProperty = enableInheritProperty;
	}
	
	/**
	 * 是否支持扩展属性。
	 * 默认true
	 * @return
	 */
	@SimplePropertyAttribute(name="EnableExtendProperty")
	@DefaultValueAttribute("true")
	public boolean isEnableExtendProperty() {
		return this.enableExtendProperty;
	}

	/**
	 * 设置是否支持扩展属性
	 * @param enableExtendProperty
	 */
	public void setEnableExtendProperty(boolean enableExtendProperty) {
		this.enableExtendProperty = enableExtendProperty;
	}
	
	/**
	 * Serialized as a nested object; buildTabLayoutControls ignores it when it is null or
	 * disabled.
	 */
	@ComplexPropertyAttribute
	public TabLayout getTabLayout() {
		return this.tabLayout;
	}

	public void setTabLayout(TabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}
}
