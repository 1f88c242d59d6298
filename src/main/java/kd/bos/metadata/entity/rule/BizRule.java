package kd.bos.metadata.entity.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * A business rule of an entity: it fires when its condition holds on a row of the entity it is
 * built for (the source); rules run in seq order.
 */
public class BizRule {

	private String id;
	/**
	 * 0 when unset; rules with equal seq are not told apart here.
	 */
	private int seq;
	private String preCondition;
	private String description;
	private List<ErrorInfo> errorInfos = new ArrayList<>();

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Seq")
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "PreCondition")
	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	@SimplePropertyAttribute(name = "Description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The errors found by the last buildEntityRule.
	 */
	public List<ErrorInfo> getErrorInfos() {
		return errorInfos;
	}

	public BR buildEntityRule(String source) {
		// Clearing first keeps errors of an earlier build out of this one; fill adds none itself.
		errorInfos.clear();
		return fill(new BR(), source);
	}

	/**
	 * Sets the rule's id, seq, condition and description, and the source, on a runtime rule.
	 */
	protected <R extends AbstractRule> R fill(R rule, String source) {
		rule.setId(id);
		// The source is the only value not taken from this rule, so one rule can be built for
		// several entities.
		rule.setSource(source);
		rule.setSeq(seq);
		rule.setPreCondition(preCondition);
		rule.setDescription(description);
		return rule;
	}
}
