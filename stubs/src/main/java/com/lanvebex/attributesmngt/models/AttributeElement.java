/* Stand-in for the platform's attribute model (not rebuilt): the UI description of one attribute, plus custom data. */
package com.lanvebex.attributesmngt.models;

import com.lanvebex.collaborative.CollabNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeElement {
	private String name, type, nls, forbiddenChar, dimension, unitName, dimensionType;
	private List<String> value, authorizedValues, authorizedValuesNls;
	private Boolean multivalue, multiline, authorizedValuesRequired, visible, readOnly, mandatory, applySort, uiAttribute;
	private Integer maxLength, positionUI, uiAttributeAccess;
	private CollabNotification uxBLNotification;
	private final Map<String, Object> customData = new HashMap<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNls() {
		return nls;
	}

	public void setNls(String nls) {
		this.nls = nls;
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}

	public Boolean isMultivalue() {
		return multivalue;
	}

	public void setMultivalue(Boolean multivalue) {
		this.multivalue = multivalue;
	}

	public Boolean isMultiline() {
		return multiline;
	}

	public void setMultiline(Boolean multiline) {
		this.multiline = multiline;
	}

	public List<String> getAuthorizedValues() {
		return authorizedValues;
	}

	public void setAuthorizedValues(List<String> authorizedValues) {
		this.authorizedValues = authorizedValues;
	}

	public List<String> getAuthorizedValuesNls() {
		return authorizedValuesNls;
	}

	public void setAuthorizedValuesNls(List<String> authorizedValuesNls) {
		this.authorizedValuesNls = authorizedValuesNls;
	}

	public Boolean isAuthorizedValuesRequired() {
		return authorizedValuesRequired;
	}

	public void setAuthorizedValuesRequired(Boolean authorizedValuesRequired) {
		this.authorizedValuesRequired = authorizedValuesRequired;
	}

	public String getForbiddenChar() {
		return forbiddenChar;
	}

	public void setForbiddenChar(String forbiddenChar) {
		this.forbiddenChar = forbiddenChar;
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getDimensionType() {
		return dimensionType;
	}

	public void setDimensionType(String dimensionType) {
		this.dimensionType = dimensionType;
	}

	public Integer getPositionUI() {
		return positionUI;
	}

	public void setPositionUI(Integer positionUI) {
		this.positionUI = positionUI;
	}

	/** Reads the custom data "basic" that the model's setBasicAttribute writes; false when unset. */
	public Boolean isBasicAttribute() {
		return "true".equals(customData.get("basic"));
	}

	public Boolean isApplySort() {
		return applySort;
	}

	public void setApplySort(Boolean applySort) {
		this.applySort = applySort;
	}

	public Boolean isUIAttribute() {
		return uiAttribute;
	}

	public void setUIAttribute(Boolean uiAttribute) {
		this.uiAttribute = uiAttribute;
	}

	public Integer getUIAttributeAccess() {
		return uiAttributeAccess;
	}

	public void setUIAttributeAccess(Integer uiAttributeAccess) {
		this.uiAttributeAccess = uiAttributeAccess;
	}

	public CollabNotification getUxBLNotification() {
		return uxBLNotification;
	}

	public void setUxBLNotification(CollabNotification uxBLNotification) {
		this.uxBLNotification = uxBLNotification;
	}

	public Object getCustomDataObject(String key) {
		return customData.get(key);
	}

	public void addCustomData(String key, Object data) {
		customData.put(key, data);
	}
}
