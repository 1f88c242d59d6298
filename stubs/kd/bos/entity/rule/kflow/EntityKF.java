// Small stand-in for the platform's kd.bos.entity.rule.kflow.EntityKF, written from this module's calls.
package kd.bos.entity.rule.kflow;

import java.util.ArrayList;
import java.util.List;

/**
 * The flow rules of one entity, by its key.
 */
public class EntityKF {

	private String key;
	private List<KR> kRules = new ArrayList<>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<KR> getKRules() {
		return kRules;
	}

	public void setKRules(List<KR> kRules) {
		this.kRules = kRules;
	}
}
