// Small stand-in for the platform's kd.bos.entity.RuntimeMetaType, written from this module's calls.
package kd.bos.entity;

/**
 * The kinds of runtime metadata rows of a form or an entity; getValue is the row's stored type.
 */
public enum RuntimeMetaType {

	Config(0), Version(1), Control(2), Client(3), Rule(4), KFlowRule(5), DecimalFields(6), DateTimeFields(7),
	TabLayout(8), Form(9), List(10), MobList(11), Entity(20), Operate(21), Operations(22), NetCtrlOperate(23),
	BusinessControl(24), BillParameter(25), LinkSet(26), PermissionControlType(27), PrincipalRelation(28),
	EncryptedField(29), BilltypeCtlInfo(30), BaseDataFilter(31);

	private final int value;

	RuntimeMetaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
