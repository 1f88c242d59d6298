// Small stand-in for the platform's kd.bos.entity.filter.CompareType, written from this module's calls.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A way a filter compares a field with a value: its id, its name and its SQL operator.
 */
public class CompareType {

	private final String id;
	private final LocaleString name;
	private final String operate;

	public CompareType(String id, LocaleString name, String operate) {
		this.id = id;
		this.name = name;
		this.operate = operate;
	}

	public String getId() {
		return id;
	}

	public LocaleString getName() {
		return name;
	}

	public String getOperate() {
		return operate;
	}
}
