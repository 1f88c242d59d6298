/*
 * Describes an entry grid for a form: its display settings are stored as annotated properties and
 * turned into a client control map and a runtime grid object. createControl writes grid-level
 * keys, and createChildControls adds the column list built by createColumns from the child items
 * in order. createRuntimeControl picks the grid class from the kind of entry entity, and
 * setRuntimeSimpleProperties copies the settings onto that grid. The entry set through setEntry is
 * shared state: while it is null, the entry-specific keys and runtime settings are skipped and a
 * plain EntryGrid is built.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.ITreeEntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.TreeSubEntryEntity;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.GridFlatPanelAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;

public class EntryAp extends ContainerAp<AbstractGrid> {

	/**
	 * Column map keys written by getOrderAndFilterMap; each is true unless the orderAndFilter mode
	 * turns it off.
	 */
	private static final String FILTER = "filter";

	private static final String SORT = "sort";

	private Tips ctlTips;

	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return this.ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}
	
	// 标题字体大小
	private int titleFontSize = 12;
	
	// 列宽样式
	private String columnWidthStyle;
	
	/**
	 * The default of 12 matches the field initializer, and createControl writes "tfs" only when
	 * the size differs from 12, so an unchanged size sends nothing.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("12")
	public int getTitleFontSize() {
		return titleFontSize;
	}
	
	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}
	
	@SimplePropertyAttribute(name="ColumnWidthStyle")
	public String getColumnWidthStyle() {
		return columnWidthStyle;
	}

	public void setColumnWidthStyle(String columnWidthStyle) {
		this.columnWidthStyle = columnWidthStyle;
	}

	/**
	 * A value of 0 with split paging on is replaced by 5000 when the runtime grid is configured.
	 */
	private int pageRow;

	@SimplePropertyAttribute
	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	private boolean splitPage = false;

	@SimplePropertyAttribute(name = "SplitPage")
	@DefaultValueAttribute("false")
	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	/**
	 * "-1" means no location chosen, so createControl and setRuntimeSimpleProperties both skip the
	 * value when it is blank or "-1".
	 */
	private String toolbarLocation = "-1";

	@SimplePropertyAttribute(name = "ToolbarLocation")
	@DefaultValueAttribute("-1")
	public String getToolbarLocation() {
		return toolbarLocation;
	}

	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	/**
	 * Read by getOrderAndFilterMap: 1 turns off filter and sort, 2 turns off filter, 3 turns off
	 * sort, and any other value leaves both on.
	 */
	private int orderAndFilter;

	@SimplePropertyAttribute(name = "OrderAndFilter")
	public int getOrderAndFilter() {
		return orderAndFilter;
	}

	public void setOrderAndFilter(int orderAndFilter) {
		this.orderAndFilter = orderAndFilter;
	}

	private boolean sumWithFilter; // 是否分组汇总时会计算过滤后的数据

	@SimplePropertyAttribute(name = "SumWithFilter")
	public boolean isSumWithFilter() {
		return sumWithFilter;
	}

	public void setSumWithFilter(boolean sumWithFilter) {
		this.sumWithFilter = sumWithFilter;
	}

	private boolean showSeq;

	@SimplePropertyAttribute(name = "ShowSeq")
	public boolean isShowSeq() {
		return showSeq;
	}

	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}
	
	private boolean showTreeSeq = false;
	
	@SimplePropertyAttribute(name = "ShowTreeSeq")
	public boolean isShowTreeSeq() {
		return showTreeSeq;
	}
	
	public void setShowTreeSeq(boolean showTreeSeq) {
		this.showTreeSeq=showTreeSeq;
	}

	private boolean autoRowHeight;

	@SimplePropertyAttribute(name = "AutoRowHeight" )
	public boolean isAutoRowHeight() {
		return autoRowHeight;
	}

	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}

	/**
	 * Only a false value is sent to the client, as "ismul".
	 */
	private boolean multi = true;

	@SimplePropertyAttribute(name = "Multi")
	@DefaultValueAttribute("true")
	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}
	
	private boolean showSelChexkbox;

	@SimplePropertyAttribute(name = "ShowSelChexkbox")
	public boolean isShowSelChexkbox() {
		return showSelChexkbox;
	}

	public void setShowSelChexkbox(boolean showSelChexkbox) {
		this.showSelChexkbox = showSelChexkbox;
	}

	/**
	 * Has no setter, so the list is filled in place; its size is added to the entry's own rule
	 * count for the runtime grid.
	 */
	private List<FormRule> rules = new ArrayList<FormRule>();

	@CollectionPropertyAttribute(collectionItemPropertyType = FormRule.class)
	public List<FormRule> getRules() {
		return rules;
	}

	private String entryId;

	@SimplePropertyAttribute
	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String value) {
		this.entryId = value;
	}

	private String rowHeight;

	@SimplePropertyAttribute
	public String getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}
	
	private String maxRowHeight;
	
	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return maxRowHeight;
	}

	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}
	
	private String headHeight;

	@SimplePropertyAttribute
	public String getHeadHeight() {
		return headHeight;
	}

	public void setHeadHeight(String headHeight) {
		this.headHeight = headHeight;
	}

	/**
	 * When null, createControl leaves out the entry keys, createRuntimeControl returns a plain
	 * EntryGrid and setRuntimeSimpleProperties skips all entry settings.
	 */
	private EntryEntity entry;

	public void setEntry(EntryEntity entry) {
		this.entry = entry;
	}

	private boolean hasOperateIcon = false;

	@SimplePropertyAttribute(name="HasOperateIcon")
	public boolean getHasOperateIcon() {
		return hasOperateIcon;
	}
	
	public void setHasOperateIcon(boolean flag) {
		this.hasOperateIcon = flag;
	}

	public EntryEntity getEntry() {
		return entry;
	}

	private List<String> subEntryGrids;

	public List<String> getSubEntryGrids() {
		return this.subEntryGrids;
	}

	public void setSubEntryGrids(List<String> subEntryGrids) {
		this.subEntryGrids = subEntryGrids;
	}

	private boolean showFlatPanel;

	@SimplePropertyAttribute(name = "ShowFlatPanel")
	public boolean isShowFlatPanel() {
		return showFlatPanel;
	}

	public void setShowFlatPanel(boolean showFlatPanel) {
		this.showFlatPanel = showFlatPanel;
	}

	private String pageType = "";

	@SimplePropertyAttribute(name = "PageType")
	public String getPageType() {
		return pageType;
	}

	public void setPageType(String type) {
		this.pageType = type;
	}

	private boolean showGridConfig;

	@SimplePropertyAttribute(name = "ShowGridConfig")
	public boolean isShowGridConfig() {
		return showGridConfig;
	}

	public void setShowGridConfig(boolean showGridConfig) {
		this.showGridConfig = showGridConfig;
	}

	private LocaleString busyTip;

	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getBusyTip() {
		return this.busyTip;
	}

	public void setBusyTip(LocaleString busyTip) {
		this.busyTip = busyTip;
	}

	/**
	 * Each map carries "freezelistkey", "listname" and "isfreeze"; handleFreezeList rebuilds the
	 * list against the current child items before it reaches the runtime grid.
	 */
	private List<Map<String, String>> freezeList;

	@SimplePropertyAttribute
	public List<Map<String, String>> getFreezeList() {
		return freezeList;
	}

	public void setFreezeList(List<Map<String, String>> freezeList) {
		this.freezeList = freezeList;
	}

	@Override
	public Map<String, Object> createControl() {
		// Most flags below are written only when they are on or non-default, so a missing key
		// tells the client to use its own default.
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "grid");
		ctl.put("text", getName());
		ctl.put("rk", "rk");
		ctl.put("seq", "seq");
		ctl.put("pt", getPageType());
		if (isShowGridConfig()) {
			ctl.put("showGridConfig", isShowGridConfig());
		}
		if (isAutoRowHeight())
			ctl.put("arh", isAutoRowHeight());
		// Max row height goes out only with auto height, and fixed row height only without it, so
		// "mrh" and "rh" never appear together.
		if ( isAutoRowHeight() && StringUtils.isNotBlank(getMaxRowHeight()))
			ctl.put("mrh", getMaxRowHeight());
		if ( !isAutoRowHeight() && StringUtils.isNotBlank(getRowHeight()))
			ctl.put("rh", getRowHeight());
		if ( StringUtils.isNotBlank(getHeadHeight()))
			ctl.put("hh", getHeadHeight());
		if (isShowSelChexkbox()) {
			ctl.put("selchexkbox", true);
		}
		// "phide" is the inverse of split paging: pager hidden when paging is off.
		if (entry != null) {
			ctl.put("phide", !isSplitPage());
			if (StringUtils.isNotBlank(toolbarLocation) && !"-1".equals(toolbarLocation)) {
				ctl.put("tl", toolbarLocation);
			}
			ctl.put("defaultrows", entry.getDefaultRows());
			if (entry instanceof ITreeEntryEntity) {
				ctl.put("treeentry", true);
			}
			if (StringUtils.isNotBlank(entry.getSelectType())) {
				ctl.put("selectType", entry.getSelectType());
			}
			// Sends the key field's key, not its id; the value is null when no key field is set or
			// no entry item matches.
			ctl.put("keyFieldId", getKeyFieldKey());
		}
		if (!isMulti()) {
			ctl.put("ismul", false);
		}
		if (getCtlTips() != null) {
			ctl.put("tips", getCtlTips());
		}
		// The operate icon flag is sent only while the sequence column is shown, and the insert
		// and delete operation names only when the icon is on.
		if (showSeq) {
			ctl.put("hasOperateIcon", getHasOperateIcon());
			if (getHasOperateIcon()) {
				ctl.put("insertentryOperation", "insertentry");
				ctl.put("deleteentryOperation", "deleteentry");
			}
		}
		if (isShowFlatPanel()) {
			ctl.put("sfp", isShowFlatPanel());
		}
		// Views are added only when at least one visible flat panel child exists, so an empty list
		// is never sent.
		if (isShowFlatPanel()) {
			ctl.put("sfp", isShowFlatPanel());
			List<Object> views = createEntryView();
			if (views != null && views.size() > 0) {
				ctl.put("views", createEntryView());
			}
		}
		if (getBusyTip() != null) {
			ctl.put("busyTip", getBusyTip());
		}
		if(isSumWithFilter()) {
			ctl.put("sumWithFilter",isSumWithFilter());
		}
		if(isShowTreeSeq()) {
			ctl.put("showTreeSeq",isShowTreeSeq());
		}
		if(getTitleFontSize() != 12) {
			ctl.put("tfs", getTitleFontSize());
		}
		if(StringUtils.isNotBlank(getColumnWidthStyle())) {
			ctl.put("columnWidthStyle", getColumnWidthStyle());
		}
		return ctl;
	}

	/**
	 * Puts the result of createColumns under "columns" in the control map.
	 */
	protected void createChildControls(Map<String, Object> ctl) {
		ctl.put("columns", createColumns());
	}

	/**
	 * Keeps only GridFlatPanelAp children that are visible and not hidden, in item order; other
	 * children are left to createColumns.
	 */
	private List<Object> createEntryView() {
		List<Object> views = new ArrayList<>();
		for (int i = 0; i < this.getItems().size(); i++) {
			ControlAp<?> item = this.getItems().get(i);
			// 不可见的字段，不生成
			if (item.getVisibleValue() != 0 && !item.isHidden() && item instanceof GridFlatPanelAp) {
				views.add(item.createControl());
			}
		}
		return views;
	}

	/**
	 * Starts with the hidden "rk" column and the "seq" column, then adds columns for the visible
	 * children in order. For items [operation column, field f], cols becomes [rk, seq, op], the
	 * swap gives [op, seq, rk], and f's columns follow.
	 */
	protected List<Object> createColumns() {
		List<Object> cols = new ArrayList<Object>();
		Map<String, Object> col = createHiddenColumn("rk");
		cols.add(col);
		createSysInnerColumns(cols);
		for (int i = 0; i < this.getItems().size(); i++) {
			ControlAp<?> item = this.getItems().get(i);
			// 不可见的字段，不生成客户端控件
			if (item.getVisibleValue() == 0 || item.isHidden()) {
				continue;
			}
			// Groups get the mode value itself, while containers get the sort and filter flags
			// merged over their own map, which replaces any same keys.
			if (item instanceof EntryFieldGroupAp) {
				EntryFieldGroupAp group = (EntryFieldGroupAp) item;
				cols.add(group.createControl(getOrderAndFilter()));
			}else if(item instanceof EntryFieldContainerAp){
				Map<String,Object> map = item.createControl();
				map.putAll(getOrderAndFilterMap(getOrderAndFilter()));
				cols.add(map);
			} else if (item instanceof OperationColumnAp) {
				cols.add(item.createControl());
				// An operation column placed first among the items is moved to index 0 by swapping
				// it with "rk", so "rk" goes to the last position so far.
				if (i == 0) {
					Collections.swap(cols, 0, cols.size() - 1);
				}
			} else if (item instanceof EntryFieldAp) {
				EntryFieldAp fldAp = (EntryFieldAp) item;
				List<Object> newCols = fldAp.createColumns();
				createOrderAndFilterColumn(newCols);
				cols.addAll(newCols);
			} else {
				// Any other item type goes to the customCreateColumn hook, and a null or empty
				// result adds nothing.
				List<Object> customCol = customCreateColumn(item);
				if (customCol != null && !customCol.isEmpty()) {
					cols.addAll(customCol);
				}
			}
		}
		return cols;
	}

	/**
	 * 定制元素项
	 * 
	 * @param item
	 */
	protected List<Object> customCreateColumn(ControlAp<?> item) {
		// Returning null means unknown item types yield no column unless a subclass overrides
		// this.
		return null;
	}

	private void createSysInnerColumns(List<Object> cols) {
		// The sequence column is always added, so column indexes stay fixed; when showSeq is off
		// it is only marked invisible, and it is fixed across pages.
		Map<String, Object> col = createColumn("seq", new LocaleString("zh_CN", ResManager.loadKDString("序号", "EntryAp_0", "bos-metadata")));
		if (!isShowSeq()) {
			col.put("visible", false);
		}
		col.put("type", "numberfield");
		col.put("isColPageFixed", true);
		cols.add(col);
	}

	/**
	 * Every column built here has a width of 50 and uses the key as its data index.
	 */
	private Map<String, Object> createColumn(String key, LocaleString caption) {
		Map<String, Object> col = new HashMap<String, Object>();
		col.put("dataIndex", key);
		col.put("header", caption);
		col.put("width", 50);
		return col;
	}

	private Map<String, Object> createHiddenColumn(String key) {
		// The header is the key itself, given as zh_CN text, since the column is never shown.
		Map<String, Object> col = createColumn(key, new LocaleString("zh_CN", key));
		col.put("visible", false);
		return col;
	}

	/**
	 * Sub-entries are checked first, and the tree variant wins within each branch; a null entry
	 * matches no instanceof and gives EntryGrid.
	 */
	protected AbstractGrid createRuntimeControl() {
		if (entry instanceof SubEntryEntity) {
			if (entry instanceof TreeSubEntryEntity) {
				return new TreeSubEntryGrid();
			}
			return new SubEntryGrid();
		} else {
			if (entry instanceof TreeEntryEntity) {
				return new TreeEntryGrid();
			}
			return new EntryGrid();
		}
	}

	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		if (entry != null) {
			// The cast requires the container to be an EntryGrid or subclass, or a
			// ClassCastException is thrown.
			EntryGrid entryGrid = (EntryGrid) ctl;
			entryGrid.setEntryKey(this.entry.getKey());
			entryGrid.setSplitPage(isSplitPage());
			if (StringUtils.isNotBlank(toolbarLocation) && !"-1".equals(toolbarLocation)) {
				entryGrid.setToolbarLocation(getToolbarLocation());
			}

			entryGrid.setPageRow(getPageRow());
			// Example: split paging on with pageRow 0 sets 0 first and then 5000; with paging off,
			// 0 is kept.
			if (isSplitPage() && getPageRow() == 0) {
				entryGrid.setPageRow(5000);
			}
			
			// Needs a non-null rule list on the entry; the grid receives the sum of both lists'
			// sizes.
			entryGrid.setRuleCount(this.getRules().size() + this.getEntry().getRules().size());
			entryGrid.setSubEntryGrids(this.getSubEntryGrids());
			entryGrid.setPageType(getPageType());
			entryGrid.setSumWithFilter(isSumWithFilter());
			//添加列冻结信息
			entryGrid.setFreezeList(handleFreezeList(this.getFreezeList()));
			if(StringUtils.isNotBlank(getColumnWidthStyle())) {
				// 列宽样式
				entryGrid.setColumnWidthStyle(getColumnWidthStyle());
			}
		}
	}

	/**
	 * 覆盖基类方法，处理分录id。
	 */
	@Override
	public void resetEntityItemId(Map<String, String> idMap) {
		super.resetEntityItemId(idMap);
		// idMap maps old ids to new ones; an entry id without a mapping stays unchanged.
		String newId = idMap.get(this.getEntryId());
		if (newId != null) {
			this.setEntryId(newId);
		}
	}

	/**
	 * Null or empty input is left as is; otherwise only the first column map is changed, in place.
	 */
	private void createOrderAndFilterColumn(List<Object> cols) {
		if (cols == null || cols.isEmpty()) {
			return;
		}
		Map<String, Object> col = (Map<String, Object>) cols.get(0);
		col.putAll(getOrderAndFilterMap(getOrderAndFilter()));
	}
	
	/**
	 * Both flags start true, and the switch only turns them off. Example: mode 2 gives filter
	 * false and sort true.
	 */
	private Map<String,Object> getOrderAndFilterMap(int orderAndFilter) {
		Map<String, Object> col = new HashMap<>();
		col.put(FILTER, true);
		col.put(SORT, true);
		switch (orderAndFilter) {
		case 1:
			col.put(FILTER, false);
			col.put(SORT, false);
			break;
		case 2:
			col.put(FILTER, false);
			break;
		case 3:
			col.put(SORT, false);
			break;
		default:
			break;
		}
		return col;
	}

	/**
	 * Linear scan of the entry's items by id; only called while entry is non-null, since it reads
	 * this.entry directly.
	 */
	private String getKeyFieldKey() {
		String keyFieldId = this.entry.getKeyFieldId();
		String keyFieldKey = null;
		if (StringUtils.isNotBlank(keyFieldId)) {
			for (EntityItem item : this.entry.getItems()) {
				if (StringUtils.equals(keyFieldId, item.getId())) {
					keyFieldKey = item.getKey();
					break;
				}
			}
		}
		return keyFieldKey;
	}
	
	//添加冻结列字段
	private List<Map<String,String>> handleFreezeList(List<Map<String,String>> freezeList) {
		// An empty or null input returns an empty list, never null.
		List<Map<String,String>> newFreezeList = new ArrayList<>(this.getItems().size());
		if(!CollectionUtils.isEmpty(freezeList)) {
			//重复数据去重(理论上不存在)
			Map<String,Map<String,String>> listMap = freezeList.stream().collect(Collectors.
					toMap(x -> x.get("freezelistkey") + "_" + x.get("listname"), v -> v, (k, v) -> v));
			// Output has one entry per child item in item order. Stored maps for items that no
			// longer exist are dropped. Example: items a and b with a stored as frozen give [a
			// frozen, b with isfreeze "false"].
			for(ControlAp<?> item : this.getItems()) {
				Map<String,String> map = new HashMap<>(1);
				//按控件顺序生成,保留已有的冻结信息
				String key = item.getKey() + "_" + item.getName().toString();
				if(listMap.containsKey(key)){
					// Reuses the stored map object, so its saved freeze state is kept.
					map = listMap.get(key);
				}else {
					map.put("freezelistkey", item.getKey());
					map.put("listname", String.valueOf(item.getName()));
					map.put("isfreeze", "false");
				}
				newFreezeList.add(map);
			}
		}
		return newFreezeList;
	}
}
