/* Stand-in for the platform's team engineering parameter interface (not rebuilt): the value of one collaborative
 * space parameter. Its implementations are other products' classes, loaded by name; none is in the stand-in. */
package com.matrixone.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public interface ITeamEngineeringParameter {
	String GetValue(Context context);
}
