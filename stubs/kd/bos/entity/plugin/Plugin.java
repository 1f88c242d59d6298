// Small stand-in for the platform's kd.bos.entity.plugin.Plugin, written from this module's calls.
package kd.bos.entity.plugin;

/**
 * A plug-in of a runtime form: a Java class (type 0) or a script (by its number), its place in the
 * plug-in order (rowKey), the events it handles, and whether it is on.
 */
public class Plugin {

	private String className;
	private int type;
	private String scriptNumber;
	private Integer rowKey;
	private String events;
	private boolean enabled = true;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getScriptNumber() {
		return scriptNumber;
	}

	public void setScriptNumber(String scriptNumber) {
		this.scriptNumber = scriptNumber;
	}

	public Integer getRowKey() {
		return rowKey;
	}

	public void setRowKey(Integer rowKey) {
		this.rowKey = rowKey;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
