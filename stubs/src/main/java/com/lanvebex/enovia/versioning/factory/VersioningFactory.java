/* Stand-in for the platform's versioning services (not rebuilt): a DUPLICATE new version is a copy of the object in
 * the store (type, policy at its first revision, interfaces, attribute values), named by the request's label or after
 * the original, with the request's attribute values set on it; copies made together are linked as their originals are
 * (a reference and its representation). */
package com.lanvebex.enovia.versioning.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningAttribute;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class VersioningFactory {

	static class Request implements IRequestAddVersion {
		final String copyFrom;
		final Map<String, ENOVersioningAttribute> values = new HashMap<>();
		String label, newId;

		Request(String copyFrom) {
			this.copyFrom = copyFrom;
		}

		public void putAttributeValues(Map<String, ENOVersioningAttribute> v) {
			values.putAll(v);
		}

		public String getNewVersionLabel() {
			return label;
		}

		public void setNewVersionLabel(String label) {
			this.label = label;
		}

		public String getCopyFromId() {
			return copyFrom;
		}

		public String getNewVersionId() {
			return newId;
		}
	}

	static class Services implements IVersioningServices {
		public IRequestAddVersion newRequestAddVersion(Object options, Map<String, ENOVersioningSemanticRelationType> from) {
			if (from.size() != 1 || !from.containsValue(ENOVersioningSemanticRelationType.DUPLICATE)) {
				throw new IllegalArgumentException("one DUPLICATE source per request");
			}
			return new Request(from.keySet().iterator().next());
		}

		public void addVersions(Context context, String label, int flags, Map<String, IRequestAddVersion> requests) throws MatrixException {
			Store s = Store.get();
			for (IRequestAddVersion r : requests.values()) {
				Request request = (Request) r;
				Store.Obj from = s.existing(request.copyFrom);
				String name = request.label == null || request.label.isEmpty() ? from.name + "-" + Store.newId().substring(0, 8) : request.label;
				String revision = s.firstRevision(from.policy);
				Store.Obj copy = s.create(context, from.type, name, revision.isEmpty() ? from.revision : revision, from.policy);
				for (String i : from.interfaces) {
					s.addInterface(context, copy, i);
				}
				s.setAttribute(context, copy, "description", List.of(from.description));
				for (Map.Entry<String, List<String>> a : from.attributes.entrySet()) {
					s.setAttribute(context, copy, a.getKey(), new ArrayList<>(a.getValue()));
				}
				for (ENOVersioningAttribute a : request.values.values()) {
					s.setAttribute(context, copy, a.getName(), a.getValues());
				}
				request.newId = copy.id;
			}
			Map<String, String> copies = new HashMap<>();
			requests.values().forEach(r -> copies.put(r.getCopyFromId(), r.getNewVersionId()));
			for (String from : copies.keySet()) {
				for (Store.Rel rel : s.relsOf(from, true, false)) {
					if (copies.containsKey(rel.to)) {
						s.connect(context, rel.type, copies.get(from), copies.get(rel.to));
					}
				}
			}
		}
	}

	public static IVersioningServices getVersioningServices() {
		return new Services();
	}
}
