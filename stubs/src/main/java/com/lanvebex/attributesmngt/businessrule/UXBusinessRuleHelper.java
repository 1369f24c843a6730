/*
 * Stand-in for the platform's UX business-rule helper (not rebuilt): turns attribute models into a rule's inputs
 * (attribute name → {"value", "visible", "readOnly", "mandatory"}) and writes a rule's result back into the models.
 */
package com.lanvebex.attributesmngt.businessrule;

import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.collaborative.CollabNotification;
import com.lanvebex.collaborative.Severity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class UXBusinessRuleHelper {

	/**
	 * Fills attributesValueMap (name → model) and propertyValueMap (name → properties) from the models. objectId,
	 * interfaces and options only matter to rules on an existing object; creation passes none.
	 */
	public static void buildAttributePropertyValueMap(Context context, List<? extends AttributeElement> attributes,
			Map<String, Object> attributesValueMap, String objectId, List<String> interfaces,
			Map<String, Object> propertyValueMap, HashMap<String, Object> options) {
		for (AttributeElement attribute : attributes) {
			Map<String, Object> props = new LinkedHashMap<>();
			props.put("value", attribute.getValue() == null ? null : new ArrayList<>(attribute.getValue()));
			props.put("visible", attribute.getVisible());
			props.put("readOnly", attribute.isReadOnly());
			props.put("mandatory", attribute.isMandatory());
			attributesValueMap.put(attribute.getName(), attribute);
			propertyValueMap.put(attribute.getName(), props);
		}
	}

	/** Writes the rule's result into the attribute models of attributesValueMap, in place. */
	@SuppressWarnings("unchecked")
	public static void fillAttributeModelFromResult(Map<String, Object> result, Map<String, Object> attributesValueMap) {
		result.forEach((name, value) -> {
			Object model = attributesValueMap.get(name);
			if (!(model instanceof AttributeElement) || !(value instanceof Map)) {
				return;
			}
			AttributeElement attribute = (AttributeElement) model;
			Map<String, Object> props = (Map<String, Object>) value;
			if (props.get("value") != null) {
				attribute.setValue(new ArrayList<>((List<String>) props.get("value")));
			}
			Boolean visible = (Boolean) props.get("visible");
			if (visible != null && !visible.equals(attribute.getVisible())) {
				attribute.addCustomData("uxBLHide", !visible);
			}
			if (props.get("readOnly") != null) {
				attribute.setReadOnly((Boolean) props.get("readOnly"));
			}
			if (props.get("mandatory") != null) {
				attribute.setMandatory((Boolean) props.get("mandatory"));
			}
			if (props.get("notif") != null) {
				attribute.setUxBLNotification((CollabNotification) props.get("notif"));
			}
		});
	}

	public static int convertSeverityToInt(Severity severity) {
		return severity.ordinal();
	}
}
