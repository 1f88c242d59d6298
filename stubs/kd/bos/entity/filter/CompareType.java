// Small stand-in for the platform's kd.bos.entity.filter.CompareType, written from this module's calls.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A way a filter compares a field with a value: its id, its name and its SQL operator.
 */
public class CompareType {

	private String id;
	private LocaleString name;
	private String operate;

	public CompareType() {
	}

	public CompareType(String id, LocaleString name, String operate) {
		this.id = id;
		this.name = name;
		this.operate = operate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}
}
