package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * How an entity's functions are checked: by function permission, for anonymous users too, and
 * whether data permission is switched off.
 */
public class PermissionControl {

	/**
	 * All three default to false: functions unchecked, anonymous users unchecked, data permission
	 * on.
	 */
	private boolean controlFunction;
	private boolean anonymousUserControl;
	private boolean forbidDataPerm;

	@SimplePropertyAttribute(name = "ControlFunction")
	public boolean isControlFunction() {
		return controlFunction;
	}

	public void setControlFunction(boolean controlFunction) {
		this.controlFunction = controlFunction;
	}

	@SimplePropertyAttribute(name = "AnonymousUserControl")
	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}

	public void setAnonymousUserControl(boolean anonymousUserControl) {
		this.anonymousUserControl = anonymousUserControl;
	}

	/**
	 * True turns data permission off for the entity.
	 */
	@SimplePropertyAttribute(name = "ForbidDataPerm")
	public boolean isForbidDataPerm() {
		return forbidDataPerm;
	}

	public void setForbidDataPerm(boolean forbidDataPerm) {
		this.forbidDataPerm = forbidDataPerm;
	}
}
