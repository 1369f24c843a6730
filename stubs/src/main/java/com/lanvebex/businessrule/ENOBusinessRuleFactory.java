/* Stand-in for the platform's business-rule engine (not rebuilt): builds the rule run for a proxy and its inputs. */
package com.lanvebex.businessrule;

import com.lanvebex.businessrule.specialization.IENOBusinessRule;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;

import java.util.LinkedHashMap;
import java.util.Map;

public class ENOBusinessRuleFactory {
	/** The result starts as a copy of the inputs (attribute name → property map); running the rule changes it. */
	public static IENOBusinessRule getBusinessRuleProxy(I3DXBOProxy proxy, Map<String, Object> propertyValueMap) {
		Map<String, Object> result = new LinkedHashMap<>();
		propertyValueMap.forEach((k, v) -> result.put(k, v instanceof Map ? new LinkedHashMap<>((Map<?, ?>) v) : v));
		return new IENOBusinessRule() {
			public I3DXBOProxy getProxy() {
				return proxy;
			}

			public Map<String, Object> getResult() {
				return result;
			}
		};
	}
}
