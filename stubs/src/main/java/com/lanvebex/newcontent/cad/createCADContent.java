/* Stand-in for the generic CAD connector of the platform's xCAD products (not rebuilt), loaded by name for CAD names
 * no specific connector serves (3DExperience among them): under a parent of its CAD, content of that CAD and native
 * 3DEXPERIENCE content can be inserted; the object the factory made from a template is finished as content of the CAD
 * (XCADExtension/XCADRepExtension with the CAD origin). A template named by id must be in the store ("TemplateNotFound"). */
package com.lanvebex.newcontent.cad;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.newcontent.itf.ENOnewcontentConnectorItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class createCADContent implements ENOnewcontentConnectorItf {
	public static final String NATIVE = "3DExperience";
	private static final String FORBIDDEN = "\\/:*?\"<>|";

	protected Context context;
	protected HttpSession httpSession;
	protected String templateName, title, fileName, type, cadOrigin;
	protected JsonObject templateInfo;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public void settemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setfileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSpecializedType(String type) {
		this.type = type;
	}

	public void setTemplateInfo(JsonObject templateInfo) {
		this.templateInfo = templateInfo;
	}

	public void setCADOrigin(String cadOrigin) {
		this.cadOrigin = cadOrigin;
	}

	public void checkTitleValidity(Context context, String typeName, String title) throws MatrixException {
		check("title", title);
	}

	public void checkfileNameValidity(Context context, String typeName, String fileName) throws MatrixException {
		check("file name", fileName);
	}

	private static void check(String what, String value) throws MatrixException {
		for (char c : (value == null ? "" : value).toCharArray()) {
			if (FORBIDDEN.indexOf(c) >= 0) {
				throw new MatrixException("The " + what + " '" + value + "' holds the forbidden character " + c);
			}
		}
	}

	public boolean getfilenameDisplay() {
		return false;
	}

	public StringList getInsertableCADS() {
		StringList cads = new StringList();
		if (cadOrigin != null && !cadOrigin.isEmpty() && !cadOrigin.equals(NATIVE)) {
			cads.add(cadOrigin);
		}
		cads.add(NATIVE);
		return cads;
	}

	public Hashtable<String, Object> getParams(String typeName) {
		Hashtable<String, Object> params = new Hashtable<>();
		params.put("PARAM_CADORIGIN", cadOrigin);
		return params;
	}

	public INavBusObject createAssembly(Context context, INavBusObject product) throws MatrixException {
		return finish(context, product, "XCADExtension", "V_CADOrigin");
	}

	public INavBusObject createComponent(Context context, INavBusObject part) throws MatrixException {
		finish(context, part, "XCADExtension", "V_CADOrigin");
		for (Store.Rel rel : Store.get().relsOf(id(part), true, false)) {
			if ("VPMRepInstance".equals(rel.type)) {
				finish(context, rel.to, "XCADRepExtension", "V_CADFileOrigin");
			}
		}
		return part;
	}

	public INavBusObject createDrawing(Context context, INavBusObject drawing) throws MatrixException {
		return finish(context, drawing, "XCADRepExtension", "V_CADFileOrigin");
	}

	private static String id(INavBusObject object) throws MatrixException {
		if (!(object instanceof IOxIdentifiable)) {
			throw new MatrixException("No object was made from the template");
		}
		return ((IOxIdentifiable) object).getOxid().getPhysicalid();
	}

	private INavBusObject finish(Context context, INavBusObject object, String extension, String origin) throws MatrixException {
		finish(context, id(object), extension, origin);
		return object;
	}

	private void finish(Context context, String id, String extension, String origin) throws MatrixException {
		Store s = Store.get();
		if (templateInfo != null && templateInfo.containsKey("id") && s.obj(templateInfo.getString("id")) == null) {
			throw new MatrixException("TemplateNotFound");
		}
		Store.Obj o = s.existing(id);
		s.addInterface(context, o, extension);
		s.setAttribute(context, o, extension + "." + origin, List.of(cadOrigin));
	}
}
