// Small stand-in for the platform's kd.bos.entity.rule.kflow.KR, written from this module's calls.
package kd.bos.entity.rule.kflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.rule.AbstractRule;

/**
 * A runtime flow rule: the flow actions run when its condition holds.
 */
public class KR extends AbstractRule {

	private List<Object> actions = new ArrayList<>();

	public List<Object> getActions() {
		return actions;
	}

	public void setActions(List<Object> actions) {
		this.actions = actions;
	}
}
