/* Stand-in for the platform's federated search hit (not rebuilt): the attributes of one object found. */
package com.lanvebex.federated_search.search_utils.answer;

import java.util.ArrayList;
import java.util.List;

public class JSONHit {
	public static class HitAttribute {
		public String name;
		public List<String> value = new ArrayList<>();

		public HitAttribute(String name, String value) {
			this.name = name;
			this.value.add(value);
		}
	}

	public List<HitAttribute> attributes = new ArrayList<>();
}
