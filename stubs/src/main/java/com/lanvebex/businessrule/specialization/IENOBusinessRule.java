/* Stand-in for the platform's business-rule engine (not rebuilt): one rule run on a proxy, and its result. */
package com.lanvebex.businessrule.specialization;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;

import java.util.Map;

public interface IENOBusinessRule {
	I3DXBOProxy getProxy();

	/** Attribute name → {"value": List<String>, "visible", "readOnly", "mandatory": Boolean, "notif": CollabNotification}. */
	Map<String, Object> getResult();
}
