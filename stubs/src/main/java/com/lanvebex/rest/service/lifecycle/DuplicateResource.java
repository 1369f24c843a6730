/* Stand-in for the platform's lifecycle duplicate service (not rebuilt): duplicates each object asked for together with
 * its representations (its VPMRepInstance children), through the versioning stand-in, which links the copies as the
 * originals are. The copies are named after the originals, after the "prefix" option when one is given. Answers
 * {"results":[[{"physicalid":root copy,"isRoot":"true"},{"physicalid":representation copy,"isRoot":"false"}…]…]}. */
package com.lanvebex.rest.service.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import matrix.db.Context;
import matrix.db.Store;

public class DuplicateResource {
	private static final String REP_INSTANCE = "VPMRepInstance";

	public JSONObject executeDuplicate(Context context, String json) throws Exception {
		JSONObject input = new JSONObject(json);
		String prefix = "";
		if (input.contains("options")) {
			JSONArray options = input.getJSONArray("options");
			for (int i = 0; i < options.length(); i++) {
				JSONObject o = options.getJSONObject(i);
				if ("prefix".equals(o.getString("key"))) {
					prefix = o.getString("value");
				}
			}
		}
		Store s = Store.get();
		IVersioningServices versioning = VersioningFactory.getVersioningServices();
		JSONArray data = input.getJSONArray("data");
		JSONArray results = new JSONArray();
		for (int i = 0; i < data.length(); i++) {
			String rootId = data.getJSONObject(i).getString("physicalid");
			s.existing(rootId);
			Map<String, IRequestAddVersion> requests = new LinkedHashMap<>();
			requests.put(rootId, request(versioning, s, rootId, prefix));
			for (Store.Rel rel : s.relsOf(rootId, true, false)) {
				if (REP_INSTANCE.equals(rel.type)) {
					requests.put(rel.to, request(versioning, s, rel.to, prefix));
				}
			}
			versioning.addVersions(context, "", 0, requests);
			JSONArray copies = new JSONArray();
			for (IRequestAddVersion r : requests.values()) {
				boolean root = r.getCopyFromId().equals(rootId);
				copies.put(new JSONObject().put("physicalid", r.getNewVersionId()).put("isRoot", String.valueOf(root)));
			}
			results.put(copies);
		}
		return new JSONObject().put("results", results);
	}

	private static IRequestAddVersion request(IVersioningServices versioning, Store s, String id, String prefix) {
		Map<String, ENOVersioningSemanticRelationType> from = new LinkedHashMap<>();
		from.put(id, ENOVersioningSemanticRelationType.DUPLICATE);
		IRequestAddVersion r = versioning.newRequestAddVersion(null, from);
		if (!prefix.isEmpty()) {
			r.setNewVersionLabel(prefix + s.obj(id).name);
		}
		return r;
	}
}
