/*
 * Stand-in for the platform's business-rule engine (not rebuilt): a rule is deployed for a type (or an ancestor) and
 * an opening when the data file says so. Data file: "rules": {"<type>": {"<opening>": {"<attribute name or leaf>":
 * {"value": str|[str], "visible"|"readOnly"|"mandatory": bool, "notif": {"sev": "INFO|WARNING|ERROR", "msg": str}}}}}.
 */
package com.lanvebex.businessrule;

import com.lanvebex.attributesmngt.ENOAttributesResourcesServices;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.businessrule.specialization.IENOBusinessRule;
import com.lanvebex.businessrule.util.Constants;
import com.lanvebex.collaborative.CollabNotification;
import com.lanvebex.collaborative.Severity;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

public class ENOBusinessRuleImpl {

	public boolean isBusinessRuleDeployed(Context context, Constants.OpeningID opening, String type) {
		return rule(type, opening) != null;
	}

	/** Applies the deployed rule of the proxy's type to the rule run's result. */
	@SuppressWarnings("unchecked")
	public void executeBusinessRule(Context context, Constants.OpeningID opening, IENOBusinessRule businessRule) {
		JsonObject rule = rule(businessRule.getProxy().get().getType(), opening);
		if (rule == null) {
			return;
		}
		Map<String, Object> result = businessRule.getResult();
		result.forEach((name, props) -> {
			JsonObject settings = rule.containsKey(name) ? rule.getJsonObject(name)
					: rule.getJsonObject(ENOAttributesResourcesServices.getLeafNameFromName(name));
			if (settings != null && props instanceof Map) {
				apply(settings, (Map<String, Object>) props);
			}
		});
	}

	private static void apply(JsonObject settings, Map<String, Object> props) {
		settings.forEach((key, v) -> {
			switch (key) {
			case "value":
				props.put(key, v.getValueType() == JsonValue.ValueType.ARRAY ? JsonServices.getArrayToList(v)
						: new ArrayList<>(List.of(JsonServices.getValue(settings, key))));
				break;
			case "visible":
			case "readOnly":
			case "mandatory":
				props.put(key, v == JsonValue.TRUE);
				break;
			case "notif":
				JsonObject n = v.asJsonObject();
				props.put(key, new CollabNotification(Severity.valueOf(n.getString("sev")), n.getString("msg")));
				break;
			default:
			}
		});
	}

	/** The rule of the opening deployed on the type or its nearest ancestor, or null. */
	private static JsonObject rule(String type, Constants.OpeningID opening) {
		Store store = Store.get();
		for (Store.Entity e = store.type(type); e != null; e = store.type(e.parent)) {
			JsonObject rules = store.rules.get(e.name);
			if (rules != null && rules.containsKey(opening.name())) {
				return rules.getJsonObject(opening.name());
			}
		}
		return null;
	}
}
