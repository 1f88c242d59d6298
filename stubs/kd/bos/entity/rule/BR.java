// Small stand-in for the platform's kd.bos.entity.rule.BR, written from this module's calls.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * A runtime business rule: the actions run when its condition holds and those run when it does not.
 */
public class BR extends AbstractRule {

	private List<Object> trueActions = new ArrayList<>();
	private List<Object> falseActions = new ArrayList<>();

	public List<Object> getTrueActions() {
		return trueActions;
	}

	public void setTrueActions(List<Object> trueActions) {
		this.trueActions = trueActions;
	}

	public List<Object> getFalseActions() {
		return falseActions;
	}

	public void setFalseActions(List<Object> falseActions) {
		this.falseActions = falseActions;
	}
}
