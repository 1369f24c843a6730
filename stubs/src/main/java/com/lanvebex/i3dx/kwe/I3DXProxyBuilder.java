/* Stand-in for the platform's I3DX proxy builder (not rebuilt): a creation proxy for a type of the dictionary, with
 * the policy that governs it, the given interfaces and attribute values. */
package com.lanvebex.i3dx.kwe;

import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Store;
import matrix.util.MatrixException;

public class I3DXProxyBuilder {

	public I3DXBOProxy buildBusinessObjectProxy(Context context, String type, BusinessInterfaceList interfaces, Map<String, String> attributes)
			throws MatrixException {
		Store s = Store.get();
		if (s.type(type) == null || s.type(type).isAbstract) {
			throw new MatrixException("Error: #1500029: Type '" + type + "' does not exist or is abstract");
		}
		Store.PolicyDef policy = s.policyFor(type);
		if (policy == null) {
			throw new MatrixException("Error: #1500026: no policy governs type '" + type + "'");
		}
		CreateParameters cp = new CreateParameters();
		cp.setType(type);
		cp.setPolicy(policy.name);
		cp.setVault(context.getVault());
		BusinessInterfaceList list = new BusinessInterfaceList();
		if (interfaces != null) {
			for (BusinessInterface i : interfaces) {
				if (!s.interfaces.containsKey(i.getName())) {
					throw new MatrixException("Error: #1900068: interface '" + i.getName() + "' does not exist");
				}
				list.add(i);
			}
		}
		cp.setInterfaceList(list);
		if (attributes != null) {
			for (Map.Entry<String, String> e : attributes.entrySet()) {
				Store.AttrDef d = s.attributeOf(type, java.util.List.of(list.getNames()), e.getKey());
				cp.getAttributeList().add(new Attribute(new AttributeType(d == null ? e.getKey() : d.name), e.getValue()));
			}
		}
		return new I3DXBOProxy(cp);
	}
}
