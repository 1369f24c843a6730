/* Stand-in for the platform's connection authoring service (not rebuilt): inserts a child under a parent. */
package com.lanvebex.platform.model.itf;

import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IConnectionAuthoringServices {
	INavBusConnection insert(Context context, INavBusObject parent, INavBusObject child, INavBusObject before,
			String instanceType, String instanceName, Map<String, String> instanceAttributes, Map<String, Object> options)
			throws CommonWebException;
}
