package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A form's tab layout: when enabled, the form's top-level panels are also offered laid out as
 * pages of one tab (see FormApTabBuilder).
 */
public class TabLayout {

	/**
	 * Off unless set, so a new TabLayout offers no tab layout.
	 */
	private boolean enabled;

	@SimplePropertyAttribute(name = "Enabled")
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
