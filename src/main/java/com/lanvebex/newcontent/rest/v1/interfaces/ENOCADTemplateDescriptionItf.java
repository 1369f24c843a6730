/*
 * Declares the contract for collecting CAD template information from parallel arrays of object
 * IDs, types and names.
 */
package com.lanvebex.newcontent.rest.v1.interfaces;

import jakarta.servlet.http.HttpSession;

import java.util.HashMap;

import matrix.db.Context;

public interface ENOCADTemplateDescriptionItf
{
	public void setHttpSession(HttpSession httpSession);
	/**
	 * The result maps each key to a map of named attribute values for one template.
	 */
	public HashMap<String, HashMap<String, Object>> getAllCADTemplateInfo(Context context,
			String[]aObjectIds,String[]aObjectTypes,String[] aObjectNames,String acOutputGroupName);

}
