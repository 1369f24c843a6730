/* Stand-in for the platform's team engineering parameter "auto reserve on definition" (not rebuilt): its value is the
 * data file's option of the same name (Both, Reference, or another value when new objects are not reserved). */
package com.matrixone.vplm.evpparameters.impl;

import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.Store;

public class TeamEngineeringParameter_AutoReserveOnDefinition implements ITeamEngineeringParameter {
	public String GetValue(Context context) {
		return Store.get().options.get("TeamEngineeringParameter_AutoReserveOnDefinition");
	}
}
