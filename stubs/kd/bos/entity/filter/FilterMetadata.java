// Small stand-in for the platform's kd.bos.entity.filter.FilterMetadata, written from this module's calls.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The filter configuration: the compare types and the groups they belong to. Groups: 0 text,
 * 1 number, 2 date, 3 choice, 4 yes/no, 9 empty checks (every field has them).
 */
public class FilterMetadata {

	// id, operator, name, groups
	private static final String[][] COMPARE_TYPES = { { "equal", "=", "等于", "0,1,2,3,4" },
			{ "notequal", "<>", "不等于", "0,1,2,3" }, { "greater", ">", "大于", "1,2" },
			{ "greaterorequal", ">=", "大于或等于", "1,2" }, { "less", "<", "小于", "1,2" },
			{ "lessorequal", "<=", "小于或等于", "1,2" }, { "contains", "like", "包含", "0" },
			{ "notcontains", "not like", "不包含", "0" }, { "startswith", "like%", "以...开始", "0" },
			{ "in", "in", "在...之中", "3" }, { "notin", "not in", "不在...之中", "3" },
			{ "isnull", "is null", "为空", "9" }, { "isnotnull", "is not null", "不为空", "9" } };

	private static final FilterMetadata INSTANCE = new FilterMetadata();

	private final Map<String, List<CompareType>> groups = new LinkedHashMap<>();

	private FilterMetadata() {
		for (String[] row : COMPARE_TYPES) {
			CompareType type = new CompareType(row[0], new LocaleString(LocaleString.DEFAULT_LOCALE, row[2]), row[1]);
			for (String group : row[3].split(",")) {
				groups.computeIfAbsent(group, k -> new ArrayList<>()).add(type);
			}
		}
	}

	public static FilterMetadata get() {
		return INSTANCE;
	}

	/**
	 * The compare types of the comma-separated groups, in group order, each type once.
	 */
	public List<CompareType> getCompareTypes(String groupIds) {
		List<CompareType> types = new ArrayList<>();
		for (String group : groupIds.split(",")) {
			for (CompareType type : groups.getOrDefault(group.trim(), new ArrayList<>())) {
				if (!types.contains(type)) {
					types.add(type);
				}
			}
		}
		return types;
	}
}
