/*
 * Declares what a CAD-specific connector must supply to create new content. Setters receive the
 * request's context, session, template name, title, file name, type, template data and CAD origin.
 * Two checks test the title and the file name. Queries give file-name display, insertable CADs and
 * per-type parameters. Three factory methods turn a given assembly, component or drawing object
 * into the created one.
 */
package com.lanvebex.newcontent.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpSession;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Connector of a CAD system for the creation of new content (implementations are loaded by name, one per CAD).
 */
public interface ENOnewcontentConnectorItf
{
	public void setContext(Context context);
	public void setHttpSession(HttpSession httpSession);
	public void settemplateName(String templateName);
	public void setTitle(String title);
	public void setfileName(String fileName);
	public void setSpecializedType(String type);
	public void setTemplateInfo(JsonObject templateInfo);
	public void setCADOrigin(String cadOrigin);

	/**
	 * A refusal is reported by throwing MatrixException, not by a return value, and
	 * checkfileNameValidity works the same way.
	 */
	public void checkTitleValidity(Context context, String typeName, String title) throws MatrixException;
	public void checkfileNameValidity(Context context, String typeName, String fileName) throws MatrixException;
	public boolean getfilenameDisplay();
	public StringList getInsertableCADS();
	public Hashtable<String, Object> getParams(String typeName);

	public INavBusObject createAssembly(Context context, INavBusObject product) throws MatrixException;
	public INavBusObject createComponent(Context context, INavBusObject part) throws MatrixException;
	public INavBusObject createDrawing(Context context, INavBusObject drawing) throws MatrixException;
}
