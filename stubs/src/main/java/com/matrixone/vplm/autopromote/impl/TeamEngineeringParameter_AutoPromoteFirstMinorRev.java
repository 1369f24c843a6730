/* Stand-in for the platform's team engineering parameter "auto promote first minor revision" (not rebuilt): its value
 * is the data file's option of the same name (EnableAutoPromoteFirstMinorRevAbility or Disable…). */
package com.matrixone.vplm.autopromote.impl;

import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.Store;

public class TeamEngineeringParameter_AutoPromoteFirstMinorRev implements ITeamEngineeringParameter {
	public String GetValue(Context context) {
		return Store.get().options.get("TeamEngineeringParameter_AutoPromoteFirstMinorRev");
	}
}
