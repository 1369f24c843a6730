/* Stand-in for the platform's xCAD template handler (not rebuilt): the templates are the store's objects that carry
 * the XCADTemplate interface; XCADTemplate.TemplateFor names what they make (assembly, component, drawing) and their
 * CAD is their CAD origin (V_CADOrigin, or V_CADFileOrigin for a representation). For each CAD of the filter (every CAD
 * when the filter is empty) having templates for the type name asked, the information asked among "templateInfo"
 * ([{"name", "nls" (the title), "id"}…]), "icon" (the CAD) and "nls" (the CAD). */
package com.lanvebex.xcadtemplate.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.lanvebex.newcontent.rest.v1.interfaces.ENOCADTemplateDescriptionItf;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.db.Store;

public class ENOXCADTemplateHandler implements ENOCADTemplateDescriptionItf {
	private static final String TEMPLATE = "XCADTemplate";

	public void setHttpSession(HttpSession httpSession) {
	}

	public HashMap<String, HashMap<String, Object>> getAllCADTemplateInfo(Context context, String[] typeNames, String[] cadFilter,
			String[] infos, String type) {
		List<String> names = Arrays.asList(typeNames);
		List<String> cads = cadFilter == null ? List.of() : Arrays.asList(cadFilter);
		HashMap<String, JsonArrayBuilder> templates = new HashMap<>();
		Store s = Store.get();
		synchronized (s) {
			for (Store.Obj o : s.objects.values()) {
				String cad = o.attr("V_CADOrigin") != null ? o.attr("V_CADOrigin") : o.attr("V_CADFileOrigin");
				if (o.interfaces.contains(TEMPLATE) && names.contains(o.attr(TEMPLATE + ".TemplateFor")) && cad != null && !cad.isEmpty()
						&& (cads.isEmpty() || cads.contains(cad))) {
					String title = o.attr("V_Name");
					templates.computeIfAbsent(cad, c -> Json.createArrayBuilder()).add(Json.createObjectBuilder().add("name", o.name)
							.add("nls", title == null || title.isEmpty() ? o.name : title).add("id", o.id));
				}
			}
		}
		HashMap<String, HashMap<String, Object>> info = new HashMap<>();
		templates.forEach((cad, list) -> {
			HashMap<String, Object> m = new HashMap<>();
			m.put("templateInfo", list.build());
			m.put("icon", cad);
			m.put("nls", cad);
			m.keySet().retainAll(Arrays.asList(infos));
			info.put(cad, m);
		});
		return info;
	}
}
