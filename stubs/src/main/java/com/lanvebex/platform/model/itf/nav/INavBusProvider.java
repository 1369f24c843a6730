/* Stand-in for the platform's navigation provider (not rebuilt): navigation objects and connections on the store's
 * objects and relationships. */
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;
import matrix.db.Relationship;

public interface INavBusProvider {
	INavBusObject createNavBusObject(Context context, Oxid oxid) throws CommonWebException;

	INavBusConnection createNavBusConnection(Context context, Relationship relationship) throws CommonWebException;
}
