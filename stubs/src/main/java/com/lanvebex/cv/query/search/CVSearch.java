/* Stand-in for the platform's federated search (not rebuilt): searches the store's objects for the query's type
 * (flattenedtaxonomies:"types/T", T or a kind of it), [ds6w:kind] (the usage V_usage) and [ds6w:policy]; every object
 * of the store counts as indexed and published, and [ds6w:project] is not searched, so the other terms match all. A hit
 * gives resourceid (physicalid), ds6w:what/ds6w:type, ds6w:what/ds6w:cadMaster (the CAD origin) and ds6w:label. */
package com.lanvebex.cv.query.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParam;

import matrix.db.Context;
import matrix.db.Store;

public class CVSearch {
	private static final Pattern TYPE = Pattern.compile("flattenedtaxonomies:\"types/([^\"]+)\"");

	public CVSearch(Context context) {
	}

	public JSONAnswer run(SearchQueryParam param) throws IOException, FederatedSearchException {
		String query = param.getQuery();
		if (query == null || query.trim().isEmpty()) {
			throw new FederatedSearchException("Empty query");
		}
		Matcher m = TYPE.matcher(query);
		String type = m.find() ? m.group(1) : null;
		String kind = term(query, "ds6w:kind"), policy = term(query, "ds6w:policy");
		Store s = Store.get();
		List<Store.Obj> found = new ArrayList<>();
		synchronized (s) {
			for (Store.Obj o : s.objects.values()) {
				if ((type == null || s.isKindOf(o.type, type)) && (kind == null || kind.equals(o.attr("V_usage")))
						&& (policy == null || policy.equals(o.policy))) {
					found.add(o);
				}
			}
		}
		JSONAnswer answer = new JSONAnswer();
		answer.infos.nmatches = found.size();
		for (int i = param.getStart(); i < found.size() && i < param.getStart() + param.getNresults(); i++) {
			Store.Obj o = found.get(i);
			JSONHit hit = new JSONHit();
			String origin = o.attr("V_CADOrigin");
			String label = o.attr("V_Name");
			hit.attributes.add(new JSONHit.HitAttribute("resourceid", o.id));
			hit.attributes.add(new JSONHit.HitAttribute("ds6w:what/ds6w:type", o.type));
			hit.attributes.add(new JSONHit.HitAttribute("ds6w:what/ds6w:cadMaster", origin == null ? "" : origin));
			hit.attributes.add(new JSONHit.HitAttribute("ds6w:label", label == null || label.isEmpty() ? o.name : label));
			answer.results.add(hit);
		}
		answer.infos.nresults = answer.results.size();
		return answer;
	}

	private static String term(String query, String predicate) {
		Matcher m = Pattern.compile("\\[" + Pattern.quote(predicate) + "\\]:\\(([^)]*)\\)").matcher(query);
		return m.find() ? m.group(1).trim() : null;
	}
}
