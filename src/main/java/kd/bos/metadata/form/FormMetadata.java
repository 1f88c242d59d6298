/*
 * Holds a form's layout as a flat list of ControlAp items, with the first item serving as the root
 * when it is a FormAp. createIndex lazily builds id and key lookups and rebuilds each container's
 * child list from parent ids, and most other methods call it first. bindEntityMetadata attaches
 * entity fields and entries to their controls and records which control keys show each field or
 * entry in binderMap. Runtime output is a list of RuntimeFormMeta: the root control's metas, a
 * client control meta, and optional form-rule and flow-rule metas. Between beginInit and endInit,
 * setters leave the root control alone; endInit then sorts items and assigns plugin metadata ids.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.EntityBR;
import kd.bos.entity.rule.kflow.EntityKF;
import kd.bos.entity.rule.kflow.KR;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.IEntityBinder;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.RuntimeMetaCollection;
import kd.bos.metadata.dao.AppRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.kflow.enums.RuleType;
import kd.bos.metadata.kflow.rule.KFlowRule;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.service.ITimeService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;

/**
 * 表单元数据，负责表单(单据、列表、弹窗等)设计时和运行时元数据。
 */
public class FormMetadata extends AbstractMetadata implements IEntityBinder {

	/**
	 * Order matters here: index 0 becomes the root only when it is a FormAp, and sortItems moves
	 * items with a null parent id to the front.
	 */
	private List<ControlAp<?>> items = new ArrayList<ControlAp<?>>();
	/**
	 * Id-to-control lookup built by createIndex; it stays null until indexing runs on a non-empty
	 * item list.
	 */
	private Map<String, ControlAp<?>> mapItems;
	/**
	 * Key-to-control lookup; when two items share a key, the later one in items wins because put
	 * overwrites.
	 */
	private Map<String, ControlAp<?>> mapKeyItems;
	private FormAp rootAp;
	private String entityId;
	private LocaleString name;
	/**
	 * True between beginInit and endInit; while set, setId, setKey and setName neither index nor
	 * change the root control.
	 */
	private boolean _isInitialize;
	private EntityMetadata entityMetadata;
	private boolean enabled = true;
	private String srcBizObjId;
	/**
	 * App numbers for which getBizappNumber reports "bos" instead of the app's own number.
	 */
	private static Set<String> bampMoveAppList = new HashSet<>(7);

	static {
		bampMoveAppList.add("base");
		bampMoveAppList.add("cts");
		bampMoveAppList.add("secm");
		bampMoveAppList.add("customize");
		bampMoveAppList.add("open");
		bampMoveAppList.add("sbd");
		bampMoveAppList.add("mpdm");
		bampMoveAppList.add("gmc");
	}

	private List<ExtElement> extElements = new ArrayList<>(10);

	/**
	 * Lowercased field or entry keys, plus "<controlFieldKey>.child" keys, mapped to the keys of
	 * the controls bound to them; null until bindEntityMetadata runs.
	 */
	Map<String, List<String>> binderMap;

	@CollectionPropertyAttribute(collectionItemPropertyType=ExtElement.class, displayName="扩展元素")
	public List<ExtElement> getExtElements() {
		return extElements;
	}

	public void setExtElements(List<ExtElement> extElements) {
		this.extElements = extElements;
	}

	/**
	 * Caches items[0] only when it is a FormAp; otherwise it returns null and tries again on the
	 * next call.
	 */
	public FormAp getRootAp() {
		if (rootAp == null) {
			if (items.size() > 0 && items.get(0) instanceof FormAp) {
				rootAp = (FormAp) items.get(0);
			}
		}
		return rootAp;
	}

	public void setRootAp(FormAp rootAp) {
		this.rootAp = rootAp;
	}

	@Override
	public void setId(String id) {
		super.setId(id);

		if (!_isInitialize) {
			createIndex();
			if (rootAp != null && !id.equals(rootAp.getId())) {
				rootAp.setId(id);
				createIndex(true);
			}

			setSrcBizObjId("");
		}
	}

	@SimplePropertyAttribute(displayName = "标识")
	public String getKey() {
		createIndex();

		if (rootAp == null) {
			return null;
		}
		return rootAp.getKey();
	}

	public void setKey(String key) {
		// During initialization the value is dropped, because the key lives only on the root
		// control.
		if (!_isInitialize) {
			createIndex();
			if (rootAp != null) {
				rootAp.setKey(key);
			}
		}
	}

	@SimplePropertyAttribute(displayName = "名称")
	public LocaleString getName() {
		if (name != null) {
			return name;
		}

		if (items.size() > 0) {
			return items.get(0).getName();
		}
		return null;
	}

	public void setName(LocaleString name) {
		this.name = name;
		// The name is always kept locally, but it reaches the root control only outside
		// initialization.
		if (!_isInitialize) {
			createIndex();
			if (rootAp != null) {
				rootAp.setName(name);
			}
		}
	}

	@Override
	@SimplePropertyAttribute(displayName = "实体内码")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String value) {
		this.entityId = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = ControlAp.class, displayName = "元素")
	public List<ControlAp<?>> getItems() {
		return items;
	}

	public Map<String, List<String>> getBinderMap() {
		return this.binderMap;
	}

	public EntityMetadata getEntityMetadata() {
		return entityMetadata;
	}

	@SimplePropertyAttribute
	public String getSrcBizObjId() {
		return srcBizObjId;
	}

	public void setSrcBizObjId(String srcBizObjId) {
		this.srcBizObjId = srcBizObjId;
	}

	/**
	 * 绑定实体元数据
	 */
	public void bindEntityMetadata(EntityMetadata metaData) {
		// Indexing must come first so that rootAp and mapKeyItems exist; the later grid lookups
		// depend on them.
		createIndex();

		this.entityMetadata = metaData;

		// A parameter form takes its parameter type from the part of the model type after the
		// first underscore, so "A_B" gives "B".
		if (this.rootAp instanceof ParameterFormAp) {
			((ParameterFormAp) this.rootAp).setParameterType(this.getModelType().split("_")[1]);
		}

		this.rootAp.setEntity(metaData.getRootEntity());
		// binderMap is rebuilt from scratch on each bind; subEntryMap collects, for each parent
		// entry key, the keys of the grids showing its sub-entries.
		this.binderMap = new HashMap<String, List<String>>();
		Map<String, List<String>> subEntryMap = new HashMap<String, List<String>>();

		for (ControlAp<?> ap : this.items) {
			if (ap instanceof FieldAp) {
				FieldAp fldAp = (FieldAp) ap;
				Field<?> fld = metaData.getFieldById(fldAp.getFieldId());
				if (fld != null) {
					fldAp.setField(fld);

					// Flat field controls still get their field but are left out of binderMap.
					if (ap instanceof FlatFieldAp) {
						continue;
					}

					fld.addBinderMap(this.binderMap, fldAp.getKey());
					String controlFieldKey = fldAp.getControlFieldKey();
					// A control with a control field key is also registered under "<key>.child",
					// lowercased, so a control field "Price" gives "price.child".
					if (StringUtils.isNotBlank(controlFieldKey)) {
						addBinderMap(this.binderMap, (controlFieldKey + ".child"), fldAp.getKey());
					}
				}
			} else if (ap instanceof EntryAp) {
				EntryAp entryAp = (EntryAp) ap;
				EntryEntity entry = metaData.getEntryById(entryAp.getEntryId());
				if (entry != null) {
					entryAp.setEntry(entry);
					// The entry is recorded only when the grid's key differs from the entry key
					// ignoring case; entry "entryentity" shown by grid "grid1" yields
					// binderMap["entryentity"] = ["grid1"].
					if (!StringUtils.equalsIgnoreCase(entry.getKey(), entryAp.getKey())) {
						addBinderMap(this.binderMap, entry.getKey(), entryAp.getKey());
					}

					// Sub-entries are grouped under the key of their parent entry, which is found
					// by parent id in the bound entity metadata.
					if (entry instanceof SubEntryEntity) {
						String parentEntityId = ((SubEntryEntity) entry).getParentId();
						EntryEntity entity = this.entityMetadata.getEntryById(parentEntityId);
						if (entity != null) {
							List<String> strList = subEntryMap.get(entity.getKey());
							if (strList == null) {
								strList = new ArrayList<>();
								subEntryMap.put(entity.getKey(), strList);
							}
							strList.add(entryAp.getKey());
						}
					}
				}
			}
		}

		// Each parent entry's list of sub-entry grids is set on the grid keyed like the entry;
		// when binderMap also lists other grids for that lowercased key, each of them gets the
		// same list.
		for (Map.Entry<String, List<String>> ent : subEntryMap.entrySet()) {
			List<String> strList = this.binderMap.get(ent.getKey().toLowerCase());
			if (strList == null) {
				EntryAp ap = (EntryAp) this.mapKeyItems.get(ent.getKey());
				if(ap==null){
					continue;
				}
				ap.setSubEntryGrids(ent.getValue());
				continue;
			}

			for (String entryApKey : strList) {
				EntryAp ap = (EntryAp) this.mapKeyItems.get(entryApKey);
				ap.setSubEntryGrids(ent.getValue());
			}
			EntryAp ap = (EntryAp) this.mapKeyItems.get(ent.getKey());
			if (ap != null) {
				ap.setSubEntryGrids(ent.getValue());
			}
		}
	}

	/**
	 * Appends the control key under the lowercased key, creating the list on first use; duplicates
	 * are kept.
	 */
	private void addBinderMap(Map<String, List<String>> binderMap, String key, String ctlKey) {
		List<String> ctls = binderMap.get(key.toLowerCase());
		if (ctls == null) {
			ctls = new ArrayList<String>();
			binderMap.put(key.toLowerCase(), ctls);
			
		}
		ctls.add(ctlKey);
	}

	/**
	 * 生成设计时元数据 供设计器使用
	 */
	public Map<String, Object> builderDesgnerControls() {
		// Indexing builds the container child lists that the root walks when producing designer
		// controls.
		this.createIndex();
		return this.rootAp.createDesignerControl();
	}

	/**
	 * 生成运行时元数据 供运行时使用
	 */
	public List<RuntimeFormMeta> buildRuntimeMetadata(String runtimeVersion) {
		// The root control adds its own metas first, and the client control meta is appended last
		// by builderControls.
		this.createIndex();
		List<RuntimeFormMeta> metas = new RuntimeMetaCollection<RuntimeFormMeta>();
		this.rootAp.buildRuntimeMeta(metas, runtimeVersion);

		// 生成控件元数据
		builderControls(metas);
		return metas;
	}

	/**
	 * 生成一个RuntimeFormMeta对象实例
	 */
	public RuntimeFormMeta createRuntimeFormMeta() {
		// Only id and number (the form key) are filled; callers set the key, type and data.
		RuntimeFormMeta meta = new RuntimeFormMeta();
		meta.setId(getId());
		meta.setNumber(this.getKey());
		return meta;
	}

	boolean hasBinderMap() {
		// False both before bindEntityMetadata runs and when nothing was bound.
		return this.binderMap != null && this.binderMap.size() > 0;
	}

	/**
	 * 生成基础控制校验规则
	 * 
	 * @param metas
	 * @return 返回校验规则条目
	 */
	int buildFormRules(List<RuntimeFormMeta> metas) {
		// For the root form and for each grid with a bound entry, rules on the entity and rules on
		// the control are merged, converted and grouped under the entity key. All groups go into a
		// single "_formrules" meta. The count returned includes every converted rule: 2 form rules
		// plus 1 entry rule give two groups and a return of 3.
		List<EntityBR> entityBRs = new ArrayList<EntityBR>();
		int ruleCount = 0;
		for (ControlAp<?> ap : this.items) {
			if (ap instanceof FormAp) {
				FormAp ent = (FormAp) ap;
				List<BizRule> rules = new ArrayList<BizRule>();
				// Groups are keyed by the bound entity's key, not by the control key.
				String source = ent.getEntity().getKey();
				rules.addAll(ent.getEntity().getRules());
				rules.addAll(ent.getRules());
				List<BR> brs = buildFormRules(source, rules);
				if (brs.size() > 0) {
					EntityBR entityBR = new EntityBR();
					entityBR.setKey(source);
					entityBR.setRules(brs);
					entityBRs.add(entityBR);
				}
				ruleCount += brs.size();
			} else if (ap instanceof EntryAp) {
				EntryAp ent = (EntryAp) ap;
				if (ent.getEntry() != null) {
					String source = ent.getEntry().getKey();
					List<BizRule> rules = new ArrayList<BizRule>();
					rules.addAll(ent.getEntry().getRules());
					rules.addAll(ent.getRules());
					List<BR> brs = buildFormRules(source, rules);
					if (brs.size() > 0) {
						EntityBR entityBR = new EntityBR();
						entityBR.setKey(source);
						entityBR.setRules(brs);
						entityBRs.add(entityBR);
					}
					ruleCount += brs.size();
				}
			}
		}

		if (entityBRs.size() > 0) {
			RuntimeFormMeta meta = this.createRuntimeFormMeta();
			meta.setKey("_formrules");
			meta.setType(RuntimeMetaType.Rule.getValue());
			meta.setData(SerializationUtils.toJsonString(entityBRs));
			metas.add(meta);
		}
		return ruleCount;
	}

	/**
	 * A FormRule whose rule type is non-blank and not RuleType.FormRule is skipped; FormRules with
	 * a blank type, and all other BizRules, are converted. Each rule's error infos are copied onto
	 * this form's errors.
	 */
	private List<BR> buildFormRules(String source, List<? extends BizRule> rules) {
		List<BR> eRules = new ArrayList<BR>(10);
		for (BizRule rule : rules) {
			if (rule instanceof FormRule) {
				String ruleType = ((FormRule) rule).getRuleType();
				if (StringUtils.isNotBlank(ruleType)) {
					if (!RuleType.FormRule.name().equals(ruleType)) {
						continue;
					}
				}
			}
			BR runtimeRule = rule.buildEntityRule(source);
			eRules.add(runtimeRule);
			for (ErrorInfo errorInfo : rule.getErrorInfos()) {
				this.addError(errorInfo);
			}
		}

		// Collections.sort is stable, so rules with equal seq keep their entity-then-control
		// order.
		Collections.sort(eRules, new Comparator<AbstractRule>() {
			@Override
			public int compare(AbstractRule o1, AbstractRule o2) {
				return Integer.compare(o1.getSeq(), o2.getSeq());
			}

		});

		return eRules;
	}

	/**
	 * Only the root form's flow rules are collected; entry grids add nothing. The groups are
	 * serialized into a single "_kflowrule" meta, which is added only when at least one rule
	 * exists.
	 */
	int buildKFlowRules(List<RuntimeFormMeta> metas) {
		List<EntityKF> entityKFs = new ArrayList<>();
		int kRuleCount = 0;
		for (ControlAp<?> ap : this.items) {
			if (ap instanceof FormAp) {
				FormAp formAp = (FormAp) ap;
				List<BizRule> flowRules = new ArrayList<>(10);
				String source = formAp.getEntity().getKey();
				flowRules.addAll(formAp.getKFlowRules());
				List<KR> krs = buildKFlowRules(source, flowRules);
				if (krs.size() > 0) {
					EntityKF entityKF = new EntityKF();
					entityKF.setKey(source);
					entityKF.setKRules(krs);
					entityKFs.add(entityKF);
				}
				kRuleCount += krs.size();
			} else if (ap instanceof EntryAp) {
				// 暂时不处理分录流程引擎
			}
		}

		if (entityKFs.size() > 0) {
			RuntimeFormMeta meta = this.createRuntimeFormMeta();
			meta.setKey("_kflowrule");
			meta.setType(RuntimeMetaType.KFlowRule.getValue());
			meta.setData(SerializationUtils.toJsonString(entityKFs));
			metas.add(meta);
		}
		return kRuleCount;
	}

	/**
	 * Only KFlowRule instances are converted; any other BizRule is dropped without error.
	 */
	private List<KR> buildKFlowRules(String source, List<BizRule> bizRules) {
		List<KR> kRules = new ArrayList<KR>(10);
		for (BizRule bizRule : bizRules) {
			if (bizRule instanceof KFlowRule) {
				KFlowRule flowRule = (KFlowRule) bizRule;
				KR runtimeRule = flowRule.buildRuntimeRule(source);
				kRules.add(runtimeRule);
			}
		}

		Collections.sort(kRules, Comparator.comparingInt(AbstractRule::getSeq));

		return kRules;
	}

	private void builderControls(List<RuntimeFormMeta> metas) {
		createIndex();

		// A single action map is shared by the rules of every form and grid control, and it is
		// placed under "acts" on the root control's map only when it is non-empty.
		Map<String, Object> clientRuleActions = new HashMap<String, Object>();
		// 遍历所有实体，查找实体上的所有规则
		for (ControlAp<?> ap : this.items) {
			if (ap instanceof FormAp) {
				FormAp ent = (FormAp) ap;
				for (FormRule rl : ent.getRules()) {
					rl.buildClientActions(this, clientRuleActions);
				}
			} else if (ap instanceof EntryAp) {
				EntryAp ent = (EntryAp) ap;
				for (FormRule rl : ent.getRules()) {
					rl.buildClientActions(this, clientRuleActions);
				}
			}
		}

		Map<String, Object> ctl = this.rootAp.createControl();

		if (clientRuleActions.size() > 0) {
			ctl.put("acts", clientRuleActions);
		}

		RuntimeFormMeta meta = this.createRuntimeFormMeta();
		// The client meta is keyed by the form's own key, unlike the fixed keys used for the rule
		// metas.
		meta.setKey(this.getKey());
		meta.setType(RuntimeMetaType.Client.getValue());
		meta.setData(SerializationUtils.toJsonString(ctl));
		metas.add(meta);
	}

	/**
	 * Requires createIndex to have built mapItems; returns null for an unknown id.
	 */
	public ControlAp<?> getItem(String id) {
		return mapItems.get(id);
	}

	/**
	 * Rebuilds only when there is no index yet, no root, or a forced refresh is asked for, and
	 * only when items is non-empty. The first pass registers each item and empties container child
	 * lists. The second pass reattaches each item to its parent container, falling back to the
	 * root.
	 */
	public void createIndex(boolean forceRefesh) {
		if ((this.mapItems == null || this.rootAp == null || forceRefesh) && items.size() > 0) {
			this.mapItems = new HashMap<String, ControlAp<?>>(16);
			this.mapKeyItems = new HashMap<String, ControlAp<?>>(16);

			// When items[0] is not a FormAp, rootAp keeps its previous value; if that is null,
			// only the first pass runs.
			if (items.get(0) instanceof FormAp) {
				this.rootAp = (FormAp) items.get(0);
			}

			for (ControlAp<?> ap : items) {
				ap.setFormMetadata(this);
				mapItems.put(ap.getId(), ap);
				mapKeyItems.put(ap.getKey(), ap);
                // Child lists are emptied so that reattaching in the second pass does not
                // duplicate children.
                if (ap instanceof ContainerAp) {
                    ((ContainerAp<?>) ap).getItems().clear();
                }
            }

			if (this.rootAp == null) {
				return;
			}

			ControlAp<?> errAp = null;

			for (ControlAp<?> ap : items) {
				// A parent id that names a non-container item fails on this cast; an unknown or
				// null parent id falls back to the root.
				ContainerAp<?> cap = (ContainerAp<?>) this.mapItems.get(ap.getParentId());
				if (cap == null) {
					cap = this.rootAp;
				}

				// The root falls back to itself and is skipped, so it never becomes its own child.
				if (cap != ap) {
					// A FormAp is never nested under the root; if more than one extra FormAp
					// exists, only the last one found is removed from items after the loop.
					if ((cap instanceof FormAp && ap instanceof FormAp)) {
						if (ap != rootAp) {
							errAp = ap;
						}
						continue;
					}

					cap.getItems().add(ap);

					// Items adopted by the root get its id as their parent id, so the fallback is
					// recorded on the item.
					if (cap == this.rootAp) {
						ap.setParentId(cap.getId());
					}
				}
			}

			if (errAp != null) {
				items.remove(errAp);
			}

		}
	}

	public void createIndex() {
		createIndex(false);
	}

	@Override
	public void beginInit() {
		_isInitialize = true;
	}

	@Override
	public void endInit() {
		// Sorting happens before the flag is cleared, so the root is at index 0 before any later
		// indexing.
		sortItems();
		setPluginMetadataId();
		_isInitialize = false;
	}

	/**
	 * Plugins without a metadata id are given this form's id; existing ids are kept.
	 */
	private void setPluginMetadataId() {
		FormAp formAp = this.getRootAp();
		if (formAp == null) {
			return;
		}
		for (Plugin plugin : formAp.getPlugins()) {
			if (plugin.getMetadataId() == null) {
				plugin.setMetadataId(this.getId());
			}
		}
	}

	/**
	 * 对列表及其节点重要排序，确保根节点在前，避免父子关系出现问题。
	 */
	private void sortItems() {
		// Items with a null parent id come first, then items are grouped by parent id string
		// order, and within a group ordered by index; a root with a null parent, then children of
		// "a" by index, then children of "b".
		Collections.sort(this.items, new Comparator<ControlAp<?>>() {

			@Override
			public int compare(ControlAp<?> o1, ControlAp<?> o2) {
				int compareValue = 0;
				if (o1.getParentId() == null && o2.getParentId() == null) {
					compareValue = 0;
				} else if (o1.getParentId() == null && o2.getParentId() != null) {
					compareValue = -1;
				} else if (o1.getParentId() != null && o2.getParentId() == null) {
					compareValue = 1;
				} else {
					compareValue = o1.getParentId().compareTo(o2.getParentId());
				}

				if (compareValue != 0) {
					return compareValue;
				}

				return Integer.compare(o1.getIndex(), o2.getIndex());
			}

		});

	}

	/**
	 * 判断是否处于初始化中
	 */
	@Override
	public boolean isInitialized() {
		return this._isInitialize;
	}

	/**
	 * 重新填充所有Id
	 * 
	 * @param idMap
	 *            原id与新id的映射表
	 */
	public void resetItemId(Map<String, String> idMap) {
		// Besides each control, the rules on form and grid controls are also remapped through
		// idMap.
		for (ControlAp<?> ap : this.items) {
			ap.resetItemId(idMap);
			if (ap instanceof FormAp) {
				FormAp ent = (FormAp) ap;
				for (FormRule rl : ent.getRules()) {
					rl.resetItemId(idMap);
				}
			} else if (ap instanceof EntryAp) {
				EntryAp ent = (EntryAp) ap;
				for (FormRule rl : ent.getRules()) {
					rl.resetItemId(idMap);
				}
			}
		}
	}

	/**
	 * 修正实体的ID.
	 */
	public void resetEntityItemId(Map<String, String> idMap) {
		for(ControlAp<?> ap:items){
			ap.resetEntityItemId(idMap);
		}
	}

	@Override
	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignFormMeta.class);
	}

	@Override
	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignFormMetaL.class);
	}

	@Override
	protected void setDesignMeta(DesignMeta designMeta) {
		// Any bound entity with a root entity passes its template flag through only when the form
		// id equals the entity id, meaning the form is not a layout. The modifier comes from the
		// current request's user and the modify date from TimeService.
		super.setDesignMeta(designMeta);
		designMeta.setNumber(this.getKey());
		((DesignFormMeta) designMeta).setEntityId(this.getEntityId());
		((DesignFormMeta) designMeta).setModifierId(RequestContext.get().getUserId());
		((DesignFormMeta) designMeta).setEnabled(enabled);
		((DesignFormMeta) designMeta).setIsvSign(getIsvSign());
		ITimeService timeService = new TimeService();
		((DesignFormMeta) designMeta).setModifyDate(timeService.getCurrentSystemTime());
		if (this.getEntityMetadata() != null && this.getEntityMetadata().getRootEntity() != null) {
			boolean islayout = !(this.getId().equals(this.getEntityId()));
			if (!islayout) {
				designMeta.setTemplate(this.getEntityMetadata().getRootEntity().isTemplate());
			}
		}
	}

	@Override
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		super.setDesignMetaL(localeId, designMetaL);
		// Requires a name, since the localized value is read from getName for the given locale id.
		designMetaL.setNumber(this.getKey());
		designMetaL.setName(this.getName().getItem(localeId));
	}

	@Override
	public Map<String, Object> buildDesignMeta(String lang) {
		// Missing entity metadata is read and bound before design controls and locale items are
		// built, so getLocaleItems has an entity to read.
		Map<String, Object> clientMeta = super.buildDesignMeta(lang);
		// 表单元数据必须指定ID
		clientMeta.put("id", this.getId());
		// 如果没有加载实体元数据，则以默认状态加载实体元数据
		if (this.entityMetadata == null) {
			MetadataReader reader = new MetadataReader(false);
			// A form whose id differs from its entity id is read as a layout.
			boolean islayout = !(this.getId().equals(this.entityId));
			EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId,
					OrmUtils.getDataEntityType(DesignEntityMeta.class), islayout);
			this.bindEntityMetadata(entityMetadata);
		}

		// Only devType "2" is passed to the client; other values are omitted.
		if ("2".equals(this.getDevType())) {
			clientMeta.put("devType", "2");
		}

		clientMeta.put("ui", this.builderDesgnerControls());
		// The serializer's binder is set to the requested language and asked to write inherit
		// flags before the form is serialized.
		MetadataSerializer ser = new MetadataSerializer(getModelType());
		DomainModelBinder binder = (DomainModelBinder) ser.getBinder();
		binder.setLCId(lang);
		binder.setWriteInheritFlag(true);
		this.getRootAp().setLanguage(lang);
		clientMeta.put("language", this.getRootAp().getLanguage());
		clientMeta.put("formmeta", ser.serializeToMap(this));
		this.getRootAp().buildDesignMeta(clientMeta, ser);

		// 输出多语信息
		clientMeta.put("caption", this.getName().get(lang));
		clientMeta.put("fullLocaleCaption", this.getName());
		clientMeta.put("localeItems", getLocaleItems());
		clientMeta.put("enabled", this.isEnabled());
		clientMeta.put("mergeVersion", this.getMergeVersion());
		fixMobListEntityID(clientMeta);
		return clientMeta;
	}

	@SuppressWarnings("unchecked")
	private void fixMobListEntityID(Map<String, Object> clientMeta) {
		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) Optional.ofNullable(clientMeta)
				.map(m -> m.get("formmeta"))
				.map(m -> ((Map<String, Object>) m).get("Items")).map(m -> ((List<?>) m).get(0))
				.map(m -> ((Map<String, Object>) m).get("MobListMeta"))
				.map(m -> ((Map<String, Object>) m).get("Items")).orElse(null);
		if (list == null) {
			return;
		}
		Map<String,Object> map = list.stream().filter(s -> "_BillList_".equals(s.get("Id"))).findFirst().orElse(null);
		if (map != null && map.containsKey("EntityId")) {
			map.put("EntityId", this.getEntityId());
			return;
		}
	}

	/**
	 * "form" is always filled; "entity" is added only when the form id equals the entity id. One
	 * builder is reused, and its values are read after each build.
	 */
	public Object getLocaleItems() {
		DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
		LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
		Map<String, Object> ret = new HashMap<String, Object>();
		builder.builderResouces(this, null);
		ret.put("form", builder.getLocaleItemValues());
		if (this.getId().equals(this.getEntityId())) {
			builder.builderResouces(entityMetadata, null);
			ret.put("entity", builder.getLocaleItemValues());
		}
		return ret;
	}

	@Override
	public void convertFromDesignMeta(DesignMeta designMeta) {
		// The key goes through setKey, so it reaches the root control only outside initialization;
		// the instanceof check also skips a null root.
		super.convertFromDesignMeta(designMeta);

		this.setEntityId(((DesignFormMeta) designMeta).getEntityId());
		this.setKey(designMeta.getNumber());
		this.setIsvSign(((DesignFormMeta) designMeta).getIsvSign());
		if (this.getRootAp() instanceof FormAp) {
			this.getRootAp().setEnableExtendProperty(((DesignFormMeta) designMeta).isExtended());
			this.getRootAp().setEnableInheritProperty(((DesignFormMeta) designMeta).isInherit());
		}
	}

	@Override
	public DesignMeta convertToDesignMeta(String xml) {
		// Writes the root control's extend and inherit flags back, mirroring
		// convertFromDesignMeta.
		DesignMeta designMeta = super.convertToDesignMeta(xml);
		if (this.getRootAp() instanceof FormAp) {
			boolean enableExtend = this.getRootAp().isEnableExtendProperty();
			boolean enableInherit = this.getRootAp().isEnableInheritProperty();
			((DesignFormMeta) designMeta).setExtended(enableExtend);
			((DesignFormMeta) designMeta).setInherit(enableInherit);

		}
		return designMeta;
	}

	/**
	 * Cached after the first successful lookup and shared by getBizappNumber, getOriginalAppNumber
	 * and getBizIsv.
	 */
	private AppInfo appInfo;

	/**
	 * First tries the master app info, then in a gray build context asks AppRebuilder. "basedata"
	 * is returned as is; BOS cloud apps and apps in bampMoveAppList report "bos", so "cts" gives
	 * "bos"; any other app reports its own number.
	 */
	public String getBizappNumber() {
		if (appInfo == null) {
			appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
		}
		if (appInfo == null && this.getBuildContext() != null && this.getBuildContext().isGray()) {
			AppRebuilder mr = new AppRebuilder(this.getBuildContext().getRebuildAppGroup());
			appInfo = mr.getMasterAppInfo(this.getBizappId());
		}
		if (appInfo == null) {
			return null;
		}
		// 基础数据应用直接返回其应用编码
		if ("basedata".equals(appInfo.getNumber())) {
			return appInfo.getNumber();
		}

		if (BOSRuntime.isBOSCloud(appInfo.getCloudId()) || isBAMPMoveApp(appInfo.getNumber())) {
			return "bos";
		}
		return appInfo.getNumber();
	}

	private boolean isBAMPMoveApp(String appNumber) {
		if (bampMoveAppList.contains(appNumber)) {
			return true;
		}
		return false;
	}

	/**
	 * Same lookup as getBizappNumber, but returns the app number unmapped.
	 */
	public String getOriginalAppNumber() {
		if (appInfo == null) {
			appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
		}
		if (appInfo == null && this.getBuildContext() != null && this.getBuildContext().isGray()) {
			AppRebuilder mr = new AppRebuilder(this.getBuildContext().getRebuildAppGroup());
			appInfo = mr.getMasterAppInfo(this.getBizappId());
		}
		if (appInfo == null) {
			return null;
		}
		return appInfo.getNumber();
	}

	/**
	 * Unlike the two getters above, it has no gray-context fallback, so it returns null when the
	 * master lookup finds nothing.
	 */
	public String getBizIsv() {
		if (appInfo == null) {
			appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
		}
		if (appInfo == null) {
			return null;
		}
		return appInfo.getIsv();
	}

	@Override
	protected void fillTermRes() {
	}

	@Override
	public void fillTermRes(Map<String, Map<String, Object>> map) {
		// Each entry is wrapped in its own one-entry map for LangWriter, and values are written
		// for every enabled language whose number is non-blank.
		if (map == null || map.isEmpty()) {
			return;
		}

		MetadataSerializer serializer = new MetadataSerializer(this.getModelType());
		List<Map<String, Map<String, Object>>> list = new ArrayList<>(map.size());
		for (Map.Entry<String, Map<String, Object>> item : map.entrySet()) {
			Map<String, Map<String, Object>> data = new HashMap<>(1);
			data.put(item.getKey(), item.getValue());
			list.add(data);
		}

		LangWriter writer = new LangWriter(serializer.getBinder(), this, list);
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> languages = inteService.getEnabledLang();
		List<String> supportLanguages = new ArrayList<>(languages.size());
		if (null != languages && !languages.isEmpty()) {
			for (EnabledLang lang : languages) {
				if (StringUtils.isNotBlank(lang.getNumber())) {
					supportLanguages.add(lang.getNumber());
				}
			}
		}

		writer.setLocaleValue(supportLanguages, true);
	}

}
