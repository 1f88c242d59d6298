package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.rule.BR;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kflow.enums.RuleType;

/**
 * A rule kept on a form or an entry grid. Besides running on the server it is sent to the client,
 * which runs its actions when its condition holds (true actions) or not (false actions). An action
 * is a map with its "type" (e.g. "lock", "visible") and the ids of the controls or fields it acts
 * on, comma-separated, under "ids"; the client gets their keys under "keys".
 */
public class FormRule extends BizRule {

	/**
	 * Action entry holding the comma-separated ids of the controls or fields acted on. For the
	 * client it is replaced by "keys".
	 */
	private static final String IDS = "ids";
	private String ruleType;
	private List<Map<String, String>> trueActions = new ArrayList<>();
	private List<Map<String, String>> falseActions = new ArrayList<>();

	/**
	 * The RuleType name; blank for a form rule.
	 */
	@SimplePropertyAttribute(name = "RuleType")
	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	@SimplePropertyAttribute(name = "TrueActions")
	public List<Map<String, String>> getTrueActions() {
		return trueActions;
	}

	public void setTrueActions(List<Map<String, String>> trueActions) {
		this.trueActions = trueActions;
	}

	@SimplePropertyAttribute(name = "FalseActions")
	public List<Map<String, String>> getFalseActions() {
		return falseActions;
	}

	public void setFalseActions(List<Map<String, String>> falseActions) {
		this.falseActions = falseActions;
	}

	@Override
	public BR buildEntityRule(String source) {
		// The actions are appended to the lists of the rule the base class built.
		BR br = super.buildEntityRule(source);
		br.getTrueActions().addAll(trueActions);
		br.getFalseActions().addAll(falseActions);
		return br;
	}

	/**
	 * Adds the rule, by its id, to the form's client actions: its condition and its actions with the
	 * keys of what they act on. Rules of another rule type are not sent.
	 */
	public void buildClientActions(FormMetadata formMetadata, Map<String, Object> clientActions) {
		// A blank rule type counts as a form rule. A rule of any other named type, such as a flow
		// rule, is not sent.
		if (StringUtils.isNotBlank(ruleType) && !RuleType.FormRule.name().equals(ruleType)) {
			return;
		}
		Map<String, Object> act = new HashMap<>();
		act.put("pre", getPreCondition());
		act.put("ta", toClientActions(formMetadata, trueActions));
		act.put("fa", toClientActions(formMetadata, falseActions));
		// Keyed by rule id, so a later rule with the same id replaces an earlier one.
		clientActions.put(getId(), act);
	}

	private List<Map<String, String>> toClientActions(FormMetadata formMetadata, List<Map<String, String>> actions) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> action : actions) {
			// Works on a copy, so removing "ids" here leaves the stored action unchanged.
			Map<String, String> act = new HashMap<>(action);
			String ids = act.remove(IDS);
			if (ids != null) {
				List<String> keys = new ArrayList<>();
				for (String id : ids.split(",")) {
					// Ids that match neither a control nor a field are dropped. For example, "a1,
					// x9", where a1 is the control keyed "qty" and x9 is unknown, gives "qty".
					String key = getKey(formMetadata, id.trim());
					if (key != null) {
						keys.add(key);
					}
				}
				// If no id resolves, "keys" is still sent, as an empty string.
				act.put("keys", String.join(",", keys));
			}
			list.add(act);
		}
		return list;
	}

	private static String getKey(FormMetadata formMetadata, String id) {
		// A control id takes precedence over a field id. A field is looked up only when no control
		// has the id and entity metadata is present.
		ControlAp<?> ap = formMetadata.getItem(id);
		if (ap != null) {
			return ap.getKey();
		}
		Field<?> field = formMetadata.getEntityMetadata() == null ? null : formMetadata.getEntityMetadata().getFieldById(id);
		return field == null ? null : field.getKey();
	}

	/**
	 * Replaces the rule's id and the ids its actions name by their new values where the map has them.
	 */
	public void resetItemId(Map<String, String> idMap) {
		// The rule's own id changes only when the map holds it.
		if (idMap.containsKey(getId())) {
			setId(idMap.get(getId()));
		}
		// Both lists are rewritten in place. Ids are trimmed, and those without a new value are
		// kept. For example, "a1, b2" with a1 mapped to c1 becomes "c1,b2".
		for (List<Map<String, String>> actions : List.of(trueActions, falseActions)) {
			for (Map<String, String> action : actions) {
				String ids = action.get(IDS);
				if (ids != null) {
					List<String> list = new ArrayList<>();
					for (String id : ids.split(",")) {
						list.add(idMap.getOrDefault(id.trim(), id.trim()));
					}
					action.put(IDS, String.join(",", list));
				}
			}
		}
	}
}
