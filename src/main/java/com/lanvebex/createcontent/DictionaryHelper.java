/*
 * Maps an object type name and a mode to a modeler class name, then instantiates that class by
 * reflection. Two static tables are filled once when the class loads: one for "create" and one
 * used by every other mode. getModelerClassName picks a table and looks up the type.
 * getModelerImpl first lets a non-empty typeName parameter replace the requested type, then does
 * that lookup and creates the instance.
 */
package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;

import java.util.HashMap;

import matrix.db.Context;

public class DictionaryHelper {

	/**
	 * Read for any mode other than "create". Each table keeps a "default" key that unknown types
	 * fall back to.
	 */
	private static HashMap<String, String> viewModelerTypeClassMap = new HashMap<String, String>();
	private static HashMap<String, String> createModelerTypeClassMap = new HashMap<String, String>();

	static {
		// The non-default keys here are the same six type names listed in
		// ENONewAdaptor.oldInfraSupport.
		createModelerTypeClassMap.put("default", "com.lanvebex.createcontent.modelers.create.ENONewModelerCreateImpl");
		createModelerTypeClassMap.put("assembly", "com.lanvebex.createcontent.modelers.create.ups.UPSCreateModeler");
		createModelerTypeClassMap.put("component", "com.lanvebex.createcontent.modelers.create.ups.UPSCreateModeler");
		createModelerTypeClassMap.put("drawing", "com.lanvebex.createcontent.modelers.create.ups.UPSCreateModeler");
		createModelerTypeClassMap.put("PhysicalProductCBDAssembly", "com.lanvebex.createcontent.modelers.create.electroniccomponents.ECCreateModeler");
		createModelerTypeClassMap.put("PhysicalProductCBDBoard", "com.lanvebex.createcontent.modelers.create.electroniccomponents.ECCreateModeler");
		createModelerTypeClassMap.put("PhysicalProductPLMPCBPhysicalComponent", "com.lanvebex.createcontent.modelers.create.electroniccomponents.ECCreateModeler");

		viewModelerTypeClassMap.put("default", "com.lanvebex.createcontent.modelers.view.ENONewModelerViewImpl");
		viewModelerTypeClassMap.put("assembly", "com.lanvebex.createcontent.modelers.view.ups.UPSViewModeler");
		viewModelerTypeClassMap.put("component", "com.lanvebex.createcontent.modelers.view.ups.UPSViewModeler");
		viewModelerTypeClassMap.put("drawing", "com.lanvebex.createcontent.modelers.view.ups.UPSViewModeler");
		viewModelerTypeClassMap.put("PhysicalProductCBDAssembly", "com.lanvebex.createcontent.modelers.view.electroniccomponents.ECViewModeler");
		viewModelerTypeClassMap.put("PhysicalProductCBDBoard", "com.lanvebex.createcontent.modelers.view.electroniccomponents.ECViewModeler");
		viewModelerTypeClassMap.put("PhysicalProductPLMPCBPhysicalComponent", "com.lanvebex.createcontent.modelers.view.electroniccomponents.ECViewModeler");

	}

	/**
	 * A null mode is treated as "view", and any mode other than exactly "create" selects the view
	 * table. A type missing from the chosen table falls back to that table's "default" entry, so
	 * ("create", "part") gives ENONewModelerCreateImpl.
	 */
	private String getModelerClassName(String mode, String typeName) {
		HashMap<String, String> modelerTypeClassMap;
		if (mode == null) {
			mode = "view";
		}
		if (mode.equals("create")) {
			modelerTypeClassMap = createModelerTypeClassMap;
		}
		else {
			modelerTypeClassMap = viewModelerTypeClassMap;
		}
		String modelerClassName = modelerTypeClassMap.get(typeName);
		if (modelerClassName == null) {
			modelerClassName = modelerTypeClassMap.get("default");
		}
		return modelerClassName;
	}

	public Object getModelerImpl(Context context, String type, HashMap<String, Object> params, String mode) throws ENONewException {
		Object modeler = null;
		String typeName = type;
		if (params != null) {
			// A non-empty typeName parameter wins over the type argument, while a null or empty
			// one keeps the argument. For example, type "assembly" with typeName
			// "PhysicalProductCBDBoard" and mode "create" resolves to ECCreateModeler.
			if (params.containsKey(ENONewAppConstants.NEWTYPE)) {
				String fullNewTypeName = (String)params.get(ENONewAppConstants.NEWTYPE);
				if (fullNewTypeName == null || fullNewTypeName.equals("")) {
					typeName = type;
				} else {
					typeName = fullNewTypeName;
				}
			}
		}

		String modelerClassName = getModelerClassName(mode, typeName);

		if (modelerClassName != null) {
			try {
				// Uses the class's no-argument constructor. A missing class, a failing constructor
				// or any other exception is wrapped as ENONEW_ERROR_4001 with the cause kept.
				modeler = Class.forName(modelerClassName).newInstance();
			} catch (Exception e) {
				throw new ENONewException("ENONEW_ERROR_4001", e);
			}
		}
		return modeler;
	}
}
