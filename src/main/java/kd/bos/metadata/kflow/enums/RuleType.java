package kd.bos.metadata.kflow.enums;

/**
 * The kind of a rule kept on a form: a form (business) rule or a flow rule.
 */
public enum RuleType {
	/**
	 * FormRule.buildClientActions compares these names with the rule's type, so renaming a
	 * constant changes which rules reach the client.
	 */
	FormRule, KFlowRule
}
