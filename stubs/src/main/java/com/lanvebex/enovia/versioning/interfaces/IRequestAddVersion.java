/* Stand-in for the platform's versioning request (not rebuilt): one new version to make from an object. */
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Map;

import com.lanvebex.enovia.versioning.util.ENOVersioningAttribute;

public interface IRequestAddVersion {
	void putAttributeValues(Map<String, ENOVersioningAttribute> values);

	String getNewVersionLabel();

	void setNewVersionLabel(String label);

	String getCopyFromId();

	String getNewVersionId();
}
