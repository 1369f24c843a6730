/* Stand-in for the platform's 6W database mapping (not rebuilt): the 6W properties a view shows, the database tag of
 * each ("bo:" a selectable of the business object, "rel:" one of the instance), and the tags of one kind. */
package com.lanvebex.enong.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class DBMapping {
	private static final DBMapping INSTANCE = new DBMapping();

	private final Map<String, List<String>> views = new LinkedHashMap<>();
	private final Map<String, String> tags = new LinkedHashMap<>();

	private DBMapping() {
		tags.put("ds6w:type", "bo:type");
		tags.put("ds6w:identifier", "bo:name");
		tags.put("ds6w:revision", "bo:revision");
		tags.put("ds6w:policy", "bo:policy");
		tags.put("ds6w:status", "bo:current");
		tags.put("ds6w:responsible", "bo:owner");
		tags.put("ds6w:description", "bo:description");
		tags.put("ds6w:cadMaster", "bo:CADMaster");
		tags.put("ds6w:instanceName", "rel:name");
		views.put("explore_2D", new ArrayList<>(tags.keySet()));
	}

	public static DBMapping getInstance(Context context) {
		return INSTANCE;
	}

	public List<String> getProperties(String view) {
		return new ArrayList<>(views.getOrDefault(view, List.of()));
	}

	public List<String> getTags(List<String> properties) {
		List<String> result = new ArrayList<>();
		for (String property : properties) {
			if (tags.containsKey(property)) {
				result.add(tags.get(property));
			}
		}
		return result;
	}

	public List<String> dispatchTags(List<String> tagList, String kind) {
		List<String> result = new ArrayList<>();
		for (String tag : tagList) {
			if (tag.startsWith(kind + ":")) {
				result.add(tag.substring(kind.length() + 1));
			}
		}
		return result;
	}
}
