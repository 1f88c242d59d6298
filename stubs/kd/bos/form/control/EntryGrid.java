// Small stand-in for the platform's kd.bos.form.control.EntryGrid, written from this module's calls.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

/**
 * The grid of an entry: its entry key, paging, toolbar place, rule count, sub-entry grids, column
 * freeze list and column width style; the columns are its items.
 */
public class EntryGrid extends AbstractGrid {

	/**
	 * Plain bean of entry-grid settings, written to JSON through the type handling of its parent
	 * Control. subEntryGrids and freezeList stay null until set, and the int fields default to
	 * zero.
	 */
	private String entryKey;
	private boolean splitPage;
	private String toolbarLocation;
	private int pageRow;
	private int ruleCount;
	private List<String> subEntryGrids;
	private String pageType;
	private boolean sumWithFilter;
	private List<Map<String, String>> freezeList;
	private String columnWidthStyle;

	public String getEntryKey() {
		return entryKey;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	public String getToolbarLocation() {
		return toolbarLocation;
	}

	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}

	public List<String> getSubEntryGrids() {
		return subEntryGrids;
	}

	public void setSubEntryGrids(List<String> subEntryGrids) {
		this.subEntryGrids = subEntryGrids;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public boolean isSumWithFilter() {
		return sumWithFilter;
	}

	public void setSumWithFilter(boolean sumWithFilter) {
		this.sumWithFilter = sumWithFilter;
	}

	public List<Map<String, String>> getFreezeList() {
		return freezeList;
	}

	public void setFreezeList(List<Map<String, String>> freezeList) {
		this.freezeList = freezeList;
	}

	public String getColumnWidthStyle() {
		return columnWidthStyle;
	}

	public void setColumnWidthStyle(String columnWidthStyle) {
		this.columnWidthStyle = columnWidthStyle;
	}
}
