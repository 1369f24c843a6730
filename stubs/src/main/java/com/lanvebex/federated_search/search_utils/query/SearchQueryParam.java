/* Stand-in for the platform's federated search query (not rebuilt): the query text, the page asked for and the
 * options of the caller. */
package com.lanvebex.federated_search.search_utils.query;

import java.util.ArrayList;
import java.util.List;

public class SearchQueryParam {
	String locale, tenant, label, query = "";
	List<String> source = new ArrayList<>(), selectPredicate = new ArrayList<>();
	int nresults = 10, start;
	boolean withNLS = true;

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public void setSource(List<String> source) {
		this.source = source;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSelectPredicate(List<String> selectPredicate) {
		this.selectPredicate = selectPredicate;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setNresults(int nresults) {
		this.nresults = nresults;
	}

	public void setWithNLS(boolean withNLS) {
		this.withNLS = withNLS;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public String getQuery() {
		return query;
	}

	public int getNresults() {
		return nresults;
	}

	public int getStart() {
		return start;
	}
}
