/*
 * Holds one creatable type as offered to the user: its internal name, label, icon and package,
 * plus the interfaces and starting attribute values of the object to create. The short constructor
 * hands over to the full one, and afterwards only the package, interfaces and attributes can be
 * replaced.
 */
package com.lanvebex.createcontent.models;

import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessInterfaceList;

/**
 * A type proposed to the user: its name, label, icon and package, with the interfaces and initial attribute values of
 * the object to create
 */
public class ENONewType {
	/* ****************** InternalObject Attribute ****************** */
	private String _type;
	private String _typeNls;
	private String _icon;
	private String _packageName;
	private BusinessInterfaceList _interfaceList;
	private Map<String, String> _attributes;

	/* ****************** Constructor(s) ****************** */
	public ENONewType(String type, String typeNls, String icon, String packageName) {
		// Passes null as the interface list, so getInterfaceList returns null until
		// setInterfaceList is called. The new HashMap gives callers an empty map they can fill in
		// place.
		this(type, typeNls, icon, packageName, null, new HashMap<String, String>());
	}

	public ENONewType(String type, String typeNls, String icon, String packageName, BusinessInterfaceList interfaceList,
			Map<String, String> attributes) {
		_type = type;
		_typeNls = typeNls;
		_icon = icon;
		_packageName = packageName;
		_interfaceList = interfaceList;
		_attributes = attributes;
	}

	/* ****************** Accessors ****************** */
	public String getType() {
		return _type;
	}

	public String getTypeNls() {
		return _typeNls;
	}

	public String getIcon() {
		return _icon;
	}

	public String getPackageName() {
		return _packageName;
	}

	public void setPackageName(String packageName) {
		_packageName = packageName;
	}

	public BusinessInterfaceList getInterfaceList() {
		return _interfaceList;
	}

	public void setInterfaceList(BusinessInterfaceList interfaceList) {
		_interfaceList = interfaceList;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller show in this object.
	 */
	public Map<String, String> getAttributes() {
		return _attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		_attributes = attributes;
	}
}
