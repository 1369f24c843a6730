/*
 * Attribute model for creation views that adds display and validation settings to the inherited
 * attribute element: group position, local preference, visibility map, validation service, enum
 * options with their groups and icons, and a modified flag. Persisted data and the basic flag are
 * kept in the inherited custom data under fixed keys, not in fields. Both constructors reject a
 * null name.
 */
package com.lanvebex.createcontent.models;

import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;

import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ENONewAttribute extends AttributeElement {

	private String extensionName = null;	
	/**
	 * Defaults are position group 0 and false for local preference and enum, while sorted options
	 * and the modified flag start null.
	 */
	private Integer positionGroup = 0;
	private Boolean localPreference = false;
	private HashMap<String, List<String>> visibility;
	private String validationService = null;
	private Boolean sortedOptions = null;
	private Boolean isEnum = false;
	private List<String> authorizedValuesGroup; // For Enum variables only (groups to which each option belongs)
	private List<String> authorizedValuesIcon; // For Enum variables only (icon associated to each option)
	private Boolean isModified;
	
	//Persist data out from modeler are allowed
	private static final String PERSISTDATA = "persistData";

	public String getExtensionName() {
		return extensionName;
	}

	public void setExtensionName(String extensionName) {
		this.extensionName = extensionName;
	}
	
	//Field to persistent data in object out from modelers
	public JsonObject getPersistData() {
		// The stored object is cast to JsonObject, so only setPersistData should write this key.
		return (JsonObject)this.getCustomDataObject(PERSISTDATA);
	}

	public void setPersistData(JsonObject persistData) {
		this.addCustomData(PERSISTDATA, persistData);
	}

	//Set attribute as Basic to generate creationview when editview is not declared
	public void setBasicAttribute(boolean isBasic) {
		// Stored as the string "true" or "false" under the key "basic", not as a Boolean.
		this.addCustomData("basic", isBasic?"true":"false");
	}
	
	public ENONewAttribute(String name) throws ENONewAppException{
		if(name == null){
			throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_ATTRIBUTE_NAME, null, null, null);
		}
		this.setName(name);
	}
	
	public ENONewAttribute(String name, String value) throws ENONewAppException{
		if(name == null){
			throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_ATTRIBUTE_NAME, null, null, null);
		}
		this.setName(name);
		// A null value yields an empty list rather than a list holding null; for example ("A",
		// null) gives name A with value [].
		List<String> list = new ArrayList<String>();
		if(value!=null) {
			list.add(value);
		}
		
		this.setValue(list);
	}
	
	public Integer getPositionGroup() {
		return positionGroup;
	}

	public void setPositionGroup(Integer positionGroup) {
		this.positionGroup = positionGroup;
	}

	public List<String> getAuthorizedValuesIcon() {
		return authorizedValuesIcon;
	}

	public void setAuthorizedValuesIcon(List<String> authorizedValuesIcon) {
		this.authorizedValuesIcon = authorizedValuesIcon;
	}
	
	public List<String> getAuthorizedValuesGroup() {
		return authorizedValuesGroup;
	}

	public void setAuthorizedValuesGroup(List<String> authorizedValuesGroup) {
		this.authorizedValuesGroup = authorizedValuesGroup;
	}

	public HashMap<String, List<String>> getVisibility() {
		return visibility;
	}

	/**
	 * The map is stored by reference, not copied.
	 */
	public void setVisibility(HashMap<String, List<String>> visibility) {
		this.visibility = visibility;
	}

	public Boolean getLocalPreference() {
		return localPreference;
	}

	public void setLocalPreference(Boolean localPreference) {
		this.localPreference = localPreference;
	}

	public String getValidationService() {
		return validationService;
	}

	public void setValidationService(String validationService) {
		this.validationService = validationService;
	}

	public Boolean getSortedOptions() {
		return sortedOptions;
	}

	public void setSortedOptions(Boolean sortedOptions) {
		this.sortedOptions = sortedOptions;
	}

	public Boolean getIsEnum() {
		return isEnum;
	}

	public void setIsEnum(Boolean isEnum) {
		this.isEnum = isEnum;
	}

	/**
	 * Returns null until setModified is called, so unboxing the result needs a null check.
	 */
	public Boolean isModified() {
		return isModified;
	}

	public void setModified(Boolean isModified) {
		this.isModified = isModified;
	}

}
