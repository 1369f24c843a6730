/*
 * Converts attribute models to and from the JSON that describes them. build calls buildAttributes
 * once per business-domain group and keys each resulting array by the group name. buildAttributes
 * writes each attribute as an object holding only its non-null members.
 * buildAttributeModelFromJSON goes the other way, filling a new model from the recognized keys of
 * one JSON object. The two directions share key names, but several written keys
 * (authorizedValuesRequired, extension, applysort, forUI, blAccess, notif) are never read back, so
 * a round trip drops them; no state is kept between calls.
 */
package com.lanvebex.createcontent;

import com.lanvebex.attributesmngt.businessrule.UXBusinessRuleHelper;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.collaborative.CollabNotification;
import com.lanvebex.collaborative.Severity;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewAttribute;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper to manage ENOAttribute
 *
 */
public class ENONewAttributesHelper {
	/**
	 * Build Json Object containing all type attributes order by business domain.
	 *
	 * @param attributesByGroup
	 *            : type attributes order by business domain
	 * @param uiAttributesOnly
	 *            : if true, the UI attribute flag and its access are added to the attributes
	 * @return Json Object containing all type attributes order by business domain
	 */
	public static JsonObject build(Map<String, List<ENONewAttribute>> attributesByGroup, boolean uiAttributesOnly) {
		// Every group list is converted with the same flag, and the group names become the keys,
		// so a map like {General:[a,b]} yields {"General":[{...},{...}]} in the map's iteration
		// order.
		final JsonObjectBuilder groupAttributes = Json.createObjectBuilder();
		attributesByGroup.forEach((group, attributes) -> groupAttributes.add(group, buildAttributes(attributes, uiAttributesOnly)));
		return groupAttributes.build();
	}

	/**
	 * Build Json Array of the attributes
	 *
	 * @param attributes
	 *            : list of attributes model
	 * @param uiAttributesOnly
	 *            : if true, the UI attribute flag and its access are added to the attributes
	 * @return Json Array containing all attributes
	 */
	public static JsonArray buildAttributes(List<ENONewAttribute> attributes, boolean uiAttributesOnly) {
		// Stays null when the list is null, so callers get null rather than an empty array; an
		// empty list still produces an empty array.
		JsonArray attrArray = null;
		if (attributes != null) {
			JsonArrayBuilder attributesArray = Json.createArrayBuilder();
			JsonArrayBuilder jsonArrayBuilder;
			JsonObjectBuilder attrObj;
			for (ENONewAttribute attribute : attributes) {
				attrObj = Json.createObjectBuilder();

				// Check each parameter not null before adding it to the  object
				String stringValue = attribute.getName();
				// Each optional member is written only when its getter returns non-null, so a
				// missing key means unset rather than empty.
				if (stringValue != null) {
					attrObj.add("name", stringValue);
				}
				stringValue = attribute.getType();
				if (stringValue != null) {
					attrObj.add("type", stringValue);
				}
				stringValue = attribute.getNls();
				if (stringValue != null) {
					attrObj.add("nls", stringValue);
				}
				List<String> multiStringValue = attribute.getValue();
				if (multiStringValue != null) { // Check if there is a single or multi value
					Boolean multivalued = attribute.isMultivalue();
					// Chooses between a plain string and an array: ["a"] with multivalue null or
					// false gives "value":"a", an empty list gives "", while ["a","b"] or
					// multivalue true with ["a"] gives an array.
					if ((multiStringValue.size() <= 1) && ((multivalued == null) || !multivalued)) {
						// Single value
						String value = "";
						if (multiStringValue.size() == 1) {
							value = multiStringValue.get(0);
						}
						attrObj.add("value", value);
					} else {
						// Multi values
						jsonArrayBuilder = Json.createArrayBuilder();
						for (String currentValue : multiStringValue) {
							jsonArrayBuilder.add(currentValue);
						}
						attrObj.add("value", jsonArrayBuilder.build());
					}
				} else {
					// A null value list still writes an empty string, so every attribute object
					// carries a value key.
					attrObj.add("value", "");
				}

				multiStringValue = attribute.getAuthorizedValues(); // This value is an array so we get it as a list and then add
				// it to the JSON builder
				if (multiStringValue != null) {
					jsonArrayBuilder = Json.createArrayBuilder();
					for (String currentValue : multiStringValue) {
						jsonArrayBuilder.add(currentValue);
					}
					// An empty authorized-values list is dropped, so range appears only when it
					// has at least one entry.
					if (multiStringValue.size() > 0) {
						attrObj.add("range", jsonArrayBuilder.build());
					}
				}

				// Required
				Boolean required = attribute.isAuthorizedValuesRequired();
				if (required != null) {
					attrObj.add("authorizedValuesRequired", required);
				}

				// Nls value
				multiStringValue = attribute.getAuthorizedValuesNls();
				// NLS labels are kept only when they match the authorized values one for one; with
				// three range entries and two labels, rangeNLS is omitted entirely. The same check
				// guards rangeGroup and icons below.
				if (multiStringValue != null) {
					jsonArrayBuilder = Json.createArrayBuilder();
					for (String currentValue : multiStringValue) {
						jsonArrayBuilder.add(currentValue);
					}
					// add with the array only if there is at least one entry and the same number
					// of authorized values (synchronized)
					if ((multiStringValue.size() > 0)
							&& (multiStringValue.size() == attribute.getAuthorizedValues().size())) {
						attrObj.add("rangeNLS", jsonArrayBuilder.build());
					}
				}

				// Group value
				multiStringValue = attribute.getAuthorizedValuesGroup();
				if (multiStringValue != null) {
					jsonArrayBuilder = Json.createArrayBuilder();
					for (String currentValue : multiStringValue) {
						jsonArrayBuilder.add(currentValue);
					}
					// add with the array only if there is at least one entry and the same number
					// of authorized values (synchronized)
					if ((multiStringValue.size() > 0)
							&& (multiStringValue.size() == attribute.getAuthorizedValues().size())) {
						attrObj.add("rangeGroup", jsonArrayBuilder.build());
					}
				}

				// Icon value
				multiStringValue = attribute.getAuthorizedValuesIcon();
				if (multiStringValue != null) {
					jsonArrayBuilder = Json.createArrayBuilder();
					for (String currentValue : multiStringValue) {
						jsonArrayBuilder.add(currentValue);
					}
					// add with the array only if there is at least one entry and the same number
					// of authorized values (synchronized)
					if ((multiStringValue.size() > 0)
							&& (multiStringValue.size() == attribute.getAuthorizedValues().size())) {
						attrObj.add("icons", jsonArrayBuilder.build());
					}
				}

				stringValue = attribute.getForbiddenChar();
				if (stringValue != null) {
					attrObj.add("forbiddenChar", stringValue);
				}
				Boolean booleanValue = attribute.getLocalPreference();
				// storeLocalPreference, multiline, multivalued and isEnum are written only when
				// true, so a reader must treat their absence as false.
				if ((booleanValue != null) && booleanValue) {
					attrObj.add("storeLocalPreference", booleanValue);
				}
				booleanValue = attribute.isMultiline();
				if ((booleanValue != null) && booleanValue) {
					attrObj.add("multiline", booleanValue);
				}
				booleanValue = attribute.getVisible();
				if (booleanValue != null) {
					// BL Visibility
					Object objData = attribute.getCustomDataObject(
							"uxBLHide");
					// A hide flag stored in custom data overrides the model's own visibility, so
					// hide true writes visible false. The override applies only when getVisible is
					// non-null.
					if (null != objData) {
						// if 'hide' BL', inverse
						attrObj.add(
								"visible",
								!((boolean) objData));
					} else {
						attrObj.add("visible", booleanValue);
					}
				}
				booleanValue = attribute.isMultivalue();
				if ((booleanValue != null) && booleanValue) {
					attrObj.add("multivalued", booleanValue);
				}
				booleanValue = attribute.isReadOnly();
				if (booleanValue != null) {
					attrObj.add("isReadOnly", booleanValue);
				}
				booleanValue = attribute.isModified();
				if (booleanValue != null) {
					attrObj.add("modified", booleanValue);
				}
				booleanValue = attribute.isMandatory();
				if (booleanValue != null) {
					attrObj.add("mandatory", booleanValue);
				}
				Integer value = attribute.getMaxLength();
				if (value != null) {
					attrObj.add("maxlength", value.intValue());
				}
				stringValue = attribute.getDimension();
				if (stringValue != null) {
					attrObj.add("dimension", stringValue);
				}
				stringValue = attribute.getUnitName();
				if (stringValue != null) {
					attrObj.add("unitName", stringValue);
				}
				stringValue = attribute.getDimensionType();
				if (stringValue != null) {
					attrObj.add("dimensionType", stringValue);
				}
				stringValue = attribute.getExtensionName();
				if (stringValue != null) {
					attrObj.add("extension", stringValue);
				}
				value = attribute.getPositionUI();
				if (value != null) {
					attrObj.add("positionUI", value.intValue());
				}
				value = attribute.getPositionGroup();
				if (value != null) {
					attrObj.add("positionGroup", value.intValue());
				}
				stringValue = attribute.getValidationService();
				if (stringValue != null) {
					attrObj.add("validationService", stringValue);
				}
				booleanValue = attribute.getSortedOptions();
				if (booleanValue != null) {
					attrObj.add("sortedOptions", booleanValue);
				}
				// persistData comes from custom data as a JsonObject and is nested as is under the
				// same key.
				JsonObject objValue = (JsonObject) attribute.getCustomDataObject("persistData");
				if (objValue != null) {
					attrObj.add("persistData", objValue);
				}
				booleanValue = attribute.isBasicAttribute();
				if (booleanValue != null) {
					attrObj.add("basicAttribute", booleanValue);
				}
				booleanValue = attribute.getIsEnum();
				if ((booleanValue != null) && booleanValue) {
					attrObj.add("isEnum", booleanValue);
				}
				HashMap<String, List<String>> attrVisibility = attribute.getVisibility();
				// Each visibility key maps to a string array. Keys whose list is null are skipped,
				// but the visibility object is still added, possibly empty, whenever the map has
				// entries.
				if ((attrVisibility != null) && (attrVisibility.size() > 0)) {
					JsonObjectBuilder jsonObjBuilder = Json.createObjectBuilder();
					List<String> values;
					for (String keyVisibility: attrVisibility.keySet()) {
						values = attrVisibility.get(keyVisibility);
						if (values != null) {
							jsonArrayBuilder = Json.createArrayBuilder();
							for (String currentValue : values) {
								jsonArrayBuilder.add(currentValue);
							}
							jsonObjBuilder.add(keyVisibility, jsonArrayBuilder.build());
						}
					}
					attrObj.add("visibility", jsonObjBuilder.build());
				}
				booleanValue = attribute.isApplySort();
				if (booleanValue != null) {
					attrObj.add("applysort", booleanValue);
				}
				// forUI and blAccess are emitted only when the caller asks for UI attributes and
				// the model's UI flag is true; blAccess is never written without forUI.
				if (uiAttributesOnly) {
					booleanValue = attribute.isUIAttribute();
					if ((booleanValue != null) && Boolean.TRUE.equals(booleanValue)) {
						attrObj.add("forUI", booleanValue);
						Integer accessValue = attribute.getUIAttributeAccess();
						if (accessValue != null) {
							attrObj.add("blAccess", accessValue.intValue());
						}
					}
				}
				// BL notification
				CollabNotification notification = attribute.getUxBLNotification();
				// The notification is written only when both severity and message are present,
				// with the severity turned into an int by UXBusinessRuleHelper, giving
				// {"sev":n,"msg":"..."}.
				if (notification != null) {
					Severity severity = notification.getSeverity();
					if (null != severity) {
						String msg = notification.getMessage();
						if (null != msg) {
							int intSeverity = UXBusinessRuleHelper
									.convertSeverityToInt(severity);
							JsonObjectBuilder jsonObjBuilder = Json
									.createObjectBuilder();
							jsonObjBuilder
									.add("sev", intSeverity)
									.add("msg", msg);
							attrObj.add("notif", jsonObjBuilder.build());
						}
					}
				}
				// Add the built attribute
				attributesArray.add(attrObj.build());
			}
			attrArray = attributesArray.build();
		}
		return attrArray;
	}

	/**
	 * Build an attribute model based on a JSon object.
	 *
	 * @param objAttribute JSon object. Members will initialized the object model
	 * @throws ENONewAppException on error.
	 * @return Attribute model.
	 */
	public static ENONewAttribute buildAttributeModelFromJSON(JsonObject objAttribute) throws ENONewAppException{
		// Returns null for a null input; otherwise a model is always returned, even when no key is
		// recognized.
		ENONewAttribute model = null;

		if (objAttribute != null) {
			// Create the model
			model = new ENONewAttribute("");
			// For each parameter of the JSON element, initialize the attribute.
			for (String key : objAttribute.keySet()) {

				// If the parameter is empty, don't process it
				if (objAttribute.isNull(key)) {
					continue;
				}
				Object objValue = null;
				// Keys are matched exactly, and unrecognized ones fall to default and are ignored,
				// so a misspelled key leaves the field unset. The typed getters throw
				// ClassCastException when a member has a different JSON type than the case
				// expects.
				switch (key) {
				case "name":
					model.setName(objAttribute.getString(key));
					break;
				case "type":
					model.setType(objAttribute.getString(key));
					break;
				case "storeLocalPreference":
					model.setLocalPreference(objAttribute.getBoolean(key));
					break;
				case "multivalued":
					model.setMultivalue(objAttribute.getBoolean(key));
					break;
				case "multiline":
					model.setMultiline(objAttribute.getBoolean(key));
					break;
				case "value":
					JsonValue jsonValue = objAttribute.get(key);
					// The value is always stored as a list: true becomes ["true"], an array keeps
					// its elements, and any other type is read as one string, so "abc" gives
					// ["abc"]. This mirrors the single-string and array forms written by
					// buildAttributes.
					switch (jsonValue.getValueType()) {
					case TRUE:
					case FALSE:
						model.setValue(Arrays.asList(
								jsonValue.toString()));
						break;
					case ARRAY:
						model.setValue(
								JsonServices.getArrayToList(jsonValue));
						break;
					default:
						model.setValue(Arrays.asList(
								objAttribute.getString(key)));
						break;
					}
					break;
				case "nls":
					model.setNls(objAttribute.getString(key));
					break;
				case "visible":
					model.setVisible(objAttribute.getBoolean(key));
					break;
				case "mandatory":
					model.setMandatory(objAttribute.getBoolean(key));
					break;
				case "modified":
					model.setModified(objAttribute.getBoolean(key));
					break;
				case "isReadOnly":
					model.setReadOnly(objAttribute.getBoolean(key));
					break;
				case "forbiddenChar":
					model.setForbiddenChar(objAttribute.getString(key));
					break;
				case "validationService":
					model.setValidationService(objAttribute.getString(key));
					break;
				case "sortedOptions":
					model.setSortedOptions(objAttribute.getBoolean(key));
					break;
				case "positionUI":
					model.setPositionUI(objAttribute.getInt(key));
					break;
				case "positionGroup":
					model.setPositionGroup(objAttribute.getInt(key));
					break;
				case "maxlength":
					model.setMaxLength(objAttribute.getInt(key));
					break;
				case "range":
					model.setAuthorizedValues(
							JsonServices.getArrayToList(objAttribute.getJsonArray(key)));
					break;
				case "rangeNLS":
					model.setAuthorizedValuesNls(
							JsonServices.getArrayToList(objAttribute.getJsonArray(key)));
					break;
				case "rangeGroup":
					model.setAuthorizedValuesGroup(
							JsonServices.getArrayToList(objAttribute.getJsonArray(key)));
					break;
				case "icons":
					model.setAuthorizedValuesIcon(
							JsonServices.getArrayToList(objAttribute.getJsonArray(key)));
					break;
				case "dimension":
					model.setDimension(objAttribute.getString(key));
					break;
				case "unitName":
					model.setUnitName(objAttribute.getString(key));
					break;
				case "dimensionType":
					model.setDimensionType(objAttribute.getString(key));
					break;
				case "visibility":
					// Each member of visibility must be a JSON array. It is cast directly and
					// converted to a string list, which reverses the visibility object written by
					// buildAttributes.
					objValue = objAttribute.getJsonObject(key);
					HashMap<String, List<String>> map = new HashMap<>();
					// get the arrays from the keys
					((JsonObject) objValue).forEach((mapKey, value) ->
							map.put(mapKey, JsonServices.getArrayToList((JsonArray) value)));
					model.setVisibility(map);
					break;
				case "persistData":
					objValue = objAttribute.getJsonObject(key);
					model.setPersistData((JsonObject) objValue);
					break;
				case "basicAttribute":
					objValue = objAttribute.getBoolean(key);
					model.setBasicAttribute(objValue != null && (boolean) objValue);
					break;
				case "isEnum":
					objValue = objAttribute.getBoolean(key);
					model.setIsEnum(objValue != null && (boolean) objValue);
					break;
					// Ignore the attribute
				default:
					break;
				}
			}
		}
		// Return the new attribute
		return model;
	}
}
