/* Stand-in for the platform's maturity (lifecycle) services (not rebuilt): the states of policies, and the change of
 * objects' maturity state, over the store's policies and objects. */
package com.lanvebex.rest.service.lifecycle;

import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MaturityResource {

	/** {policies:["P"]} → {"policies":[{"policyName":"P","states":[{"stateSysName","stateUserName"}…]}]} */
	public JSONObject getStatesAttr_internal(Context context, String json) throws Exception {
		JSONArray names = new JSONObject(json).getJSONArray("policies");
		JSONArray policies = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			Store.PolicyDef p = policy(names.get(i).toString());
			JSONArray states = new JSONArray();
			for (String s : p.states) {
				states.put(new JSONObject().put("stateSysName", s).put("stateUserName", p.stateNls.getOrDefault(s, s)));
			}
			policies.put(new JSONObject().put("policyName", p.name).put("states", states));
		}
		return new JSONObject().put("policies", policies);
	}

	/** {data:[{"type","tostate","physicalid"}…]} moves each object to the state; answers their ids and new states. */
	public JSONObject maturityChange_internal(Context context, String json) throws Exception {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		JSONArray results = new JSONArray();
		Store s = Store.get();
		for (int i = 0; i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			Store.Obj o = s.existing(d.getString("physicalid"));
			if (!policy(o.policy).states.contains(d.getString("tostate"))) {
				throw new MatrixException("Error: #1500251: state '" + d.getString("tostate") + "' is not in policy '" + o.policy + "'");
			}
			s.setField(context, o, "state", d.getString("tostate"));
			results.put(new JSONObject().put("physicalid", o.id).put("state", o.state));
		}
		return new JSONObject().put("results", results);
	}

	private static Store.PolicyDef policy(String name) throws MatrixException {
		Store.PolicyDef p = Store.get().policies.get(name);
		if (p == null) {
			throw new MatrixException("Error: #1500026: Policy '" + name + "' does not exist");
		}
		return p;
	}
}
