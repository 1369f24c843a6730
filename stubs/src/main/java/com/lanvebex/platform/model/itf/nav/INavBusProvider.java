/* Stand-in for the platform's navigation provider (not rebuilt): navigation objects on the store's objects. */
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface INavBusProvider {
	INavBusObject createNavBusObject(Context context, Oxid oxid) throws CommonWebException;
}
