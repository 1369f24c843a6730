/* Stand-in for the platform's federated search answer (not rebuilt): one page of hits, with the number of matches
 * and of hits in the page. */
package com.lanvebex.federated_search.search_utils.answer;

import java.util.ArrayList;
import java.util.List;

public class JSONAnswer {
	public static class Infos {
		public long nmatches;
		public long nresults;
	}

	public Infos infos = new Infos();
	public List<JSONHit> results = new ArrayList<>();
}
