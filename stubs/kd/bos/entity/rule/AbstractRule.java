// Small stand-in for the platform's kd.bos.entity.rule.AbstractRule, written from this module's calls.
package kd.bos.entity.rule;

/**
 * What every runtime rule has: its id, the entity it watches (source), its order among the rules
 * (seq), the condition that fires it and a description.
 */
public abstract class AbstractRule {

	private String id;
	private String source;
	private int seq;
	private String preCondition;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
