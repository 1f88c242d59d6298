// Small stand-in for the platform's kd.bos.dataentity.serialization.DcAction, written from this module's calls.
package kd.bos.dataentity.serialization;

/**
 * What a serialized node does to the object it is read onto; the name is the text written for it.
 */
public enum DcAction {
	ListAction_Add("add"), ListAction_Edit("edit"), ListAction_Remove("remove"), ListAction_Clear("clear"),
	PropertyAction_SetNull("setnull"), PropertyAction_Reset("reset");

	private final String actionName;

	DcAction(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}
}
