// Small stand-in for the platform's kd.bos.entity.datamodel.MemoryDataModel, written from this module's calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data model held in memory. A field belongs to the entry whose row was created last when the
 * field is first set; its values are read and written on that entry's rows.
 */
public class MemoryDataModel implements IDataModel {

	private final Map<String, List<Map<String, Object>>> entries = new HashMap<>();
	private final Map<String, String> fieldEntries = new HashMap<>();
	private String lastEntryKey;

	@Override
	public int createNewEntryRow(String entryKey) {
		List<Map<String, Object>> rows = entries.computeIfAbsent(entryKey, k -> new ArrayList<>());
		rows.add(new HashMap<>());
		lastEntryKey = entryKey;
		return rows.size() - 1;
	}

	@Override
	public void setValue(String key, Object value, int rowIndex) {
		row(fieldEntries.computeIfAbsent(key, k -> lastEntryKey), rowIndex).put(key, value);
	}

	@Override
	public Object getValue(String key, int rowIndex) {
		return row(fieldEntries.get(key), rowIndex).get(key);
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		List<Map<String, Object>> rows = entries.get(entryKey);
		return rows == null ? 0 : rows.size();
	}

	private Map<String, Object> row(String entryKey, int rowIndex) {
		List<Map<String, Object>> rows = entries.get(entryKey);
		if (rows == null || rowIndex < 0 || rowIndex >= rows.size()) {
			throw new IndexOutOfBoundsException("no row " + rowIndex + " in entry " + entryKey);
		}
		return rows.get(rowIndex);
	}
}
