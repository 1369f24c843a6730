/* Stand-in for the platform's identification service (not rebuilt): the oxid of a physical id of the store. */
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface IOxidService {
	Oxid getOxidFromPid(Context context, String pid) throws CommonWebException;
}
