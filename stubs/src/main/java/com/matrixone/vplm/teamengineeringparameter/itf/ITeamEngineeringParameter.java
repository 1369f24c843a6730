/* Stand-in for the platform's team engineering parameter interface (not rebuilt): the value of one collaborative
 * space parameter. Its implementations are other products' classes, loaded by name (the stand-in has the two the
 * CAD and EC leading apps load: AutoPromoteFirstMinorRev and AutoReserveOnDefinition). */
package com.matrixone.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public interface ITeamEngineeringParameter {
	String GetValue(Context context);
}
