package kd.bos.metadata.kflow.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.rule.kflow.KR;
import kd.bos.metadata.entity.rule.BizRule;

/**
 * A flow rule of a form: when its condition holds, the flow actions (maps naming the action's
 * "type" and its settings) are run.
 */
public class KFlowRule extends BizRule {

	private List<Map<String, String>> actions = new ArrayList<>();

	@SimplePropertyAttribute(name = "Actions")
	public List<Map<String, String>> getActions() {
		return actions;
	}

	public void setActions(List<Map<String, String>> actions) {
		this.actions = actions;
	}

	/**
	 * Common rule settings are copied through fill first, and then this rule's flow actions are
	 * appended.
	 */
	public KR buildRuntimeRule(String source) {
		KR kr = fill(new KR(), source);
		kr.getActions().addAll(actions);
		return kr;
	}
}
