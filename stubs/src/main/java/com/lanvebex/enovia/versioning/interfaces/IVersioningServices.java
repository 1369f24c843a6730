/* Stand-in for the platform's versioning services (not rebuilt): makes the new versions a set of requests asks for. */
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Map;

import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IVersioningServices {
	IRequestAddVersion newRequestAddVersion(Object options, Map<String, ENOVersioningSemanticRelationType> from);

	void addVersions(Context context, String label, int flags, Map<String, IRequestAddVersion> requests) throws MatrixException;
}
