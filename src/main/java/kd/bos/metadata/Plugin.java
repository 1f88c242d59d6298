/*
 * Holds one plug-in registration as annotated properties keyed by FPK. The key is created on first
 * read when it is blank, Enabled starts true and Type starts at 0.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;

/**
 * A plug-in registered on a form or an operation: a Java class (type 0) or a script (type 1), run
 * in row-key order.
 */
public class Plugin {

	private String fpk;
	private String className;
	/**
	 * Starts true, the same value that isEnabled declares as its default, so a new plug-in is
	 * enabled until it is switched off.
	 */
	private boolean enabled = true;
	private int type;
	private String scriptNumber;
	private int rowKey;
	private String events;
	private String metadataId;

	/**
	 * Reading the key of a plug-in that has none creates a new Uuid16 and keeps it, so later
	 * reads, and any row written from them, see the same key. This getter therefore changes state,
	 * and two plug-ins both read with blank keys get different keys.
	 */
	@SimplePropertyAttribute(name = "FPK", isPrimaryKey = true)
	public String getFpk() {
		// A null, empty or whitespace-only key counts as blank and is replaced.
		if (StringUtils.isBlank(fpk)) {
			fpk = Uuid16.create().toString();
		}
		return fpk;
	}

	public void setFpk(String fpk) {
		this.fpk = fpk;
	}

	@SimplePropertyAttribute(name = "ClassName")
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute(name = "Enabled")
	@DefaultValueAttribute("true")
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(name = "Type")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(name = "ScriptNumber")
	public String getScriptNumber() {
		return scriptNumber;
	}

	public void setScriptNumber(String scriptNumber) {
		this.scriptNumber = scriptNumber;
	}

	@SimplePropertyAttribute(name = "RowKey")
	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

	@SimplePropertyAttribute(name = "Events")
	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	@SimplePropertyAttribute(name = "MetadataId")
	public String getMetadataId() {
		return metadataId;
	}

	public void setMetadataId(String metadataId) {
		this.metadataId = metadataId;
	}
}
